/*
 * Java side of a native drawing engine loaded from the "vw" library; most members are native calls
 * for strokes, undo/redo, styles, photo data and file I/O. setup starts the engine through native
 * init and reads the GL implementation's pixel read format, which getBitmapConfig maps to a
 * Bitmap.Config. toBitmap picks or allocates a bitmap with a matching size and config and has
 * native getBitmap fill it. setup calls glGetIntegerv, so it must run with a GL context current,
 * and it must run before format means anything.
 */
package com.renreria.bambooloop.writing.core;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Native engine for VectorWriting
 *
 */
public class VectorWritingNative {
    public native float strokeBegin(float x, float y, float pressure);

    public native float strokeMove(float x, float y, float pressure);

    public native float strokeEnd(float x, float y, float pressure);

    public native void drawPaths();

    public native void clearAll();

    public native void zoom(float res, float scaleFactor, float scaledFocusX, float scaledFocusY);

    /**
     * Passed to native init by setup and reported by getMaxPoints.
     */
    private int maxPoints = 21;

    /**
     * Stays 0 until setup runs. A value of 0 matches neither GL_RGB nor GL_RGBA, so
     * getBitmapConfig then returns RGB_565.
     */
    private int format;

    public VectorWritingNative() {
    }

    public final void setup(float x, float y, float width, float height, float translateX, float translateY, float scale) {
        // The x, y and scale arguments are not forwarded. The engine always starts at origin (0,
        // 0) with factor 60 and this.maxPoints.
        init(0.0f, 0.0f, width, height, translateX, translateY, 60.0f, this.maxPoints);

        IntBuffer textureBuffer = IntBuffer.allocate(1);

        // Get format
        GLES20.glGetIntegerv(GLES20.GL_IMPLEMENTATION_COLOR_READ_FORMAT, (IntBuffer) textureBuffer.rewind());
        this.format = textureBuffer.get(0);

        // Get type.
        GLES20.glGetIntegerv(GLES20.GL_IMPLEMENTATION_COLOR_READ_TYPE, (IntBuffer) textureBuffer.rewind());

        // Allocate buffer for pixels.
        ByteBuffer buffer = ByteBuffer.allocateDirect((int) (width * height) << 2).order(ByteOrder.nativeOrder());
    }

    /**
     * Returns the maximum point count passed to the native engine.
     */
    public final int getMaxPoints() {
        return maxPoints;
    }

    // Get bitmap config from glreadpixel format.
    public final Bitmap.Config getBitmapConfig() {
        // GL_RGB maps to RGB_565, GL_RGBA maps to ARGB_8888, and any other format falls back to
        // RGB_565.
        if (format == GLES20.GL_RGB) {
            return Bitmap.Config.RGB_565;
        } else if (format == GLES20.GL_RGBA) {
            return Bitmap.Config.ARGB_8888;
        } else
            return Bitmap.Config.RGB_565;
    }

    public final Bitmap toBitmap(int width, int height, Bitmap candidate, Bitmap.Config config) {
        if (null == config) {
            config = getBitmapConfig();
        }

        // If either dimension is 0, both are replaced by the native engine's bounds.
        if (width == 0 || height == 0) {
            width = getBoundsWidth();
            height = getBoundsHeight();
        }

        Bitmap bitmap;
        // The candidate is reused only when it is unrecycled and matches width, height and config
        // exactly. Otherwise a new bitmap is allocated and the candidate is left untouched.
        if (candidate == null || candidate.getWidth() != width || candidate.getHeight() != height || candidate.isRecycled() || candidate.getConfig() != config) {
            bitmap = Bitmap.createBitmap(width, height, config);
        } else {
            bitmap = candidate;
        }

        int nativeFormat;
        // Only ARGB_8888 and RGB_565 map to a native format. Any other config passed in by the
        // caller throws after the bitmap was chosen.
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            nativeFormat = GLES30.GL_RGBA8;
        } else if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
            nativeFormat = GLES30.GL_RGB565;
        } else {
            throw new RuntimeException("VectorWritingNative / Unsupported bitmap format!");
        }

        // The native call fills the pixels in place. The returned bitmap may be the caller's
        // candidate.
        getBitmap(bitmap, width, height, nativeFormat);
        return bitmap;
    }

    public native void init(float x, float y, float width, float height, float translateX, float translateY, float factor, int maxPoints);

    public native void refresh();

    public native void loadEmpty();

    public native void setStyle(String name, Bitmap texture, Bitmap normal, Bitmap height, int style, Bitmap mask, int width, float[] params);

    public native void updateBackgroundAndPhoto();

    native public int getPhotoTextureId();

    native public void setPhotoDrawingData(float w, float h, float aspectRatio, float aspectRatioScale, float rotateGradus, float xOffset, float yOffset, float outlineRectXOffset, float outlineRectYOffset);

    native public void setDisplayedPhotoFlag(boolean displayed);

    public native void abortStroke();

    public native int undo();

    public native int redo();

    public native int getTextureWidth();

    public native int getTextureHeight();

    public native int getLastStrokeIndex();

    public native int getBoundsWidth();

    public native int getBoundsHeight();

    public native int getUndoRedoHistorySize();

    public native int getUndoRedoHistoryCurrentIndex();

    public native int getUndoRedoHistoryFirstIndex();

    public native void setBrush(float diameter, float hardness, float contrast, int mask);

    public native void getBitmap(Bitmap pBitmap, float width, float height, int format);

    public native void save(String path);

    public native void load(String path);

    static {
        // Runs when the class is first initialized, so the library is loaded before any native
        // method can be called.
        System.loadLibrary("vw");
    }
}
