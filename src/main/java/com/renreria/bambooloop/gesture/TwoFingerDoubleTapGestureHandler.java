/*
 * Recognises a two-finger double tap made of two separate interactions. A first interaction in
 * which two fingers touch, neither drifts past the slop and it ends within TAP_TIMEOUT posts a
 * delayed TWO_FINGER_TAP message. An interaction that starts while that message is pending counts
 * as the second tap; if it ends cleanly, onTwoFingerDoubleTap is called on the listeners and an
 * INSTANT event is dispatched. Drift, losing the second finger or an interrupting gesture event
 * sets discardTouchInput and drops the pending message. The squared slop limits are static, so
 * every instance shares the values from the latest start.
 */
package com.renreria.bambooloop.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;

/**
 * Two-finger double tap gesture handler.
 */
public class TwoFingerDoubleTapGestureHandler extends GestureHandler{

    private static final String TAG = TwoFingerDoubleTapGestureHandler.class.getSimpleName();

    private static final int TWO_FINGER_TAP = 1;

    /**
     * Slops are density-independent values scaled in setupLimits; timeouts are milliseconds,
     * matching event times and the message delay.
     */
    private static final int TOUCH_SLOP = 10;
    private static final int DOUBLE_TAP_TOUCH_SLOP = 60;
    private static final int DOUBLE_TAP_TIMEOUT = 180;
    private static final int TAP_TIMEOUT = 140;

    private static int touchSlopSquare;
    private static int doubleTapSquare;

    private int activePointer0Id;
    private int activePointer1Id;

    private float startX0;
    private float startY0;

    private float startFocusX;
    private float startFocusY;

    private float currentFocusX;
    private float currentFocusY;

    private boolean discardTouchInput;
    private boolean possibleDoubleTap;
    private boolean initialized;

    /**
     * Event time of the current interaction's first event, used for the TAP_TIMEOUT check.
     */
    long interactionStartTime;
    /**
     * Start time of the first tap, kept through the second tap so the dispatched double tap
     * carries it.
     */
    private long doubleTapInteractionStartTime;

    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper. A
     * pending TWO_FINGER_TAP marks a first tap awaiting a second. If the message runs out, an
     * INSTANT event with GESTURE_CANCELLED is dispatched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == TWO_FINGER_TAP){
                dispatchGestureEvent(GestureType.INSTANT, GESTURE_CANCELLED, interactionStartTime);
            }
        }
    };

    public TwoFingerDoubleTapGestureHandler(int gesture){
        super(gesture);
    }

    /**
     * Converts the slop limits to squared pixel distances for the context's display density.
     */
    private void setupLimits(Context context){
        // Adding 0.5 before the cast rounds to the nearest pixel; e.g. density 2.0 gives a touch
        // slop of 20 px (square 400) and a double tap slop of 120 px (square 14400).
        final float density = context.getResources().getDisplayMetrics().density;
        final int touchSlop = (int)(TOUCH_SLOP * density + 0.5f);
        touchSlopSquare = touchSlop * touchSlop;
        final int doubleTapSlop = (int)(DOUBLE_TAP_TOUCH_SLOP * density + 0.5f);
        doubleTapSquare = doubleTapSlop * doubleTapSlop;
    }

    @Override
    public boolean onTouchInteractionStartImpl(TouchInteractionHandler touchInteractionHandler) {

        setupLimits(touchInteractionHandler.getContext());

        currentFocusX = 0;
        currentFocusY = 0;

        // The lowest occupied slot's pointer becomes the reference finger; the second finger is
        // chosen once two are down.
        activePointer0Id = touchInteractionHandler.getActivePointerIds()[0];
        activePointer1Id = -1;

        PointF cLocation = touchInteractionHandler.getCurrentPointerLocation(
                touchInteractionHandler.findPointerIndex(activePointer0Id));

        startX0 = cLocation.x;
        startY0 = cLocation.y;

        interactionStartTime = touchInteractionHandler.getLastEvent().getEventTime();
        // A pending message means a first tap ended less than DOUBLE_TAP_TIMEOUT ago; removing it
        // stops the cancel from firing during the second tap.
        possibleDoubleTap = (handler.hasMessages(TWO_FINGER_TAP));

        if(possibleDoubleTap){
            handler.removeMessages(TWO_FINGER_TAP);
        }
        else{
            doubleTapInteractionStartTime = interactionStartTime;
        }

        initialized = false;
        discardTouchInput = false;
        return false;
    }

    @Override
    public boolean onTouchInteractionImpl(TouchInteractionHandler touchInteractionHandler) {

        if(!discardTouchInput){

            int pointerCount = touchInteractionHandler.getPointerCount();

            if(touchInteractionHandler.pointerIsActive(activePointer0Id)){
                int pI = touchInteractionHandler.findPointerIndex(activePointer0Id);

                PointF cLocation = touchInteractionHandler.getCurrentPointerLocation(pI);

                // Deltas are truncated to int before squaring; e.g. a move of (15, 15) gives 450,
                // past a square of 400, and ends tracking.
                int deltaX = (int)(cLocation.x - startX0);
                int deltaY = (int)(cLocation.y - startY0);

                if(deltaX * deltaX + deltaY * deltaY > touchSlopSquare){
                    handler.removeMessages(TWO_FINGER_TAP);
                    discardTouchInput = true;
                    return false;
                }

                if(pointerCount > 1){

                    if(activePointer1Id == -1)
                        activePointer1Id = findNewActivePointerId(touchInteractionHandler, activePointer0Id);

                    if (!touchInteractionHandler.pointerIsActive(activePointer1Id)){
                        handler.removeMessages(TWO_FINGER_TAP);
                        discardTouchInput = true;

                        return false;
                    }

                    int pI1 = touchInteractionHandler.findPointerIndex(activePointer1Id);

                    // During the second tap the focus start is kept from the first tap, so the
                    // second tap's midpoint must land within the double tap slop of the first's.
                    if(!initialized && !possibleDoubleTap){
                        startFocusX = touchInteractionHandler.getFocusX(pI, pI1);
                        startFocusY = touchInteractionHandler.getFocusY(pI, pI1);
                    }

                    initialized = true;

                    currentFocusX = touchInteractionHandler.getFocusX(pI, pI1);
                    currentFocusY = touchInteractionHandler.getFocusY(pI, pI1);

                    deltaX = (int)(startFocusX - currentFocusX);
                    deltaY = (int)(startFocusY - currentFocusY);

                    if(deltaX * deltaX + deltaY * deltaY > doubleTapSquare){
                        handler.removeMessages(TWO_FINGER_TAP);
                        discardTouchInput = true;
                        //discarding touch input
                        return false;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean onTouchInteractionEndImpl(TouchInteractionHandler touchInteractionHandler) {
        boolean consumed = false;

        long elapsedTime = touchInteractionHandler.getLastEvent().getEventTime() - interactionStartTime;

        // Only an interaction that saw two fingers and no discard counts; a first tap must also
        // end within TAP_TIMEOUT, while the second tap is not timed here.
        if(!discardTouchInput && initialized && (possibleDoubleTap || (elapsedTime <= TAP_TIMEOUT))){

            if (possibleDoubleTap) {

                for (GestureListener gestureListener : getGestureListeners()) {
                    // Every registered listener is cast, so each must implement
                    // TwoFingerDoubleTapListener; the loop stops at the first one that consumes
                    // the tap.
                    consumed = ((GestureListener.TwoFingerDoubleTapListener) gestureListener).onTwoFingerDoubleTap(this);

                    if (consumed)
                        break;
                }

                int eventEnd = GESTURE_DISCARDED;

                // GESTURE_PERFORMED tells the others that a listener consumed the double tap;
                // GESTURE_DISCARDED means none did.
                if (consumed)
                    eventEnd = GESTURE_PERFORMED;

                dispatchGestureEvent(GestureType.INSTANT, eventEnd, doubleTapInteractionStartTime);
            }

            else{
                // Arms the wait for a second tap; if no interaction starts within
                // DOUBLE_TAP_TIMEOUT, the handler dispatches a cancel.
                handler.sendEmptyMessageDelayed(TWO_FINGER_TAP, DOUBLE_TAP_TIMEOUT);
            }

        }
        return consumed;
    }

    @Override
    public void onGestureEvent(GestureType gestureType, int eventEnd, long timeStamp, boolean local) {

        // A local INSTANT gesture that was performed, or any CONTINUOUS gesture that was consumed,
        // ends this recognition and clears a pending first tap.
        if ((local && gestureType == GestureType.INSTANT && eventEnd == GESTURE_PERFORMED)
                || (gestureType == GestureType.CONTINUOUS && eventEnd == GESTURE_CONSUMED)) {

            discardTouchInput = true;
            possibleDoubleTap = false;

            handler.removeMessages(TWO_FINGER_TAP);

            for (GestureListener gestureListener : getGestureListeners()) {
                gestureListener.onGestureInterrupted();
            }
        }
    }

    /**
     * Returns the first active id in slot order other than exclude, or -1 if no other pointer is
     * active.
     */
    private int findNewActivePointerId(TouchInteractionHandler touchInteractionHandler, int exclude){

        int newId = -1;

        int[] ids = touchInteractionHandler.getActivePointerIds();
        for(int i = 0; i < ids.length; i++){
            if(ids[i] != exclude){
                newId = ids[i];
                break;
            }
        }

        return newId;
    }
}
