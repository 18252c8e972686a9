/*
 * Turns touch events into TouchSample objects for StrokeListeners and follows one pointer at a
 * time. The start, move and end callbacks each run processEvent. It maps the action onto the
 * tracked pointer, drops samples outside the allowed areas or with an unchanged position, computes
 * speed against the previous sample, and keeps a copy of the result in activeTouchEvent. On a down
 * or an added pointer, resolvePointers picks the topmost pointer and uses the last lift-off and a
 * list of recently seen points to switch, finish or abort strokes through applyDecision. A delayed
 * timeout message and onGestureEvent can abort the stroke and stop processing until the next
 * start.
 */
package com.renreria.bambooloop.writing.stroke;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.gesture.GestureHandler;
import com.renreria.bambooloop.gesture.GestureHandler.GestureType;
import com.renreria.bambooloop.gesture.GestureListener;
import com.renreria.bambooloop.gesture.TouchInteractionHandler;
import com.renreria.bambooloop.views.creationmode.buttondefs.ButtonState;

import java.util.ArrayList;

/**
 * Gesture handler that converts touch events into stroke event samples. This should be used as a translator
 * between raw events and some stroke data. Actual stroke in form of points has to be built from
 * given samples and generated listeners.
 */
public class StrokeHandler extends GestureHandler implements Disposable {
    private static final String TAG = StrokeHandler.class.getSimpleName();
    /**
     * The message code for the stroke timeout; StrokeTimeoutHandler checks for the same value, 1.
     */
    private static final int MSG_TIMEOUT = 1;
    private static final long MAX_TOUCH_LENGTH = 450;
    /**
     * These distances are in dp and are converted to pixels on the first down: the swipe distance,
     * and the horizontal and vertical offsets of a suspension box corner from a recent point.
     */
    private static final float MIN_SWIPE_DISTANCE_DP = 40;
    private static final float MIN_TIME_FRAME_DP = 120;
    private static final float MIN_TIME_FRAME_Y_DP = 100;
    /**
     * The upper bound in ms between the last lift-off and a new down for an upward jump to count
     * as a bump.
     */
    private static final long MIN_TIME_DIFF_MS = 90;
    private static final float SCREEN_DIVIDER = 6;
    private static final long TIME_TO_DUMP = 5500;
    /**
     * Area that is new touch to be rejected because it is too near of previous touch
     * in a short duration
     */
    private static final float REGION_SIZE_DP = 512;
    /**
     * A recent point blocks new pointers only during this many ms after it was seen; points older
     * than TIME_TO_DUMP are pruned.
     */
    private static final long REGION_SUSPEND_TIME = 550;

    /* BUMPS - vertical swipe up detector for palm rejection */
    /** swipe up speed threshold */
    private int MIN_SWIPE_SPEED;
    /** minimum swipe length */
    private int SWIPE_MIN_DISTANCE;

    /** Recent strokes kept as data */
    private ArrayList<TouchPoint> recentSamples = new ArrayList<TouchPoint>();

    /* Events processing */
    private Handler handler;

    private TouchPoint lastPoint;
    /**
     * A copy of the last accepted sample of the stroke in progress, or null when no stroke is
     * active. The speed check and the unchanged-position check compare against it.
     */
    private TouchSample activeTouchEvent;
    /**
     * The sample built for the event being processed. applyDecision changes it in place, and
     * setting it to null drops the event.
     */
    private TouchSample currentTouchEvent;
    private boolean isWriting;

    /**
     * The running pressure range over all events; any first reading between -1 and 100 replaces
     * these starting values.
     */
    private float maxPressure = -1;
    private float minPressure = 100;

    private Rect excludeRect = null;
    private Rect includeRect = null;
    private float scale;

    /**
     * The pixel constants below are computed once, on the first down, from the display density and
     * height.
     */
    private boolean inited = false;
    private RectF suspensionArea = new RectF();

    private int REGION_X, REGION_Y, SUSPENSION_WIDTH, SUSPENSION_HEIGHT;
    private int screenPart;
    /**
     * The last lift-off of a stroke, used on the next down to detect a fast upward jump. It is
     * cleared when a new pointer takes over.
     */
    private TouchPoint previousUpEvent;

    /**
     * Basic constructor, the handler always processes up to 3 touch points.
     * @param maxTouchPoints ignored
     */
    public StrokeHandler(int maxTouchPoints) {
        // The base class is always given 3 touch points. Android's Handler binds to the looper of
        // the constructing thread, so that thread needs one.
        super(3);
        setBlocking(true);
        this.handler = new StrokeTimeoutHandler(this);
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Sets the area in which a stroke may start. The second rect is ignored and the
     * include area is reset.
     *
     * @param rect View area in which a touch may begin.
     */
    public final void setExcludeRect(Rect rect, Rect includeRect) {
        excludeRect = rect;
        this.includeRect = null;
    }

    /** Down time of the current touch, reported on timeout */
    long downTime;

    /**
     * Turns the events into internal touch samples.
     * @param touchInteractionHandler Input definition of an event.
     * @return Touch sample storing basic information about touch event.
     */
    private TouchSample processEvent(TouchInteractionHandler touchInteractionHandler) {
        currentTouchEvent = null;
        MotionEvent event = touchInteractionHandler.getLastEvent();
        minPressure = Math.min(event.getPressure(), minPressure);
        maxPressure = Math.max(event.getPressure(), maxPressure);

        int actionMask = event.getActionMasked();
        // Passing null makes updateFromEvent allocate a new sample for every event, filled from
        // the first pointer; the cases below then move it to the tracked pointer.
        currentTouchEvent = TouchSample.updateFromEvent(currentTouchEvent, event);
        switch (actionMask) {
            case MotionEvent.ACTION_DOWN: {
                downTime = event.getDownTime();
                currentTouchEvent.updateFromIndex(event, 0);
                currentTouchEvent.setState(ButtonState.STATE_NEVER_BEEN_TOUCHED);

                /** init constants */
                Context c = touchInteractionHandler.getContext();
                if (!inited) {
                    DisplayMetrics m = c.getResources().getDisplayMetrics();
                    float scale = m.density;
                    // The dp values are rounded to pixels; e.g. density 2 gives REGION_X 240,
                    // REGION_Y 200, a 1024 px square suspension box and a SWIPE_MIN_DISTANCE of
                    // 80.
                    REGION_X = (int) (MIN_TIME_FRAME_DP * scale + 0.5f);
                    REGION_Y = (int) (MIN_TIME_FRAME_Y_DP * scale + 0.5f);
                    SUSPENSION_WIDTH = (int) (REGION_SIZE_DP * scale + 0.5f);
                    SUSPENSION_HEIGHT = (int) (REGION_SIZE_DP * scale + 0.5f);
                    SWIPE_MIN_DISTANCE = (int)(MIN_SWIPE_DISTANCE_DP * scale + 0.5f);
                    screenPart = m.heightPixels / (int)SCREEN_DIVIDER;
                    // Integer division is used here, e.g. a 1920 px screen gives screenPart 320,
                    // then 320 / 80 = 4, so 4000 px per second. A screenPart below 80 px gives a
                    // threshold of 0.
                    MIN_SWIPE_SPEED = screenPart / 80 * 1000;

                    inited = true;
                }

                // Each gesture starts with an empty list of recently seen points.
                recentSamples.clear();

                // A rejected down drops the event. Without an active sample, the later moves and
                // ups are dropped as well.
                if(!resolvePointers(event)) {
                    currentTouchEvent = null;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves continue only a stroke that already has a tracked pointer, whose
                // coordinates are looked up by pointer id.
                if (activeTouchEvent != null) {
                    int pointerId = activeTouchEvent.getPointerId();
                    int index = event.findPointerIndex(pointerId);
                    if (index == -1) {
                        throw new RuntimeException(
                                "ACTION_MOVE Last pointer id disappeared. This is not possible." +
                                            " Last pointerid = " +
                                        pointerId + "; " + event);
                    }
                    currentTouchEvent.updateFromIndex(event, index);
                    currentTouchEvent.setState(ButtonState.STATE_TOUCHED);
                } else {
                    currentTouchEvent = null;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (activeTouchEvent != null) {
                    currentTouchEvent.updateFromIndex(event, 0);
                    currentTouchEvent.setState(ButtonState.STATE_TOUCH_OUT);
                    lastPoint = new TouchPoint(currentTouchEvent);
                    lastPoint.size = event.getSize(0);
                } else {
                    currentTouchEvent = null;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                if(activeTouchEvent == null) {
                    currentTouchEvent = null;
                }
                if(currentTouchEvent != null) {
                    int pointerIndex = event.getActionIndex();
                    // If the lifted pointer is the tracked one, the stroke ends here. Otherwise
                    // the stroke continues with the tracked pointer's position in this event.
                    if (event.getPointerId(pointerIndex) == activeTouchEvent.getPointerId()) {
                        currentTouchEvent.updateFromIndex(event, pointerIndex);
                        currentTouchEvent.setState(ButtonState.STATE_TOUCH_OUT);
                        lastPoint = new TouchPoint(currentTouchEvent.getX(), currentTouchEvent.getY(), currentTouchEvent.getPointerId());
                        lastPoint.size = event.getSize(pointerIndex);
                    } else {
                        currentTouchEvent.updateFromPointerId(event, activeTouchEvent.getPointerId());
                        currentTouchEvent.setState(ButtonState.STATE_TOUCHED);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A true result with a stroke still active means the tracked pointer stays in
                // charge. A switch made in applyDecision leaves activeTouchEvent null and the
                // sample set up as a new start.
                if(resolvePointers(event)) {
                    if(activeTouchEvent != null) {
                        currentTouchEvent.updateFromPointerId(event, activeTouchEvent.getPointerId());
                        currentTouchEvent.setState(ButtonState.STATE_TOUCHED);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (activeTouchEvent != null) {
                    currentTouchEvent.copyFrom(activeTouchEvent);
                    currentTouchEvent.setState(ButtonState.STATE_TOUCH_OUT);
                    lastPoint = new TouchPoint(currentTouchEvent);
                    lastPoint.size = event.getSize(event.findPointerIndex(lastPoint.pointerId));
                } else {
                    currentTouchEvent = null;
                }
                break;
            }
        }

        if (currentTouchEvent != null) {
            boolean touchValid = true;
            // A touch may only begin inside the start area
            if (currentTouchEvent.getState() == ButtonState.STATE_NEVER_BEEN_TOUCHED &&
                    !isWithin(excludeRect, currentTouchEvent)) {
                touchValid = false;
                currentTouchEvent = null;
            }
            // Exclude everything outside of include region during processing.
            if (touchValid) {
                touchValid = isWithin(includeRect, currentTouchEvent);
                int state = currentTouchEvent.getState();
                // Discard this event if it ends beyond include rect or continuing to it.
                if ((state == ButtonState.STATE_TOUCH_OUT ||
                        state == ButtonState.STATE_TOUCHED) && !touchValid) {

                    currentTouchEvent = null;
                } else if (state == ButtonState.STATE_TOUCHED) {
                    // Drop moves that did not change the position.
                    if (currentTouchEvent.getX() == activeTouchEvent.getX() &&
                            currentTouchEvent.getY() == activeTouchEvent.getY()) {

                        // The active sample takes the newer time, so the next accepted move
                        // measures its interval from this event.
                        activeTouchEvent.setTime(currentTouchEvent.getTime());
                        currentTouchEvent = null;
                    }
                }
            }
        }

        // Compute speed if appropriate and update what needs updating.
        if (currentTouchEvent != null) {
            // A start has no active sample, so its speed is 0 for any non-zero scale. computeSpeed
            // averages intervals in static fields shared by all callers.
            float speed =
                    SpeedCalculator.computeSpeed(currentTouchEvent, activeTouchEvent, scale, 0);
            currentTouchEvent.setSpeed(speed);

            if (currentTouchEvent.getState() == ButtonState.STATE_TOUCH_OUT) {
                // Do not create dots - force line segment.
                if (currentTouchEvent.getX() == activeTouchEvent.getX() &&
                        currentTouchEvent.getY() == activeTouchEvent.getY()) {

                    // Nudging the point by 0.01 px keeps the end point distinct from the last one
                    // when the pointer lifted without moving.
                    currentTouchEvent.setPosition(currentTouchEvent.getX() + 0.01f,
                            currentTouchEvent.getY() + 0.01f);
                }
                previousUpEvent = new TouchPoint(currentTouchEvent);
                // Do not keep active reference.
                activeTouchEvent = null;
            } else {
                // The existing active copy is reused when there is one, so activeTouchEvent stays
                // a separate object from the sample handed to listeners.
                activeTouchEvent = TouchSample.copy(activeTouchEvent, currentTouchEvent);
            }
        }

        if (currentTouchEvent != null) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                TouchPoint tst = new TouchPoint(currentTouchEvent);
                tst.size = event.getSize(event.findPointerIndex(tst.pointerId));
            }
        }

        return currentTouchEvent;
    }

    private static boolean isWithin(Rect rect, TouchSample evt) {
        // The ternary binds looser than ||, so a null rect or a left edge of -1 accepts any point.
        // Otherwise the coordinates are truncated to int for Rect.contains.
        return rect == null || rect.left == -1 ? true :
                rect.contains((int)evt.getX(), (int)evt.getY());
    }

    @Override
    public boolean onTouchInteractionStartImpl(TouchInteractionHandler event) {
        isWriting = true;
        TouchSample result = processEvent(event);
        if (result != null) {
            // Listeners hear the start before the first sample. Every registered listener is cast
            // to StrokeListener, so any other listener type throws ClassCastException.
            for (GestureListener listener : getGestureListeners()) {
                ((StrokeListener)listener).onWritingStart(result);
            }
            notifyTouchEvent(result);
        }

        // The timeout is queued 450 ms ahead on each start. Only the end handler and an aborting
        // gesture event remove it, so moves do not postpone it.
        this.handler.sendEmptyMessageDelayed(MSG_TIMEOUT, MAX_TOUCH_LENGTH);
        return false;
    }

    @Override
    public boolean onTouchInteractionImpl(TouchInteractionHandler event) {
        if(isWriting) {
            TouchSample result = processEvent(event);
            if(result != null) {
                notifyTouchEvent(result);
            }
        }

        return false;
    }

    @Override
    public boolean onTouchInteractionEndImpl(TouchInteractionHandler event) {
        if (isWriting) {
            this.handler.removeMessages(MSG_TIMEOUT);
            TouchSample result = processEvent(event);
            if(result != null) {
                notifyTouchEvent(result);
                for (GestureListener listener : getGestureListeners()) {
                    ((StrokeListener)listener).onWritingEnd(result);
                }
            }
        }
        return false;
    }

    /**
     * Notify listeners that there is a new touch sample event ready.
     */
    private boolean notifyTouchEvent(TouchSample sample) {
        if(sample != null) {
            for (GestureListener listener : getGestureListeners()) {
                // Notification stops at the first listener that returns true, so later listeners
                // do not see that sample.
                if(((StrokeListener)listener).onWritingTouchEvent(sample)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onGestureEvent(GestureType type, int event, long time, boolean instant) {
        // a continuous GESTURE_CONSUMED (also sent on timeout) or an instant GESTURE_PERFORMED
        // aborts the stroke
        if (type == GestureType.CONTINUOUS && event == GESTURE_CONSUMED ||
                type == GestureType.INSTANT && event == GESTURE_PERFORMED) {
            // Clearing the timeout, the writing flag and the active sample makes this gesture's
            // later events be ignored until the next start.
            this.handler.removeMessages(MSG_TIMEOUT);
            isWriting = false;
            activeTouchEvent = null;
            for (GestureListener listener : getGestureListeners()) {
                ((StrokeListener)listener).onStrokeAborted();
            }
        }
    }

    @Override
    public void dispose() {
    }


    /**
     * Tells whether a point lands in the box of any point seen less than 550 ms earlier. The box
     * starts REGION_X left of and REGION_Y above that point; at density 1, a point at (300, 400)
     * covers x 180 to 692 and y 300 to 812.
     */
    private boolean overlapsRecentSample(TouchPoint currentSample) {
        boolean areaSuspended = false;
        for (TouchPoint item : recentSamples) {
            if (currentSample.time - item.time < REGION_SUSPEND_TIME) {
                float x = item.x - REGION_X;
                float y = item.y - REGION_Y;
                suspensionArea.set(x, y, x + SUSPENSION_WIDTH, y + SUSPENSION_HEIGHT);
                if (suspensionArea.contains(currentSample.x, currentSample.y)) {
                    areaSuspended = true;
                    break;
                }
            }
        }

        // Pruning runs after the check whatever its result. i is stepped back after each removal
        // so the shifted next entry is not skipped.
        for (int i = 0; i < recentSamples.size(); i++) {
            TouchPoint point = recentSamples.get(i);
            if (currentSample.time - point.time > TIME_TO_DUMP) {
                recentSamples.remove(i);
                i--;
            }
        }

        return areaSuspended;
    }

    /**
     * Selects the topmost pointer of the event and decides whether it may be used for writing.
     */
    private boolean resolvePointers(MotionEvent event) {
        boolean ret = true;
        boolean recordSelected = true;
        int action = event.getActionMasked();
        int ll = event.getPointerCount();
        // The sentinel lies far below any real pointer, so the first pointer with a smaller y
        // replaces it. Ties keep the earlier pointer, and the smallest y is the topmost.
        TouchPoint START_TOUCH = new TouchPoint(1000000.0f * 10, 1000000.0f, -1);

        /** create TouchPoint for each of the pointers */
        TouchPoint[] ntp = new TouchPoint[ll];
        for (int i = 0; i < ntp.length; i++) {
            TouchPoint p = new TouchPoint();
            p.x = event.getX(i);
            p.y = event.getY(i);
            p.pointerId = event.getPointerId(i);
            p.type = 0;
            p.time = event.getEventTime();
            p.size = event.getSize(i);

            ntp[i] = p;
        }

        /** select the one that is on top */
        TouchPoint selectedTouch = START_TOUCH;
        for (TouchPoint p : ntp) {
            if (p.y < selectedTouch.y) selectedTouch = p;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (previousUpEvent != null) {
                PointF vector = new PointF(selectedTouch.x - previousUpEvent.x,
                        selectedTouch.y - previousUpEvent.y);
                float swipeDistance = (float) Math.sqrt(vector.x * vector.x + vector.y * vector.y);
                long deltaTime = selectedTouch.time - previousUpEvent.time;
                // This is the vertical speed in px per second, negative when moving up; e.g. a
                // lift-off at y 900 and a down at y 600 60 ms later gives -5000.
                float speed = vector.y / ((float) deltaTime / 1000);

                /** new touch is above the previous one */
                if (selectedTouch.y < previousUpEvent.y) {

                    // With a threshold of 4000, the example above passes. With the same x it is a
                    // 300 px jump in 60 ms, so the previous stroke is aborted.
                    if (-speed > MIN_SWIPE_SPEED) {

                        /** BUMPS can't be too slow and the whole vector has to cross the area */
                        if (deltaTime > 0 && deltaTime < MIN_TIME_DIFF_MS &&
                                swipeDistance > SWIPE_MIN_DISTANCE) {

                            /** abort the previous stroke and fire a pending timeout right away */
                            applyDecision(StrokeDecision.ABORT_PREVIOUS_TOUCH, event, selectedTouch);
                            // A pending timeout is delivered at once instead of after its delay.
                            if (handler.hasMessages(MSG_TIMEOUT)) {
                                handler.removeMessages(MSG_TIMEOUT);
                                handler.sendEmptyMessage(MSG_TIMEOUT);
                            }
                        }
                    }

                } else {
                    // A down that lands below the last lift-off faster than the threshold is
                    // refused, and the whole event is dropped.
                    if (speed > MIN_SWIPE_SPEED) {
                        return false;
                    }
                }
            }
        } else {
            /** if there is no previous active TouchEvent, select a new */
            if (activeTouchEvent == null) {
                applyDecision(StrokeDecision.NEW_POINTER, event, selectedTouch);
            } else {
                /** if the top one is currently selected then it's ok*/
                if (selectedTouch.pointerId == activeTouchEvent.getPointerId()) {
                    return true;
                }

                for (TouchPoint p : ntp) {
                    if (p == selectedTouch) continue;
                    else recentSamples.add(p);
                }

                TouchPoint previous = new TouchPoint(activeTouchEvent);
                PointF vector = new PointF(selectedTouch.x - previous.x, selectedTouch.y - previous.y);
                /** if the newly selected pointer is close to the last one, finish the stroke and continue with it */
                float swipeDistance = (float) Math.sqrt(vector.x * vector.x + vector.y * vector.y);
                // At density 2, a topmost pointer within 80 px of the last tracked position ends
                // the stroke and starts one on that pointer. The caller ignores the false result,
                // so the prepared start still goes through.
                if (swipeDistance < SWIPE_MIN_DISTANCE) {
                    applyDecision(StrokeDecision.FINISH_AND_KEEP_CURRENT_TOUCH, event, selectedTouch);
                    ret = false;
                }
                else {
                    /** selected touch is on top and therefore the new should be used */
                    if (selectedTouch.y < previous.y ) {

                        recentSamples.add(previous);
                        applyDecision(StrokeDecision.ABORT_CURRENT_TOUCH, event, selectedTouch);
                        ret = true;
                    } else {
                        ret = false;
                    }
                }

                // Even a winning switch is refused if the selected pointer falls in a recent
                // suspension box. It is then not recorded, and the event is dropped.
                if (ret && overlapsRecentSample(selectedTouch)) {
                    recordSelected = false;
                    ret = false;
                    currentTouchEvent = null;
                }

                /** record the selected pointer if it is not used */
                if (!ret && recordSelected)    recentSamples.add(selectedTouch);
            }
        }

        return ret;
    }

    /**
     * ABORT_CURRENT_TOUCH has no break, so after notifying listeners it also runs the NEW_POINTER
     * steps and restarts on pointer p.
     */
    private void applyDecision(StrokeDecision decision, MotionEvent event, TouchPoint p) {
        switch (decision) {
            case ABORT_PREVIOUS_TOUCH: {
                for (GestureListener listener : getGestureListeners()) {
                    ((StrokeListener)listener).onPreviousStrokeAborted();
                }
                break;
            }

            case ABORT_CURRENT_TOUCH: {
                for (GestureListener listener : getGestureListeners()) {
                    ((StrokeListener)listener).onStrokeAborted();
                }
            }

            case NEW_POINTER: {
                activeTouchEvent = null;
                currentTouchEvent.updateFromPointerId(event, p.pointerId);
                currentTouchEvent.setState(ButtonState.STATE_NEVER_BEEN_TOUCHED);
                previousUpEvent = null;
                break;
            }
            case FINISH_AND_KEEP_CURRENT_TOUCH: {
                currentTouchEvent.updateFromPointerId(event, activeTouchEvent.getPointerId());
                currentTouchEvent.setState(ButtonState.STATE_TOUCH_OUT);
                // The stroke's end reaches listeners at once, and the same sample object is then
                // rewritten as the start of pointer p.
                notifyTouchEvent(currentTouchEvent);
                previousUpEvent = new TouchPoint(currentTouchEvent);
                activeTouchEvent = null;
                currentTouchEvent.updateFromPointerId(event, p.pointerId);
                currentTouchEvent.setState(ButtonState.STATE_NEVER_BEEN_TOUCHED);
                break;
            }
        }
    }
}
