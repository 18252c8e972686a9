package com.renreria.bambooloop.gesture;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base class for all gesture handlers.
 * Uses a {@link GestureObservable} to enable Observers to be registered with a handler
 * and be notified when an event is dispatched by the implemented gesture handler.
 * Also holds {@link GestureListener}s which get notified when gestures are performed.
 *
 * See also {@link GestureObserver} and {@link GestureListener}
 */
public abstract class GestureHandler implements TouchInteractionHandler.TouchInteractionListener{

    /** Describes the type of the gesture as {@link GestureType#INSTANT} or {@link GestureType#CONTINUOUS} */
    public enum GestureType {
        /** Gesture that is handled once it is performed */
        INSTANT,

        /** Gesture that is handled once it is consumed */
        CONTINUOUS
    }

    /** Sent when a gesture is detected. */
    public static final int GESTURE_DETECTED  = 1;
    /** Sent when a gesture is discarded. */
    public static final int GESTURE_DISCARDED = 2;
    /** Sent when a gesture is consumed. */
    public static final int GESTURE_CONSUMED = 3;
    /** Sent when a gesture is performed. */
    public static final int GESTURE_PERFORMED = 4;
    /** Sent when a gesture was cancelled. */
    public static final int GESTURE_CANCELLED = 5;

    /**
     * Returns a string representation of a given eventType
     * Returned string is the name of the related static eventType, or "N/A" for unknown values
     */
    public static String eventTypeAsString(int eventType) {
        // Only the five GESTURE_* constants (1 to 5) map to a name; any other value, such as 0 or
        // 6, falls through to "N/A".
        switch(eventType) {
            case GESTURE_CONSUMED:
                return "GESTURE_CONSUMED";

            case GESTURE_CANCELLED:
                return "GESTURE_CANCELLED";

            case GESTURE_DETECTED:
                return "GESTURE_DETECTED";

            case GESTURE_DISCARDED:
                return "GESTURE_DISCARDED";

            case GESTURE_PERFORMED:
                return "GESTURE_PERFORMED";
        }

        return "N/A";
    }

    private boolean blocking;
    private boolean receiveEventsWhenBlocked;
    private int priority;

    /**
     * receiveEventsWhenBlocked always starts false, so a handler is kept out of another handler's
     * blocking gesture until setReceiveEventsWhenBlocked(true) is called.
     */
    protected GestureHandler(boolean blocking, int priority) {
        this.blocking = blocking;
        this.receiveEventsWhenBlocked = false;
        this.priority = priority;
    }

    /**
     * Defaults to a blocking handler with priority 0.
     */
    protected GestureHandler() {
        this(true, 0);
    }

    protected GestureHandler(int priority) {
        this(true, priority);
    }

    /**
     * GestureManager orders its handlers by this value, highest first, but it sorts only when a
     * handler is registered.
     */
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isBlocking() {
        return blocking;
    }

    /**
     * If set to <code>true</code> the {@link GestureHandler} blocks the propagation of events to other
     * {@link GestureHandler}s when a {@link GestureType#CONTINUOUS} gesture is currently running.
     * For more info in the event and gesture flow
     * see {@link GestureType} and {@link GestureObserver#onGestureEvent(GestureHandler, GestureType, int, long)}
     */
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public boolean receivesEventsWhenBlocked() {
        return receiveEventsWhenBlocked;
    }

    /**
     * If set to <code>true</code> the {@link GestureHandler} receives all events even though another
     * handler is performing a {@link GestureType#CONTINUOUS} gesture and its {@link #isBlocking()} returns true.
     * If set to <code>false</code> the handler is updated <b>only</b> if it is the active handler or no blocking
     * handler is active.
     */
	public void setReceiveEventsWhenBlocked (boolean receiveEventsWhenBlocked) {
        this.receiveEventsWhenBlocked = receiveEventsWhenBlocked;
	}

    /** Private class member initialized via {@link #setInInteraction(boolean)}.
     * Flag indicating whether the gesture handler is in detection/interaction mode */
    private boolean inInteraction;

    /** Sets the current {@link #inInteraction} status */
    public void setInInteraction(boolean inInteraction) {
        this.inInteraction = inInteraction;
    }

    /** @return <code>true</code> if the gesture handler is in detection/interaction mode */
    public boolean isInInteraction() {
        return inInteraction;
    }

    /**
     * Observable implementation used to dispatch gesture events
     * See also {@link GestureObserver}
     */
    private GestureObservable gestureObservable = new GestureObservable();

    /**
     * Checks if the {@link GestureType} is handled or not
     * Currently this method checks the correlation between {@link GestureType} and the event types
     * {@link #GESTURE_PERFORMED} or {@link #GESTURE_CONSUMED}
     */
    protected boolean isGestureHandled(GestureType gestureType, int eventType) {
        // Any other pairing returns false, e.g. INSTANT with GESTURE_CONSUMED or CONTINUOUS with
        // GESTURE_PERFORMED.
        return (gestureType == GestureType.INSTANT && eventType == GESTURE_PERFORMED) ||
               (gestureType == GestureType.CONTINUOUS && eventType == GESTURE_CONSUMED);
    }

    /**
     * Registers an {@link GestureObserver} with the {@link GestureHandler}.
     * Observers are cached in a data structure and will be notified
     * when an event is dispatched in {@link #dispatchGestureEvent(GestureType, int, long)}
     */
    public void registerGestureObserver(GestureObserver observer) {
        gestureObservable.registerObserver(observer);
    }

    /**
     * Unregister an {@link GestureObserver} from the {@link GestureHandler}
     */
    public void unregisterGestureObserver(GestureObserver observer) {
        gestureObservable.unregisterObserver(observer);
    }

    /**
     * Dispatches a gesture event to all observers (see {@link #registerGestureObserver(GestureObserver)}).
     */
    public void dispatchGestureEvent(GestureType gestureType, int eventType, long eventTime) {
        // Passes this handler as the originator so that GestureManager can skip sending the event
        // back to it and can read its blocking flag.
        gestureObservable.dispatchGestureEvent(
                this,
                gestureType,
                eventType,
                eventTime
        );
    }

    /**
     * Called when another gesture handler has dispatched a gesture event.
     * <code>handlerIsBlocking</code> tells whether the dispatching handler is blocking.
     */
    public abstract void onGestureEvent(GestureType gestureType, int eventType, long eventTime, boolean handlerIsBlocking);

    /*************************************** GESTURE LISTENER MANAGEMENT ***************************************/

    /**
     * All registered listeners
     */
    private ArrayList<GestureListener> listeners = new ArrayList<GestureListener>();

	/*
	 *  This will hold the listeners to be notified in the current interaction
	 */
    private ArrayList<GestureListener> currentInteractionListeners = new ArrayList<GestureListener>();

    /**
     * Register a specified {@link GestureListener}
     */
    public void registerGestureListener (GestureListener listener) {
        // Null and already registered listeners are ignored, so each listener is held at most
        // once.
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public boolean hasGestureListener(GestureListener listener) {
        synchronized (listeners) {
            // A null listener always reports false.
            return listener != null && listeners.contains(listener);
        }
    }

    /**
     * Unregister an already registered {@link GestureListener}
     */
    public void unregisterGestureListener(GestureListener listener) {
        synchronized (listeners) {

            // Removing it here keeps it out of the snapshot taken at the next interaction start.
            listeners.remove(listener);

            // If this is the active listener, notify it via onActiveListenerUnregistered()
            if (activeListener == listener) {
                // The listener is told before activeListener is cleared, and while the listeners
                // lock is still held.
                onActiveListenerUnregistered(listener);
                activeListener = null;
            }

            // Also dropped from the current snapshot, so the running interaction stops calling it.
            currentInteractionListeners.remove(listener);
        }
    }

    /**
     * Retrieve list of all listeners to be notified in the current interacion
     */
    protected ArrayList<GestureListener> getGestureListeners() {
        synchronized (listeners) {
            // This returns the snapshot list itself, not a copy; the lock covers only the read of
            // the reference.
            return currentInteractionListeners;
        }
    }

    protected String getRegisteredListeners() {
        synchronized (listeners) {
            return Arrays.toString(listeners.toArray());
        }
    }

	/*
	 *  The listener that is active in the current interaction, set by subclasses
	 */
    private GestureListener activeListener;

    public GestureListener getActiveListener() {
        return activeListener;
    }

    protected void setActiveListener(GestureListener listener) {
        activeListener = listener;
    }

    /**
     * Called when the active listener gets unregistered
     * Subclasses can override this method
     */
    public void onActiveListenerUnregistered(GestureListener listener) {
        // The default tells the listener to cancel its ongoing gesture; an override that skips
        // this leaves the gesture running.
        listener.onGestureInterrupted();
    }

    /**
     * Sent when a touch interaction starts and at least one listener is registered.
     *
     * @return <code>true</code> when the event has been handled
     */
    protected abstract boolean onTouchInteractionStartImpl(TouchInteractionHandler touchInteractionHandler);

    /**
     * @return <code>true</code> when the event has been handled
     */
    protected abstract boolean onTouchInteractionImpl(TouchInteractionHandler touchInteractionHandler);

    /**
     * Sent when touch interaction ends or cancels while the {@link GestureHandler} is in interaction.
     *
     * @return <code>true</code> when the event has been handled
     */
    protected abstract boolean onTouchInteractionEndImpl(TouchInteractionHandler touchInteractionHandler);

    /**
     * Final so that subclasses implement only the *Impl methods, while the snapshot and
     * inInteraction gating stay in place.
     */
    @Override
    public final boolean onTouchInteractionStart (TouchInteractionHandler touchInteractionHandler) {

        // Snapshot of the registered listeners used during this interaction
        boolean result = false;
        // The previous interaction's snapshot is dropped before the registered listeners are
        // copied again.
        currentInteractionListeners.clear();

        synchronized (listeners) {
            // Listeners registered after this point are picked up only at the next interaction
            // start.
            currentInteractionListeners.addAll(listeners);

            // With no listeners, inInteraction stays false, so move and end events return false
            // without reaching the *Impl methods.
            if (currentInteractionListeners.size() != 0) {
                setInInteraction(true);
                result = onTouchInteractionStartImpl(touchInteractionHandler);
            } else {
                setInInteraction(false);
            }
        }
        return result;
    }

    @Override
    public final boolean onTouchInteraction (TouchInteractionHandler touchInteractionHandler) {
        // inInteraction can also be cleared mid-interaction, e.g. by onGestureEvent in a subclass,
        // which silences the rest of the interaction.
        return isInInteraction() ? onTouchInteractionImpl(touchInteractionHandler) : false;
    }

    @Override
    public final boolean onTouchInteractionEnd (TouchInteractionHandler touchInteractionHandler) {
        return isInInteraction() ? onTouchInteractionEndImpl(touchInteractionHandler) : false;
    }
}
