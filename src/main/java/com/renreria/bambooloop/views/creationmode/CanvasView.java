/*
 * A transparent overlay that draws a single outlined white circle and can hide itself. drawCircle
 * stores the circle and shows the view, and hideCircle clears it. hide waits for the next onDraw
 * before making the view invisible.
 */
package com.renreria.bambooloop.views.creationmode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CanvasView extends View {

    private Paint paint;
    private boolean bDrawCircle;
    private boolean bHideAfterInvalidate;
    private float circleX;
    private float circleY;
    private float circleR;

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CanvasView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(bDrawCircle) {
            canvas.drawCircle(circleX, circleY, circleR, paint);
        }

        // The hide is applied inside onDraw, after the invalidate that hide() requested has been
        // drawn.
        if(bHideAfterInvalidate) {
            hideAfterInvalidate();
            bHideAfterInvalidate = false;
        }
    }


    public void drawCircle(float x, float y, float r) {
        show();
        // Cancels a pending hide, so a circle requested after hide() stays visible.
        bHideAfterInvalidate = false;
        bDrawCircle = true;
        circleX = x;
        circleY = y;
        circleR = r;
        invalidate();
    }

    public void hideCircle() {
        bDrawCircle = false;
        invalidate();
    }

    public void hide() {
        // The circle flag is left untouched, so that draw pass still paints the circle before the
        // view turns invisible.
        bHideAfterInvalidate = true;
        invalidate();
    }

    private void hideAfterInvalidate() {
        if(getVisibility() == View.VISIBLE)
            setVisibility(View.INVISIBLE);
    }

    public void show() {
        // Only INVISIBLE is changed; a GONE view stays gone.
        if(getVisibility() == View.INVISIBLE)
            setVisibility(View.VISIBLE);
    }


}
