/*
 * Implements the GLSurfaceView renderer callbacks for an ExtGLSurfaceView, holding the view only
 * weakly so that every callback does nothing once the view is gone. When the surface is created,
 * it captures the EGL display, context and draw surface current on the GL thread and hands the
 * context to the view's offscreen render thread if that thread is alive, then calls
 * onSurfaceReady. Each frame, it runs the view's one-shot task, calls drawOnscreen while the view
 * reports the onscreen renderer active, and notifies the drawn listener. Subclasses supply
 * onSurfaceReady and drawOnscreen.
 */
package com.renreria.bambooloop.writing.core;

import android.opengl.GLSurfaceView;

import com.renreria.bambooloop.dispatch.DrawnListener;
import com.renreria.bambooloop.dispatch.DrawnListenerOwner;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Title: BaseGLRenderer<br>
 * Core renderer for {@link ExtGLSurfaceView} managing GL context handoffs<br>
 */
public abstract class BaseGLRenderer implements GLSurfaceView.Renderer, DrawnListenerOwner {

    /**
     * These EGL handles are captured on the GL thread in onSurfaceCreated and are null until then;
     * they are package-visible for use by subclasses.
     */
    EGL10 egl;
    EGLDisplay eglDisplay;
    EGLContext eglContext;
    EGLConfig eglConfig;
    /**
     * The draw surface is re-read in onSurfaceChanged, while the context and display are kept from
     * creation.
     */
    private EGLSurface eglSurface;
    private boolean initialized = false;
    private Object surfaceLock = new Object();
    private Object contextLock = new Object();
    private WeakReference<ExtGLSurfaceView> viewRef;
    private DrawnListener onDrawnListener;

    public BaseGLRenderer(ExtGLSurfaceView view) {
        viewRef = new WeakReference<ExtGLSurfaceView>(view);
    }

    protected ExtGLSurfaceView getView() {
        return viewRef.get();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        ExtGLSurfaceView view = viewRef.get();
        if (view != null) {
            // GLSurfaceView makes its context current before this callback, so the current
            // display, context and draw surface are those of the onscreen renderer.
            egl = (EGL10) EGLContext.getEGL();
            eglDisplay = egl.eglGetCurrentDisplay();
            eglContext = egl.eglGetCurrentContext();
            eglSurface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
            eglConfig = config;
            // The offscreen thread receives this same context to bind to its own pbuffer; this is
            // skipped when the thread is missing or has finished.
            if (view.offscreenRenderer != null && view.offscreenRenderer.isAlive()) {
                view.offscreenRenderer.initEgl(egl, eglContext, eglDisplay);
            }
            onSurfaceReady();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        ExtGLSurfaceView view = viewRef.get();
        if (view != null) {
            EGLSurface oldEGLSurface = eglSurface;
            // Only the draw surface is refreshed; the stored context is passed on, so initEgl
            // returns at once when the thread already holds it and rebuilds its pbuffer otherwise.
            eglSurface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
            egl.eglGetCurrentDisplay();
            egl.eglGetCurrentContext();
            if (view.offscreenRenderer != null && view.offscreenRenderer.isAlive()) {
                view.offscreenRenderer.initEgl(egl, eglContext, eglDisplay);
            }
        }
    }

    /**
     * This is true only when display, context and surface were all captured and none is an
     * EGL_NO_* placeholder; eglConfig is not checked.
     */
    public final boolean isEglReady() {
        return egl != null && eglDisplay != null && eglDisplay != EGL10.EGL_NO_DISPLAY && eglContext != null && eglContext != EGL10.EGL_NO_CONTEXT && eglSurface != null
                && eglSurface != EGL10.EGL_NO_SURFACE;
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        ExtGLSurfaceView view = viewRef.get();
        if (view != null) {
            // A one-shot task from the view is taken and cleared under the view's lock, then runs
            // on the GL thread before drawing, so it runs once and a task queued meanwhile is kept.
            Runnable task;
            synchronized (view) {
                task = view.runnable;
                view.runnable = null;
            }
            if (task != null) {
                task.run();
            }
            if (view.isOnscreenRendererActive()) {
                drawOnscreen();
            }
            if (onDrawnListener != null) {
                onDrawnListener.onDrawn(view);
            }
        }
    }

    /**
     * An EGL context can be current on only one thread at a time, so this detaches it from the
     * calling thread. It does nothing when no display was captured and throws with the EGL error
     * code if the release fails.
     */
    public final void unmakeCurrent() {
        if (egl != null && eglDisplay != null && eglDisplay != EGL10.EGL_NO_DISPLAY) {
            if (!egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)) {
                throw new RuntimeException("ZEGL | ONscreenRenderer / UNMAKE CURRENT / Egl error: " + egl.eglGetError());
            }
        }
    }

    public abstract void onSurfaceReady();

    public abstract void drawOnscreen();

    @Override
    public void setOnDrawnListener(DrawnListener listener) {
        // Only one listener is kept; a new call replaces it, and null turns the per-frame callback
        // off.
        this.onDrawnListener = listener;
    }
}
