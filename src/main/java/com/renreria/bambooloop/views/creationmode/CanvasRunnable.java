/*
 * Collects pending canvas updates and applies them when run. onEraserPoint and hideCanvasView only
 * set flags, and run turns each set flag into a call on the CanvasView and then clears it.
 */
package com.renreria.bambooloop.views.creationmode;

import com.renreria.bambooloop.views.creationmode.buttondefs.ButtonState;
import com.renreria.bambooloop.writing.stroke.PooledSample;

public class CanvasRunnable implements Runnable {

    private final static String TAG = CanvasRunnable.class.getSimpleName();
    private final static boolean DEBUG = false;

    private CanvasView canvasView;

    /**
     * The sample is kept by reference, so its state is read when run executes, not when
     * onEraserPoint was called.
     */
    private PooledSample eraserPoint;
    private float pointRadius;

    private boolean bDisplayEraserIndicator;
    private boolean bHideCanvasView;


    public CanvasRunnable(CanvasView canvasView) {
        this.canvasView = canvasView;
    }

    @Override
    public void run() {

        if(bDisplayEraserIndicator) {
            // States STATE_NEVER_BEEN_TOUCHED and STATE_TOUCHED draw the indicator,
            // STATE_TOUCH_OUT removes only the circle, and any other state hides the whole view.
            if(eraserPoint.getState() == ButtonState.STATE_NEVER_BEEN_TOUCHED) {
                canvasView.drawCircle(eraserPoint.getX(), eraserPoint.getY(), pointRadius);
            } else if(eraserPoint.getState() == ButtonState.STATE_TOUCHED) {
                canvasView.drawCircle(eraserPoint.getX(), eraserPoint.getY(), pointRadius);
            } else if(eraserPoint.getState() == ButtonState.STATE_TOUCH_OUT) {
                canvasView.hideCircle();
            } else {
                canvasView.hide();
            }
            // The flag is cleared so that a second run draws nothing until onEraserPoint is called
            // again.
            bDisplayEraserIndicator = false;
        }

        // This is checked after the eraser step, so a pending hide takes effect even when a circle
        // was just drawn in the same run.
        if(bHideCanvasView) {
            canvasView.hide();
            bHideCanvasView = false;
        }


    }

    public void onEraserPoint(PooledSample eraserPoint, float pointRadius) {
        this.eraserPoint = eraserPoint;
        this.pointRadius = pointRadius;
        bDisplayEraserIndicator = true;
    }

    public void hideCanvasView() {
        bHideCanvasView = true;
    }
}
