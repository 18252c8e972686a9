/*
 * Hosts two renderers on one GLSurfaceView: an onscreen BaseGLRenderer driven by the view's GL
 * thread, and a background OffscreenRenderThread that is given the onscreen renderer's EGL display
 * and context when those are ready. A SurfaceHolder callback, registered ahead of the view's own,
 * tracks the surface lifetime. When the surface is created, an active offscreen thread is paused
 * and the onscreen flag is raised. When it is destroyed, the GL thread clears that flag and
 * releases its context. Callers must set the onscreen renderer before initOffscreenRenderer, or
 * the offscreen thread starts without shared EGL state.
 */
package com.renreria.bambooloop.writing.core;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import com.renreria.bambooloop.dispatch.DrawnListener;
import com.renreria.bambooloop.dispatch.DrawnListenerOwner;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public class ExtGLSurfaceView extends GLSurfaceView implements DrawnListenerOwner {

    private static final String DEBUG_TAG = "ExtGLSurfaceView";
    private static final boolean DEBUG = false;

    /**
     * Null until initOffscreenRenderer starts a thread, and null again after
     * killOffscreenRenderer.
     */
    OffscreenRenderThread offscreenRenderer;
    BaseGLRenderer onscreenRenderer;

    private boolean bOffscreenRendererActive = false;
    /**
     * Raised on the UI thread in surfaceCreated and cleared on the GL thread by the event queued
     * in surfaceDestroyed.
     */
    boolean bOnscreenRendererActive = false;
    /**
     * Set under the view's lock by render(); nothing in this class runs it.
     */
    Runnable runnable;

    private SurfaceHolder.Callback surfaceCallback;

    public ExtGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Done in the constructor so the extra callback is registered before the holder can report
        // a surface.
        installCallback(); // install surface callback
    }

    /**
     * Install a SurfaceHolder.Callback so we get notified when the
     * underlying surface is created and destroyed
     */
    private void installCallback() {
        surfaceCallback = new SurfaceHolder.Callback() {

            @Override
            public final void surfaceCreated(final SurfaceHolder holder) {
                // The offscreen thread is paused only when its flag was set through
                // setOffscreenRendererActive; an inactive one is left alone.
                if (isOffscreenRendererActive())
                    offscreenRenderer.pause();

                bOnscreenRendererActive = true;
            }

            @Override
            public final void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
            }

            @Override
            public final void surfaceDestroyed(final SurfaceHolder holder) {
                // queueEvent runs the block on the GL thread that owns the onscreen context, so
                // unmakeCurrent happens on the thread where the context is current.
                queueEvent(new Runnable() {
                    public final void run() {
                        setOnscreenRendererActive(false);
                        onscreenRenderer.unmakeCurrent();
                    }
                });
            }
        };

        // Removing and re-adding the view's own callback leaves surfaceCallback registered ahead
        // of it in the holder.
        getHolder().removeCallback(this);
        getHolder().addCallback(surfaceCallback);
        getHolder().addCallback(this); // re-add the GLSurface's callback
    }

    private void setOffscreenRenderer(OffscreenRenderThread renderer) {
        // A thread that is already alive is neither restarted nor stored, so offscreenRenderer
        // keeps its previous value.
        if (!renderer.isAlive()) {
            renderer.start();

            // EGL objects are handed over only when the onscreen renderer exists and reports EGL
            // ready; otherwise the thread runs without initEgl.
            if (this.onscreenRenderer != null && onscreenRenderer.isEglReady()) {

                EGL10 egl = onscreenRenderer.egl;
                EGLContext context = onscreenRenderer.eglContext;

                renderer.initEgl(egl, context, onscreenRenderer.eglDisplay);
            }

            offscreenRenderer = renderer;
        }
    }

    /**
     * Keeps its own reference because GLSurfaceView exposes no getter. GLSurfaceView accepts
     * setRenderer only once per view, so this may be called only once.
     */
    public void setOnscreenRender(BaseGLRenderer renderer) {
        this.onscreenRenderer = renderer;
        super.setRenderer(renderer);
    }

    public BaseGLRenderer getOnscreenRenderer() {
        return onscreenRenderer;
    }

    public OffscreenRenderThread getOffscreenRenderer() {
        return offscreenRenderer;
    }

    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void setVisibility(int visible) {
        super.setVisibility(visible);
    }

    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean isOffscreenRendererActive() {
        return bOffscreenRendererActive;
    }

    public void setOffscreenRendererActive(boolean bOffscreenRendererActive) {
        this.bOffscreenRendererActive = bOffscreenRendererActive;
    }

    public boolean isOnscreenRendererActive() {
        return bOnscreenRendererActive;
    }

    public void setOnscreenRendererActive(boolean bOnscreenRendererActive) {
        this.bOnscreenRendererActive = bOnscreenRendererActive;
    }

    public synchronized void render(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void setOnDrawnListener(DrawnListener listener) {
        // A listener set before an onscreen renderer exists is silently dropped.
        if (getOnscreenRenderer() != null) {
            getOnscreenRenderer().setOnDrawnListener(listener);
        }
    }

    public void killOffscreenRenderer() {
        if (offscreenRenderer != null) {
            // Clearing the field afterwards lets a later initOffscreenRenderer create and start a
            // fresh thread.
            offscreenRenderer.destroy();
            offscreenRenderer = null;
        }
    }

    public void initOffscreenRenderer() {
        // Repeated calls do nothing while a thread is held.
        if (offscreenRenderer == null) {
            setOffscreenRenderer(new DefaultOffscreenRenderThread(this));
        }
    }

}
