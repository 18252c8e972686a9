/*
 * Stands in for the device's EGL binding (com.google.android.gles_jni.EGLImpl, the EGL10 that
 * EGLContext.getEGL() returns). Robolectric loads javax.microedition.khronos.* outside its sandbox,
 * so it cannot shadow this class, and the real one needs native code; this class, found on the
 * test class path before android-all, replaces it: one display, one config, contexts and
 * window/pbuffer surfaces that are plain objects, and a current display/context/surface per
 * thread, so that BaseGLRenderer, OffscreenRenderThread and GlConfigChooser get usable EGL objects.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

    private static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
    private static final EGLConfig CONFIG = new EGLConfigImpl(1);
    private static long handles = 1;
    private final ThreadLocal<Object[]> current = new ThreadLocal<>();

    private static synchronized long handle() {
        return ++handles;
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return DISPLAY;
    }

    public boolean eglInitialize(EGLDisplay display, int[] version) {
        if (version != null && version.length >= 2) {
            version[0] = 1;
            version[1] = 4;
        }
        return true;
    }

    /**
     * Unlike real EGL, the attribute list is ignored here: every request matches the single
     * config, and count reports 1 even when size is 0 or configs is null.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
        return eglGetConfigs(display, configs, size, count);
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        if (configs != null && size > 0) {
            configs[0] = CONFIG;
        }
        count[0] = 1;
        return true;
    }

    /**
     * Every attribute reads as 0 here, where a real config reports its actual values, such as
     * EGL_RED_SIZE.
     */
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        return new EGLContextImpl(handle());
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
        return new EGLSurfaceImpl(handle());
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        return new EGLSurfaceImpl(handle());
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
        return new EGLSurfaceImpl(handle());
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        current.set(context == null || context == EGL_NO_CONTEXT ? null : new Object[] {display, context, draw});
        return true;
    }

    public EGLDisplay eglGetCurrentDisplay() {
        Object[] c = current.get();
        return c != null ? (EGLDisplay) c[0] : EGL_NO_DISPLAY;
    }

    public EGLContext eglGetCurrentContext() {
        Object[] c = current.get();
        return c != null ? (EGLContext) c[1] : EGL_NO_CONTEXT;
    }

    public EGLSurface eglGetCurrentSurface(int readDraw) {
        Object[] c = current.get();
        return c != null ? (EGLSurface) c[2] : EGL_NO_SURFACE;
    }

    /**
     * Always EGL_SUCCESS here, where real EGL reports the last error on the calling thread.
     */
    public int eglGetError() {
        return EGL_SUCCESS;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    public String eglQueryString(EGLDisplay display, int name) {
        return "";
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglReleaseThread() {
        current.remove();
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
