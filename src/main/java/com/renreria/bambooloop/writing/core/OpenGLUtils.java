package com.renreria.bambooloop.writing.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;

/**
 * Util class for OpenGL handling
 */
public final class OpenGLUtils {

    private static String TAG = "OpenGLUtils";

    public static void checkGlError(String op) {
        // glGetError reads and clears one error flag of the context current on the calling thread.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String tag = TAG;
            String message = "OpenGlError [" + error + "] " + op;
        }
    }

    /**
     * Copies a bitmap onto a new bitmap of the given size, unless it already has that size
     *
     * @param image
     *            image to copy
     * @param maxWidth
     *            target width
     * @param maxHeight
     *            target height
     * @return bitmap of the given size
     */
    public static Bitmap resizeBitmap(final Bitmap image, int maxWidth, int maxHeight) {
        Bitmap result = image;
        int w = image.getWidth();
        int h = image.getHeight();
        // The source is drawn unscaled at the top-left. For example, a 200x100 image into 100x100
        // keeps only its left half, and a smaller source leaves the rest unfilled. When sizes
        // already match, the same instance is returned.
        if (w != maxWidth || h != maxHeight) {
            result = Bitmap.createBitmap(maxWidth, maxHeight, image.getConfig());
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(image, 0, 0, null);
        }
        return result;
    }
}
