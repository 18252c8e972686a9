package com.renreria.bambooloop.gesture;

/**
 * Abstract base class for observers of the gesture events dispatched by {@link GestureHandler}s.
 *
 * See also {@link GestureObservable}
 * See also {@link GestureHandler#dispatchGestureEvent(GestureHandler.GestureType, int, long)}
 */
public abstract class GestureObserver {

    /**
     * Called when a {@link GestureHandler} dispatches a gesture event. Does nothing by default.
     *
     * <ul>
     *     <li>{@link GestureHandler}</li>
     *     <li>{@link GestureListener}</li>
     *     <li>{@link GestureManager}</li>
     * </ul>
     */
    public void onGestureEvent(GestureHandler originator, GestureHandler.GestureType gestureType,
                                                          int eventType, long eventTime){}
}
