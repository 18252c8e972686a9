/*
 * Stands in for the device's GL surface and render thread (android.opengl.GLSurfaceView), which
 * Robolectric lacks: no surface is ever created there, so the renderer would never start. Like a
 * device, this gives a GLSurfaceView that has a renderer a surface while it is attached, shown and
 * laid out (checked before each draw pass): the holder's callbacks get surfaceCreated/
 * surfaceChanged/surfaceDestroyed (GLSurfaceView's own callback last), and the render thread's
 * work runs at once on the calling thread, one caller at a time: EGL context and window surface
 * made current, the renderer's onSurfaceCreated (new context), onSurfaceChanged and a frame when
 * the surface comes, a frame for each requestRender while it exists, and queued events.
 */
package devicehost;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@Implements(GLSurfaceView.class)
public class GlSurface extends ShadowGLSurfaceView {

    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean surface;
    private int width, height;
    private final Object glThread = new Object();
    private EGL10 egl;
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;
    private EGLSurface window;

    private final ViewTreeObserver.OnPreDrawListener surfaceWatcher = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            updateSurface(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
            return true;
        }
    };

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnPreDrawListener(surfaceWatcher);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnPreDrawListener(surfaceWatcher);
                updateSurface(false);
            }
        });
        if (view.isAttachedToWindow()) {
            view.getViewTreeObserver().addOnPreDrawListener(surfaceWatcher);
        }
    }

    private void updateSurface(boolean shown) {
        boolean resized = width != view.getWidth() || height != view.getHeight();
        if (shown == surface && !(shown && resized)) {
            return;
        }
        List<SurfaceHolder.Callback> callbacks = new ArrayList<>(getFakeSurfaceHolder().getCallbacks());
        if (callbacks.remove(view)) {
            callbacks.add(view);
        }
        SurfaceHolder holder = view.getHolder();
        if (shown) {
            width = view.getWidth();
            height = view.getHeight();
            if (!surface) {
                surface = true;
                for (SurfaceHolder.Callback callback : callbacks) {
                    callback.surfaceCreated(holder);
                }
            }
            for (SurfaceHolder.Callback callback : callbacks) {
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
            }
        } else {
            surface = false;
            for (SurfaceHolder.Callback callback : callbacks) {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    /**
     * Empty here, unlike GLSurfaceView, which tells its render thread that the surface exists;
     * surfaceChanged makes the context and window surface instead.
     */
    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        synchronized (glThread) {
            boolean newContext = context == null;
            if (newContext) {
                egl = (EGL10) EGLContext.getEGL();
                display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                egl.eglInitialize(display, new int[2]);
                GLSurfaceView.EGLConfigChooser chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
                if (chooser != null) {
                    config = chooser.chooseConfig(egl, display);
                } else {
                    EGLConfig[] configs = new EGLConfig[1];
                    egl.eglChooseConfig(display, new int[] {EGL10.EGL_NONE}, configs, 1, new int[1]);
                    config = configs[0];
                }
                int version = ReflectionHelpers.getField(view, "mEGLContextClientVersion");
                // Any EGLContextFactory or EGLWindowSurfaceFactory set on the view is ignored
                // here, where GLSurfaceView creates the context and window surface through them.
                context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                        new int[] {0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, Math.max(1, version), EGL10.EGL_NONE});
            }
            if (window == null) {
                window = egl.eglCreateWindowSurface(display, config, holder, null);
            }
            egl.eglMakeCurrent(display, window, window, context);
            if (newContext) {
                // The renderer gets null for its GL10 argument here and in onSurfaceChanged and
                // onDrawFrame, where a device passes the context's GL object.
                renderer.onSurfaceCreated(null, config);
            }
            renderer.onSurfaceChanged(null, w, h);
            drawFrame();
        }
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (glThread) {
            if (window != null) {
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(display, window);
                window = null;
            }
        }
    }

    private void drawFrame() {
        renderer.onDrawFrame(null);
        egl.eglSwapBuffers(display, window);
    }

    @Implementation
    protected void requestRender() {
        synchronized (glThread) {
            if (window != null) {
                egl.eglMakeCurrent(display, window, window, context);
                drawFrame();
            }
        }
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        synchronized (glThread) {
            if (window != null) {
                egl.eglMakeCurrent(display, window, window, context);
            }
            event.run();
        }
    }

    /**
     * Only stored here: RENDERMODE_CONTINUOUSLY, the default, does not redraw by itself, so frames
     * come only from surfaceChanged and requestRender, unlike a device's render thread, which
     * keeps drawing.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }
}
