/*
 * A concrete offscreen render thread that adds no behaviour and only passes the view to
 * OffscreenRenderThread.
 */
package com.renreria.bambooloop.writing.core;

/**
 * Default implementation of the OffscreenRenderThread
 */
public final class DefaultOffscreenRenderThread extends OffscreenRenderThread {

    public DefaultOffscreenRenderThread(ExtGLSurfaceView view) {
        super(view);
    }
}
