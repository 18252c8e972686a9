/*
 * Watches each touch interaction for a second pointer and reports it at most once per interaction.
 * When that happens, listeners are asked in snapshot order until one returns true, and an INSTANT
 * event is then dispatched as PERFORMED or DISCARDED. Every touch callback returns false, so it
 * never consumes events itself. It drops out of the interaction when a blocking handler reports a
 * handled gesture.
 */
package com.renreria.bambooloop.gesture;

import java.util.Iterator;

/**
 * Implementation of {@link GestureHandler} that detects multi-touch gestures
 *
 */
public class MultiTouchDetector extends GestureHandler {

    private boolean multitouchDetected;
    /**
     * The time of the down event, used as the time of the dispatched event instead of the time of
     * the move that found the second pointer.
     */
    private long interactionStartTime;

    public MultiTouchDetector(int priority) {
        super(priority);
    }

    @Override
    protected boolean onTouchInteractionStartImpl(TouchInteractionHandler touchInteractionHandler) {
        multitouchDetected = false;
        interactionStartTime = touchInteractionHandler.getLastEvent().getEventTime();
        return false;
    }

    @Override
    public boolean onTouchInteractionImpl(TouchInteractionHandler touchInteractionHandler) {
        if (touchInteractionHandler.getPointerCount() > 1 && !multitouchDetected) {
            multitouchDetected = true;

            // Notify the listeners until one of them handles the multi-touch
            boolean performed = false;
            Iterator<GestureListener> listenerIterator = getGestureListeners().iterator();
            while (listenerIterator.hasNext() && !performed) {
                // Each registered listener must implement MultiTouchListener, or this cast throws
                // ClassCastException.
                performed = ((GestureListener.MultiTouchListener) listenerIterator.next()).onMultiTouchDetected(this);
            }
            // With no listener, or when every listener returns false, the event is DISCARDED.
            int eventType = performed ? GESTURE_PERFORMED : GESTURE_DISCARDED;

            if (performed){
                System.out.println("MultiTouchDetector.onTouchInteractionImpl() MULTITUCH SWALLOWED!!!");
            }

            dispatchGestureEvent(GestureType.INSTANT, eventType, interactionStartTime);
        }
        return false;
    }

    @Override
    protected boolean onTouchInteractionEndImpl(TouchInteractionHandler touchInteractionHandler) {
        return false;
    }

    @Override
    public void onGestureEvent(GestureType gestureType, int eventType, long eventTime, boolean handlerIsBlocking) {
        // Only handled gestures from blocking handlers stop this detector: INSTANT with PERFORMED,
        // or CONTINUOUS with CONSUMED. After that, onTouchInteraction skips the Impl until the
        // next start.
        if (handlerIsBlocking) {
            if (isGestureHandled(gestureType, eventType)) {
                setInInteraction(false);
            }
        }
    }
}
