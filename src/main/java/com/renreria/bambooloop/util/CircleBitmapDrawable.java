/*
 * Draws a bitmap cropped to a circle: a clamped BitmapShader on an antialiased Paint fills a
 * circle with the bitmap's pixels at their own coordinates. Bounds and intrinsic size equal the
 * bitmap's size, and the area outside the circle is not painted, which is why opacity is reported
 * as translucent.
 */
package com.renreria.bambooloop.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class CircleBitmapDrawable extends Drawable {

    private Bitmap bitmap;
    private final Paint paint;

    //--------------------------------------------------------------------------
    public CircleBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP repeats edge pixels wherever the circle reaches past the bitmap, which happens for
        // bitmaps taller than they are wide.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
    //--------------------------------------------------------------------------
    @Override
    public void draw(Canvas canvas) {

        int width = bitmap.getWidth() / 2;
        int height = bitmap.getHeight() / 2;

        // Centered on the bitmap with radius half its height; a 200x100 bitmap gives center (100,
        // 50) and radius 50.
        canvas.drawCircle(width, height, height, paint);
    }
    //--------------------------------------------------------------------------
    //region Drawable overrides
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }
    //endregion
}
