package com.renreria.bambooloop.gesture;

import android.database.Observable;

/**
 * Every {@link GestureHandler} holds this Observable. This Observable dispatches
 * gesture events to Observers implementing {@link GestureObserver} (see also {@link GestureObserver})
 *
 */
public class GestureObservable extends Observable<GestureObserver> {

    /**
     * Notify all {@link GestureObserver}s that are registered in the {@link GestureHandler} that
     * specified gesture events have happened.
     *
     * This methods notifies all the Observers of the
     * {@link GestureObserver#onGestureEvent(GestureHandler, GestureHandler.GestureType, int, long)} callback
     */
    public void dispatchGestureEvent(GestureHandler gestureHandler, GestureHandler.GestureType gestureType, int eventType, long eventTime) {
        // The same list lock guards observer registration in android.database.Observable. Observer
        // callbacks run while it is held, and GestureManager then also takes its handler-list
        // lock.
        synchronized(mObservers) {
            // Iterating in reverse notifies the most recently registered observer first.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onGestureEvent(
                        gestureHandler,
                        gestureType,
                        eventType,
                        eventTime);
            }
        }
    }
}
