/*
 * Turns single-pointer touch interactions into taps, confirmed single taps, double taps, long
 * presses, drags and flings, and reports them to the BasicGestureListener instances kept by the
 * GestureHandler base. The base calls onTouchInteractionStartImpl at pointer down,
 * onTouchInteractionImpl on each move and onTouchInteractionEndImpl at release, and these share
 * position, time and state flags across calls. Single-tap confirmation and long-press detection
 * run on delayed LONG_PRESS and TAP messages posted to an Android Handler, so their callbacks fire
 * later, between touch events. Distance thresholds come from Config in dp and are turned into
 * squared pixel values by setupLimits at every interaction start.
 */
package com.renreria.bambooloop.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.renreria.bambooloop.gesture.GestureListener.BasicGestureListener;

import java.util.Iterator;

public class BasicGestureHandler extends GestureHandler {

    private static final String TAG = BasicGestureHandler.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Values returned by getDirectionY.
     */
    public static final int DIRECTION_FORWARD = 1;
    public static final int DIRECTION_BACKWARD = -1;

    /**
     * Defaults copied into Config: distances are in dp and scaled by display density in
     * setupLimits, and times are in milliseconds.
     */
    private static final int MIN_FLING_VELOCITY = 50;

    /**
     * Stylus slops are also multiplied by 1.4 in setupLimits, on top of density.
     */
    private static final int STYLUS_TOUCH_SLOP = 4;
    private static final int TOUCH_SLOP = 10;


    private static final int STYLUS_ACTIVE_TOUCH_SLOP = 10;
    private static final int ACTIVE_TOUCH_SLOP = 50;

    private static final int DOUBLE_TAP_TOUCH_SLOP = 100;
    private static final int DOUBLE_TAP_TIMEOUT = 200;

    private static final int PRESS_TIMEOUT = 280;

    /**
     * Message codes for the internal Handler; they only need to differ from each other.
     */
    private static final int LONG_PRESS = 102;
    private static final int TAP = 202;

    /**
     * These limits are static, so all instances share them and each interaction start overwrites
     * them with values for its own density and pointer type.
     */
    private static int minFlingVelocity;

    /**
     * Kept squared so they compare directly with dx * dx + dy * dy without a square root, e.g. a
     * 20 px slop is stored as 400.
     */
    private static int doubleTapTouchSlopArea;
    private static int touchSlopSquare;
    private static int activeTouchSlopSquare;

    /**
     * Only this pointer's position and velocity drive gesture decisions for the whole interaction.
     */
    private int activePointerId;

    /**
     * The TAP message checks this so a pending tap is not confirmed while a finger is still down.
     */
    boolean pointerIsDown;
    /**
     * True only while onDragEnd is called from a release whose velocity passed minFlingVelocity;
     * listeners read it through isFling.
     */
    private boolean mIsFling = false;
    private boolean hasLeftDoubleTapSlopArea;
    /**
     * Once true it stays true for the interaction, and hasMoved returns it without measuring
     * again.
     */
    private boolean hasLeftTouchSlopArea;
    private boolean stylusInteraction;
    private int startX;
    private int startY;
    private int currX;
    private int currY;
    private int prevX;
    private int prevY;
    private float currentVelocityX;
    private float currentVelocityY;
    /**
     * Event-time base taken from MotionEvent, used as the timestamp of most gesture events.
     */
    long currentInteractionStartTime;
    /**
     * Down time of the first tap in a possible pair; the double-tap event is stamped with it.
     */
    private long doubleTapInteractionStartTime;
    /**
     * Release time of the previous interaction, compared with the next down in
     * isConsideredDoubleTap.
     */
    private long interactionEndTime;

    private int currentRawX;
    private int currentRawY;

    /**
     * Milliseconds since the long press was detected, refreshed on each move while inLongPress
     * holds.
     */
    private int longPressDuration;
    private long longPressDetectionTime;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this object and its messages run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LONG_PRESS:
                    dispatchLongPress();
                    break;

                case TAP:
                    // A second down removes the pending TAP, so reaching here means
                    // doubleTapTimeout passed after a first tap without another touch starting,
                    // and the tap is confirmed as single.
                    if (config.trackDoubleTap && !dragging && !pointerIsDown) {

                        boolean consumed = false;

                        Iterator<GestureListener> itr = getGestureListeners().iterator();

                        while (itr.hasNext()) {
                            BasicGestureListener l = (BasicGestureListener) itr.next();
                            // The first listener that returns true wins and later listeners are
                            // not asked.
                            if (l.onSingleTapConfirmed(BasicGestureHandler.this)) {
                                consumed = true;
                                break;
                            }
                        }

                        final int state = consumed ? GESTURE_PERFORMED : GESTURE_DISCARDED;

                        // The INSTANT dispatch also clears discardGestures and sets
                        // hasPerformedGesture through the override below.
                        dispatchGestureEvent(GestureType.INSTANT, state, BasicGestureHandler.this.currentInteractionStartTime);
                    }
                    break;
            }
        }
    };

    /**
     * Never null after construction; a null argument is replaced with defaults.
     */
    Config config;

    /**
     * True once a listener accepted onDragStart in the current interaction.
     */
    boolean dragging;

    /**
     * Wall-clock time at which the current interaction started
     */
    long sT;

    /**
     * Set by any INSTANT dispatch; while true, a move past the slop goes to the active listener's
     * onDrag instead of asking listeners to start a drag.
     */
    private boolean hasPerformedGesture;
    /**
     * While true, moves report long-press progress and never start a drag.
     */
    private boolean inLongPress;

    /**
     * Tracks possible double tap interaction
     */
    private boolean possibleDoubleTap;

    /**
     * No more gestures
     */
    private boolean discardGestures;

    /**
     * Slop values are read only by setupLimits, so changes to them apply from the next interaction
     * start; timeouts and boolean switches are read as events arrive.
     */
    public static class Config {

        // timeouts
        int doubleTapTimeout = DOUBLE_TAP_TIMEOUT;
        int longPressTimeout = PRESS_TIMEOUT;

        // speed
        int minFlingVelocity = MIN_FLING_VELOCITY;

        // movement thresholds
        int touchSlop = TOUCH_SLOP;
        int stylusTouchSlop = STYLUS_TOUCH_SLOP;

        // dragging thresholds
        int activeTouchSlop = ACTIVE_TOUCH_SLOP;
        int stylusActiveTouchSlop = STYLUS_ACTIVE_TOUCH_SLOP;

        // double tap thresholds
        int doubleTapTouchSlop = DOUBLE_TAP_TOUCH_SLOP;

        // tracks long press
        boolean trackPress = true;

        // tracks double tap
        boolean trackDoubleTap = true;

        /**
         * When true, a detected long press leaves inLongPress false, so later movement can still
         * start a drag.
         */
        boolean allowDragAfterLongPress = false;

        public int getDoubleTapTimeout() {
            return doubleTapTimeout;
        }

        public void setDoubleTapTimeout(int doubleTapTimeout) {
            this.doubleTapTimeout = doubleTapTimeout;
        }

        public int getLongPressTimeout() {
            return longPressTimeout;
        }

        public void setLongPressTimeout(int longPressTimeout) {
            this.longPressTimeout = longPressTimeout;
        }

        public int getMinFlingVelocity() {
            return minFlingVelocity;
        }

        public void setMinFlingVelocity(int minFlingVelocity) {
            this.minFlingVelocity = minFlingVelocity;
        }

        public int getTouchSlop() {
            return touchSlop;
        }

        public void setTouchSlop(int touchSlop) {
            this.touchSlop = touchSlop;
        }

        public int getStylusTouchSlop() {
            return stylusTouchSlop;
        }

        public void setStylusTouchSlop(int stylusTouchSlop) {
            this.stylusTouchSlop = stylusTouchSlop;
        }

        public int getActiveTouchSlop() {
            return activeTouchSlop;
        }

        public void setActiveTouchSlop(int activeTouchSlop) {
            this.activeTouchSlop = activeTouchSlop;
        }

        public int getStylusActiveTouchSlop() {
            return stylusActiveTouchSlop;
        }

        public void setStylusActiveTouchSlop(int stylusActiveTouchSlop) {
            this.stylusActiveTouchSlop = stylusActiveTouchSlop;
        }

        public int getDoubleTapTouchSlop() {
            return doubleTapTouchSlop;
        }

        public void setDoubleTapTouchSlop(int doubleTapTouchSlop) {
            this.doubleTapTouchSlop = doubleTapTouchSlop;
        }

        public boolean isTrackingPress() {
            return trackPress;
        }

        public boolean isDragAllowedAfterLongPress() {
            return allowDragAfterLongPress;
        }

        public boolean isTrackingDoubleTap() {
            return trackDoubleTap;
        }

        public void setTrackPress(boolean trackPress) {
            this.trackPress = trackPress;
        }

        public void setDragAllowedAfterLongPress(boolean allowDragAfterLongPress) {
            this.allowDragAfterLongPress = allowDragAfterLongPress;
        }

        public void setTrackDoubleTap(boolean trackDoubleTap) {
            this.trackDoubleTap = trackDoubleTap;
        }
    }

    public BasicGestureHandler(int touchInteractionId, Config config) {
        super(touchInteractionId);
        this.config = config != null ? config : new Config();
    }

    public BasicGestureHandler(int touchInteractionId) {
        this(touchInteractionId, null);
    }

    public boolean isStylusInteraction() {
        return stylusInteraction;
    }

    public int getLongPressDuration() {
        return longPressDuration;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getCurrentX() {
        return currX;
    }

    public int getCurrentY() {
        return currY;
    }

    public int getPreviousX() {
        return prevX;
    }

    public int getPreviousY() {
        return prevY;
    }

    public float getCurrentVelocityX() {
        return currentVelocityX;
    }

    public float getCurrentVelocityY() {
        return currentVelocityY;
    }

    public int getCurrentRawX() {
        return currentRawX;
    }

    public int getCurrentRawY() {
        return currentRawY;
    }

    @Override
    public BasicGestureListener getActiveListener() {
        return (BasicGestureListener) super.getActiveListener();
    }

    /**
     * Each dp value becomes pixels rounded to nearest, then squared. At density 2.0: touchSlop 10
     * gives 20 px and 400, stylusTouchSlop 4 gives (int)(2 * 1.4 * 4 + 0.5) = 11 px and 121,
     * activeTouchSlop 50 gives 100 px and 10000, and doubleTapTouchSlop 100 gives 200 px and
     * 40000.
     */
    private void setupLimits(Context c) {
        final float density = c.getResources().getDisplayMetrics().density;

        minFlingVelocity = (int) (config.minFlingVelocity * density + 0.5f);

        final int touchSlop = stylusInteraction ? (int) (density * 1.4 * config.stylusTouchSlop + 0.5) : (int) (config.touchSlop * density + 0.5f);
        touchSlopSquare = touchSlop * touchSlop;

        int activeTouchSlop = stylusInteraction ? (int) (density * 1.4 * config.stylusActiveTouchSlop + 0.5) : (int) (config.activeTouchSlop * density + 0.5f);
        activeTouchSlopSquare = activeTouchSlop * activeTouchSlop;

        final int doubleTapTouchSlop = (int) (config.doubleTapTouchSlop * density + 0.5f);
        doubleTapTouchSlopArea = doubleTapTouchSlop * doubleTapTouchSlop;
    }

    @Override
    public boolean onTouchInteractionStartImpl(TouchInteractionHandler touchHandler) {
        // Must run before setupLimits, because the stylus flag picks which slops are used.
        stylusInteraction = touchHandler.getStylusPointerId() == touchHandler.getActivePointerIds()[0];

        setupLimits(touchHandler.getContext());

        // single pointer mode
        activePointerId = touchHandler.getActivePointerIds()[0];

        possibleDoubleTap = false;
        hasPerformedGesture = false;
        pointerIsDown = true;

        final PointF p = touchHandler.getCurrentPointerLocation(0);
        long eventTime = touchHandler.getLastEvent().getEventTime();
        int x = (int) p.x;
        int y = (int) p.y;

        if (config.trackDoubleTap) {
            // A pending TAP means the previous tap is still waiting for confirmation; removing it
            // stops that single tap from being confirmed whether or not this down completes a
            // double tap.
            boolean hadTapMessage = handler.hasMessages(TAP);
            if (hadTapMessage) {
                handler.removeMessages(TAP);
            }
            // Runs before startX and startY are overwritten below, so isConsideredDoubleTap
            // compares this down with the previous interaction's start point.
            if (hadTapMessage && isConsideredDoubleTap(eventTime, x, y)) {
                // second tap close enough in time and place to the previous one
                possibleDoubleTap = true;
            } else {
                // This is a first tap
                handler.sendEmptyMessageDelayed(TAP, config.doubleTapTimeout);
                doubleTapInteractionStartTime = eventTime;
            }
        }

        // Must follow the double-tap check, which still needs the previous start point.
        startX = prevX = currX = x;
        startY = prevY = currY = y;

        PointF rawFirstPointerPosition = touchHandler.getLastMotionEventRawLocation();
        currentRawX = (int) rawFirstPointerPosition.x;
        currentRawY = (int) rawFirstPointerPosition.y;

        currentVelocityX = 0.f;
        currentVelocityY = 0.f;

        currentInteractionStartTime = eventTime;

        // flags
        hasLeftTouchSlopArea = hasLeftDoubleTapSlopArea = inLongPress = discardGestures = dragging = false;

        longPressDuration = 0;

        // Cancelled by moving past the slop, by release, or by cancelGestureHandling; if none
        // happens within longPressTimeout, dispatchLongPress runs.
        if (config.trackPress) {
            handler.sendEmptyMessageDelayed(LONG_PRESS, config.longPressTimeout);
        }

        dispatchTouchStartEvent();

        sT = System.currentTimeMillis();

        // The start never reports itself as consumed.
        return false;
    }

    private void dispatchTouchStartEvent() {
        Iterator<GestureListener> itr = getGestureListeners().iterator();
        while (itr.hasNext()) {
            BasicGestureListener l = (BasicGestureListener) itr.next();
            // Listeners receive onTouchStart even when later callbacks are never reached.
            if (l != null)
                l.onTouchStart(this);
        }
    }

    @Override
    public boolean onTouchInteractionImpl(TouchInteractionHandler touchHandler) {
        boolean consumed = false;

        // After a discard, moves are ignored until the next interaction start resets the flag.
        if (discardGestures) return false;

        // get active pointer position
        int activePointerIndex = touchHandler.findPointerIndex(activePointerId);
        // When the tracked pointer's location is not available, the interaction is closed as if it
        // had been released.
        PointF p = touchHandler.getCurrentPointerLocation(activePointerIndex);

        // Ensure that current event is valid and contains an active pointer position
        if (p == null) {
            long timestamp = touchHandler.getLastEvent().getEventTime();
            // discard all other gestures but commit all running gestures
            discardGestures = true;
            return dispatchGestureEventsIfNeeded(timestamp);
        }

        // A second finger going down cancels the interaction unless a long press or drag already
        // holds it.
        if (touchHandler.getLastEvent().getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // second pointer, discard/ignore gesture if not performing a long press or dragging
            if (!inLongPress && !dragging) {
                cancelGestureHandling();
                return false;
            }
        }

        // store the current position
        currX = (int) p.x;
        currY = (int) p.y;

        // store the previous position
        p = touchHandler.getPreviousPointerLocation(activePointerIndex);
        prevX = (int) p.x;
        prevY = (int) p.y;

        PointF rawFirstPointerPosition = touchHandler.getLastMotionEventRawLocation();
        currentRawX = (int) rawFirstPointerPosition.x;
        currentRawY = (int) rawFirstPointerPosition.y;

        // Velocity is looked up by pointer id, while positions above use the pointer index.
        currentVelocityX = touchHandler.getLastPointerVelocityX(activePointerId);
        currentVelocityY = touchHandler.getLastPointerVelocityY(activePointerId);

        // squared distance from the start point
        int dx = currX - startX;
        int dy = currY - startY;
        // Example at density 2.0: a move of (15, 20) gives 625, past the 400 touch slop but well
        // inside the 10000 active slop, so a running long press survives it.
        int distanceMoved = dx * dx + dy * dy;

        // check long press for done
        if (inLongPress && distanceMoved > activeTouchSlopSquare) {
            // Leaving the larger active slop ends the long press and stops all further handling of
            // this interaction.
            hasLeftTouchSlopArea = true;
            inLongPress = false;
            // finish current touch handling
            discardGestures = true;
            // notify listeners
            return getActiveListener() != null ? getActiveListener().onLongPressEnd(this) : false;
        }

        // just process if there is no long press anymore
        if (!inLongPress) {
            // Inside the slop nothing is dispatched and the method falls through to return false.
            if (distanceMoved > touchSlopSquare) {
                hasLeftTouchSlopArea = true;

                // we are moving outside the tap and long press area
                handler.removeMessages(TAP);
                // A touch that moved can no longer become a tap or a long press.
                handler.removeMessages(LONG_PRESS);

                // not yet in dragging
                if (!dragging) {
                    // one drag can be won by the first available handler that wants it
                    if (!hasPerformedGesture) {
                        // signal start of gesture
                        dispatchGestureEvent(GestureType.CONTINUOUS, GESTURE_DETECTED, currentInteractionStartTime);

                        // the first listener accepting the drag becomes the active one
                        Iterator<GestureListener> itr = getGestureListeners().iterator();
                        // GESTURE_DETECTED was dispatched above. GESTURE_CONSUMED marks the drag
                        // as performed and GESTURE_DISCARDED means no listener took it. Each
                        // listener's answer overwrites dragging, so the first true stops the loop.
                        // If none accepts, every later move outside the slop repeats the start
                        // event and the query.
                        while (itr.hasNext()) {
                            GestureListener l = itr.next();
                            // The cast needs every registered listener to be a
                            // BasicGestureListener.
                            dragging = ((BasicGestureListener)l).onDragStart(this);

                            if (dragging) {
                                setActiveListener(l);
                                break;
                            }
                        }

                        // a listener took the drag: the gesture is performed
                        if (dragging) {
                            dispatchGestureEvent(GestureType.CONTINUOUS, GESTURE_CONSUMED, currentInteractionStartTime);
                            return true;
                        }

                        // no listener took the drag
                        dispatchGestureEvent(GestureType.CONTINUOUS, GESTURE_DISCARDED, currentInteractionStartTime);
                        return false;
                    } else {
                        // Reached when an INSTANT gesture was already dispatched in this
                        // interaction.
                        return getActiveListener() != null ? getActiveListener().onDrag(this) : false;
                    }
                }

                // already in dragging
                return getActiveListener() != null ? getActiveListener().onDrag(this) : false;
            }
        } else {
            // calc elapsed time
            longPressDuration = (int) (touchHandler.getLastEvent().getEventTime() - longPressDetectionTime);
            // still in long press
            return getActiveListener() != null ? getActiveListener().onLongPressProgress(this) : false;
        }

        return consumed;
    }

    /**
     * Release path: without movement, pending tap, long-press and drag endings go through
     * dispatchGestureEventsIfNeeded; with movement, a fast release ends the drag as a fling and a
     * slow one ends it plainly.
     */
    @Override
    public boolean onTouchInteractionEndImpl(TouchInteractionHandler touchHandler) {
        boolean consumed = false;
        // The TAP message is kept here for an unmoved touch so the confirmation can fire after
        // doubleTapTimeout.
        handler.removeMessages(LONG_PRESS);
        pointerIsDown = false;
        // Read by the next interaction's double-tap check.
        interactionEndTime = touchHandler.getLastEvent().getEventTime();

        PointF lastPointerPosition = touchHandler.getLastMotionEventRawLocation();
        currentRawX = (int) lastPointerPosition.x;
        currentRawY = (int) lastPointerPosition.y;

        if (!discardGestures) {
            if (!hasMoved(touchHandler)) {
                // if no move of the interaction has been detected, send all pending signals
                consumed = dispatchGestureEventsIfNeeded(touchHandler.getLastEvent().getEventTime());
            } else {
                handler.removeMessages(TAP);
                currentVelocityX = touchHandler.getLastPointerVelocityX(activePointerId);
                currentVelocityY = touchHandler.getLastPointerVelocityY(activePointerId);

                // Either axis alone is enough: at minFlingVelocity 100, a horizontal velocity of
                // -150 counts as a fling whatever the vertical one is.
                if (Math.abs(currentVelocityX) > minFlingVelocity || Math.abs(currentVelocityY) > minFlingVelocity) {

                    // notify listeners
                    if (getActiveListener() != null) {
                        // fling
                        mIsFling = true;
                        // With an active listener, only it is told, and only when a drag is
                        // running.
                        consumed = dragging ? getActiveListener().onDragEnd(this) : false;
                        mIsFling = false;

                        return consumed;
                    }

                    // fling
                    mIsFling = true;

                    // notify listeners
                    Iterator<GestureListener> itr;
                    itr = getGestureListeners().iterator();

                    // Without an active listener each listener is tried in turn; when not dragging
                    // every answer is false, so the loop runs through and nothing is consumed.
                    while (itr.hasNext()) {
                        BasicGestureListener l = (BasicGestureListener) itr.next();

                        // fling
                        consumed = dragging ? l.onDragEnd(this) : false;
                        if (consumed) {
                            // fling
                            mIsFling = false;

                            return consumed;
                        }
                    }
                } else if (dragging) {
                    // notify listeners
                    return getActiveListener() != null ? getActiveListener().onDragEnd(this) : false;
                }

                // fling
                setActiveListener(null);
                // Also reached after a slow release with no drag, so the active listener is
                // cleared for the next interaction.
                mIsFling = false;
            }
        }
        return consumed;
    }

    @Override
    public void onActiveListenerUnregistered(GestureListener l) {
        // Losing the active listener stops timers, ends any long press and blocks the rest of the
        // interaction.
        super.onActiveListenerUnregistered(l);
        cancelGestureHandling();
    }

    public boolean isFling() {
        return mIsFling;
    }

    @Override
    public void dispatchGestureEvent(GestureType type, int state, long timestamp) {
        super.dispatchGestureEvent(type, state, timestamp);
        // Only INSTANT events change local state; CONTINUOUS ones pass through to the base
        // unchanged.
        if (type == GestureType.INSTANT) {
            discardGestures = false;
            hasPerformedGesture = true;
        }
    }

    /**
     * inLongPress is left as it is; discardGestures keeps the move and release paths from reading
     * it again in this interaction.
     */
    private void cancelGestureHandling() {
        handler.removeMessages(LONG_PRESS);
        handler.removeMessages(TAP);
        if (inLongPress && getActiveListener() != null) {
            getActiveListener().onLongPressEnd(this);
        }
        discardGestures = true;
    }

    @Override
    public void onGestureEvent(GestureType type, int state, long timestamp, boolean consumed) {
        // A consumed event that isGestureHandled accepts stops this handler, and the
        // discardGestures check keeps the cancel from running twice.
        if (consumed) {
            if (isGestureHandled(type, state)) {
                if (!discardGestures) {
                    cancelGestureHandling();
                }
            }
        }
    }

    //	-------------------------------------------------------------------------
    //	Helper methods
    //	-------------------------------------------------------------------------
    private boolean isConsideredDoubleTap(long eventTime, int x, int y) {
        // Example at density 2.0 with doubleTapTimeout 200: release at 1000 and next down at 1150
        // is within time, and a start point 150 px from the previous one gives 22500, under 40000,
        // so it counts.
        if (!hasLeftDoubleTapSlopArea &&
                eventTime - interactionEndTime <= config.doubleTapTimeout) {
            int deltaX = startX - x;
            int deltaY = startY - y;
            return (deltaX * deltaX + deltaY * deltaY < doubleTapTouchSlopArea);
        }
        return false;
    }

    /**
     * Called when the long press timeout has expired.
     */
    final void dispatchLongPress() {
        // User already requested to stop handling this gesture, thus stay away
        if (discardGestures) return;

        // same time base as the motion event times
        longPressDetectionTime = SystemClock.uptimeMillis();

        // notify that we have a preparation
        dispatchGestureEvent(GestureType.CONTINUOUS, GESTURE_DETECTED, currentInteractionStartTime);
        // Called from the LONG_PRESS message, which reaches here only if the pointer stayed inside
        // the slop for longPressTimeout.
        Iterator<GestureListener> itr;

        itr = getGestureListeners().iterator();

        while (itr.hasNext()) {
            GestureListener l = itr.next();
            // any long press listener who wants it, wins
            if (((BasicGestureListener) l).onLongPressStart(this)) {
                setActiveListener(l);
                // With allowDragAfterLongPress, inLongPress stays false, so later movement past
                // the touch slop is handled as a drag.
                inLongPress = !config.allowDragAfterLongPress;
                // remove tap
                handler.removeMessages(TAP);

                // gesture start is already fired and now we fire up to perform the gesture
                dispatchGestureEvent(GestureType.CONTINUOUS, GESTURE_CONSUMED, currentInteractionStartTime);

                return;
            }
        }

        // When no listener takes it and drag is not allowed after it, the interaction still enters
        // long-press state: moves report progress rather than drags and the TAP is dropped so no
        // single tap follows. With drag allowed, nothing changes and the TAP stays pending.
        if (!config.allowDragAfterLongPress) {
            inLongPress = true;
            // remove tap
            handler.removeMessages(TAP);

            // no listener took the long press
            dispatchGestureEvent(GestureType.CONTINUOUS, GESTURE_DISCARDED, currentInteractionStartTime);
        }
    }

    /**
     * Measures only until the slop has been left once; it uses the tracked pointer's current
     * location if still active, otherwise the last pointer-up location, and the larger active slop
     * while in a long press.
     */
    private boolean hasMoved(TouchInteractionHandler touchHandler) {
        if (!hasLeftTouchSlopArea) {
            PointF p;

            if (touchHandler.pointerIsActive(activePointerId))
                p = touchHandler.getCurrentPointerLocation(touchHandler.findPointerIndex(activePointerId));
            else
                p = touchHandler.getLastPointerUpLocation();

            currX = (int) p.x;
            currY = (int) p.y;

            int dx = currX - startX;
            int dy = currY - startY;
            int distanceMoved = dx * dx + dy * dy;

            hasLeftTouchSlopArea = inLongPress ? distanceMoved > activeTouchSlopSquare : distanceMoved > touchSlopSquare;
        }

        return hasLeftTouchSlopArea;
    }

    /**
     * Order of checks: a running drag ends first, then a long press, then a double tap, then a
     * plain tap; a plain tap is reported here only when double-tap tracking is off, because
     * otherwise the TAP message confirms it later.
     */
    private boolean dispatchGestureEventsIfNeeded(long timestamp) {
        pointerIsDown = false;
        boolean consumed = false;
        if (hasLeftTouchSlopArea && dragging) {
            if (getActiveListener() != null) {
                consumed = getActiveListener().onDragEnd(this);
            }

        } else {
            // A release before longPressTimeout stops the long press from being detected.
            handler.removeMessages(LONG_PRESS);
            if (inLongPress) {
                inLongPress = false;
                if (getActiveListener() != null) {
                    consumed = getActiveListener().onLongPressEnd(this);
                }
            } else if (possibleDoubleTap) {
                Iterator<GestureListener> itr = getGestureListeners().iterator();

                while (itr.hasNext()) {
                    BasicGestureListener l = (BasicGestureListener) itr.next();

                    if (l.onDoubleTap(this)) {
                        consumed = true;
                        break;
                    }
                }

                final int finalState = consumed ? GESTURE_PERFORMED : GESTURE_DISCARDED;
                // The double-tap event is stamped with the first tap's down time, not this
                // interaction's.
                dispatchGestureEvent(GestureType.INSTANT, finalState, doubleTapInteractionStartTime);
            } else if (!config.isTrackingDoubleTap()) {
                final Iterator<GestureListener> itr = getGestureListeners().iterator();

                while (itr.hasNext()) {
                    BasicGestureListener l = (BasicGestureListener) itr.next();
                    if (l.onSingleTapUp(this)) {
                        consumed = true;
                        break;
                    }
                }

                final int finalState = consumed ? GESTURE_PERFORMED : GESTURE_DISCARDED;
                dispatchGestureEvent(GestureType.INSTANT, finalState, currentInteractionStartTime);
            }
        }

        return consumed;
    }

    /**
     * FORWARD when the pointer moved up the screen, e.g. start 500 and current 400 give 100 > 0;
     * no vertical movement gives BACKWARD.
     */
    public int getDirectionY() {
        int currY = getCurrentY();
        return getStartY() - currY > 0 ? DIRECTION_FORWARD : DIRECTION_BACKWARD;
    }

}
