/*
 * Runs GL tasks on its own thread against a 1x1 pixel buffer surface that uses the context
 * captured by the onscreen renderer. initEgl creates the pbuffer and marks the thread ready, while
 * queueTask, pause and destroy set flags under one lock and wake the loop in run. On each wake,
 * the loop handles a pause, which ends that pass, or else a draw and then a destroy. A task makes
 * the pbuffer current only when the view reports neither renderer active, so the view's two active
 * flags are the state both renderers share. pause and destroy block their caller until the loop
 * acknowledges them.
 */
package com.renreria.bambooloop.writing.core;

import com.renreria.bambooloop.glconfig.GlConfigChooser;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Render thread that handles offscreen OpenGL operations (e.g. do drawing on a PixelBuffer)<br/>
 */
public abstract class OffscreenRenderThread extends Thread {

    /**
     * This lock guards the request flags and the pending task; run holds it except while waiting.
     */
    private Object lock = new Object();
    private EGL10 egl = null;
    private EGLContext eglContext = null;
    private EGLSurface eglSurface = null;
    private EGLDisplay eglDisplay = null;
    private EGLConfig eglConfig = null;
    private Runnable pendingTask;
    private boolean drawRequested = false;
    private boolean destroyRequested = false;
    private boolean pauseRequested = false;
    /**
     * destroy() waits on this separate monitor for the loop's acknowledgment.
     */
    private Object destroyLock = new Object();
    /**
     * initEgl sets this once a pbuffer exists; until then destroy does nothing and queueTask only
     * stores the task.
     */
    private boolean ready = false;
    private WeakReference<ExtGLSurfaceView> viewRef;

    public OffscreenRenderThread(ExtGLSurfaceView view) {
        viewRef = new WeakReference<ExtGLSurfaceView>(view);
    }

    @Override
    public void run() {
        synchronized (lock) {
            while (true) {
                try {
                    // Each pass begins by waiting, so the flags are checked only after a notify
                    // from initEgl, queueTask, pause or destroy.
                    lock.wait();
                    ExtGLSurfaceView view = viewRef.get();
                    // while the onscreen renderer is active and no pause or destroy is pending, keep waiting if a draw is pending or the surface is not ready
                    if (view != null && view.isOnscreenRendererActive() && (drawRequested || !ready) && !pauseRequested && !destroyRequested) {
                        continue;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A pause unbinds the pbuffer if it was current and clears the draw flag while
                // keeping the stored task. Its notifyAll releases the caller blocked in pause(),
                // and the pass ends without handling a draw or destroy.
                if (pauseRequested) {
                    ExtGLSurfaceView view = viewRef.get();
                    if (view != null && view.isOffscreenRendererActive()) {
                        releaseSurface();
                    }
                    pauseRequested = false;
                    drawRequested = false;
                    lock.notifyAll();
                    continue;
                }
                if (drawRequested) {
                    Runnable task = pendingTask;
                    // This clears any earlier EGL error before the task runs.
                    egl.eglGetError();
                    ExtGLSurfaceView view = viewRef.get();
                    // The pbuffer is bound only when neither renderer holds the shared context;
                    // otherwise the task runs without binding it here.
                    if (view != null && !view.isOnscreenRendererActive() && !view.isOffscreenRendererActive()) {
                        releaseSurface();
                        // make offscreen renderer surface current, assumption: every surface shares the same context
                        if (egl != null) {
                            if (eglDisplay != null && eglDisplay != EGL10.EGL_NO_DISPLAY) {
                                if (eglContext != null && eglContext != EGL10.EGL_NO_CONTEXT) {
                                    if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
                                        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                                            throw new RuntimeException("ZEGL | OFFscreenRenderer / MAKE CURRENT / Egl error: " + egl.eglGetError());
                                        }
                                        ExtGLSurfaceView callbackView = viewRef.get();
                                        if (callbackView != null) {
                                            callbackView.setOffscreenRendererActive(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (task != null) {
                        task.run();
                    }
                    // The slot is cleared only if it still holds this task. The lock is held
                    // throughout, so only a queueTask call made by the task itself on this thread
                    // can replace it.
                    if (pendingTask == task) {
                        pendingTask = null;
                    }
                    egl.eglGetError();
                    drawRequested = false;
                }
                // This is reached after any draw in the same pass. It unbinds and destroys the
                // pbuffer, drops every handle, and returns, which ends the thread so that no later
                // request is served.
                if (destroyRequested) {
                    releaseSurface();
                    if (egl != null && eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
                        egl.eglDestroySurface(eglDisplay, eglSurface);
                    }
                    egl = null;
                    eglContext = null;
                    eglDisplay = null;
                    eglSurface = null;
                    eglConfig = null;
                    // Clearing the flag under destroyLock lets the wait loop in destroy() observe
                    // it once notified.
                    synchronized (destroyLock) {
                        destroyRequested = false;
                        destroyLock.notify();
                    }
                    // finish thread
                    return;
                }
            }
        }
    }

    /**
     * Initialize the PixelBuffer surface for the given shared context
     */
    public final void initEgl(EGL10 egl, EGLContext context, EGLDisplay eglDisplay) {
        // This runs only on first use or when a different context arrives; repeated calls with the
        // same context, as from onSurfaceChanged, return at once. For a new context, the old
        // pbuffer is released and destroyed with the old display before the new one is built.
        if (eglContext == null || (eglContext != null && context != eglContext)) {
            ready = false;
            if (eglContext != null) {
                // destroy old surface
                releaseSurface();
                if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
                    this.egl.eglDestroySurface(this.eglDisplay, eglSurface);
                    eglSurface = null;
                }
            }
            this.egl = egl;
            this.eglDisplay = eglDisplay;
            eglContext = context;
            if (eglContext != null && eglContext != EGL10.EGL_NO_CONTEXT) {
                // The pbuffer's config is chosen anew with GlConfigChooser rather than taken from
                // the onscreen renderer; a failed creation throws with the EGL error.
                eglConfig = new GlConfigChooser(false).chooseConfig(egl, eglDisplay);
                eglSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, new int[] {
                        EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE
                });
                if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                    throw new RuntimeException("ZEGL | OFFscreenRenderer / mEGLSurface not ok => " + egl.eglGetError());
                }
                // This wakes the loop, and ready is set only after it.
                synchronized (lock) {
                    lock.notifyAll();
                }
                ready = true;
            } else {
                // A null or EGL_NO_CONTEXT context throws, reporting the EGL error, or that egl
                // was null.
                throw new RuntimeException("mEGLContext not ok => " + (egl != null ? egl.eglGetError() : "egl is null"));
            }
        }
    }

    /**
     * The context is unbound only when the view says the offscreen renderer holds it, and that
     * flag is then cleared. If the view is gone, nothing is released. A failed unbind throws.
     */
    private void releaseSurface() {
        if (egl != null) {
            if (eglDisplay != null && eglDisplay != EGL10.EGL_NO_DISPLAY) {
                ExtGLSurfaceView view = viewRef.get();
                if (view != null && view.isOffscreenRendererActive()) {
                    if (!egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)) {
                        throw new RuntimeException("ZEGL | OFFscreenRenderer / UNMAKE CURRENT / Egl error: " + egl.eglGetError());
                    }
                    view.setOffscreenRendererActive(false);
                }
            }
        }
    }

    /**
     * This blocks the caller until the loop has handled the pause and cleared pauseRequested;
     * lock.wait releases the lock so the loop can run meanwhile.
     */
    public final void pause() {
        synchronized (lock) {
            pauseRequested = true;
            lock.notifyAll();
            while (pauseRequested) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the latest task is kept, so a second call before the loop runs replaces the first.
     * Before ready, the task is stored and drawRequested stays false.
     */
    public final void queueTask(Runnable r) {
        synchronized (lock) {
            pendingTask = r;
        }
        if (ready) {
            synchronized (lock) {
                drawRequested = true;
                lock.notifyAll();
            }
        }
    }

    /**
     * The caller holds destroyLock from before setting the flag until it waits, so the loop's
     * notify cannot come before the wait and be missed.
     */
    public final void destroy() {
        if (ready) {
            synchronized (destroyLock) {
                synchronized (lock) {
                    destroyRequested = true;
                    lock.notifyAll();
                }
                while (destroyRequested) {
                    try {
                        destroyLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
