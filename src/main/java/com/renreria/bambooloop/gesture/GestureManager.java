package com.renreria.bambooloop.gesture;

import android.content.Context;
import android.view.MotionEvent;

import com.renreria.bambooloop.callbacks.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The {@link GestureManager} manages {@link GestureHandler} objects
 * and dispatches {@link TouchInteractionHandler} callbacks to them.
 *
 * This is an {@link GestureObserver} and listens on gesture events sent by the registered
 * {@link GestureHandler}s in order to send blocking/non-blocking calls.
 *
 */
public class GestureManager extends GestureObserver implements Disposable{
    private static final String TAG = GestureManager.class.getSimpleName();
	private static final boolean DEBUG = false;

    /**
     * Stays null until the first handler is registered, and is kept sorted highest priority first.
     */
    private ArrayList<GestureHandler> gestureHandlers;
    /**
     * Keyed by the concrete class, so a second handler of the same class replaces the entry that
     * registerGestureListener uses, while both stay in the list.
     */
    private HashMap<Class<? extends GestureHandler>, GestureHandler> gestureHandlersMap;
    private TouchInteractionHandler touchInteractionHandler;
    private GestureHandlerReversePriorityComparator gestureHandlerComparator;

    public GestureManager(Context context) {
        touchInteractionHandler = new TouchInteractionHandler(context);
        gestureHandlerComparator = new GestureHandlerReversePriorityComparator();
    }

    public void registerTouchInteractionListener(GestureHandler gestureHandler) {
        // Both collections are created together on the first registration.
        if (gestureHandlers == null) {
            gestureHandlers = new ArrayList<GestureHandler>();
            gestureHandlersMap = new HashMap<Class<? extends GestureHandler>, GestureHandler>();
        }

        synchronized (gestureHandlers) {
            if (!gestureHandlers.contains(gestureHandler)) {
                gestureHandlers.add(gestureHandler);
                // Collections.sort is stable, so handlers of equal priority keep their
                // registration order.
                Collections.sort(gestureHandlers, gestureHandlerComparator);
                // The manager observes every handler to forward its events and to learn when it
                // consumes a continuous gesture.
                gestureHandler.registerGestureObserver(this);
                gestureHandlersMap.put(gestureHandler.getClass(), gestureHandler);
            }
        }
    }

    public synchronized void unregisterTouchInteractionListener(GestureHandler gestureHandler) {
        if (gestureHandlers == null) {
            return;
        }
        synchronized (gestureHandlers) {
            if (gestureHandlers.contains(gestureHandler)) {
                gestureHandlers.remove(gestureHandler);
                if (gestureHandlersMap.get(gestureHandler.getClass()) == gestureHandler) {
                    gestureHandlersMap.remove(gestureHandler.getClass());
                }
                gestureHandler.unregisterGestureObserver(this);
            }
        }
    }

    /**
     * Dispatches the gesture event to all other {@link GestureHandler}s.
     * If a blocking {@link GestureHandler} consumes a {@link GestureHandler.GestureType#CONTINUOUS} gesture,
     * it becomes the active handler and blocks the following events for the other handlers
     * until the interaction ends.
     *
     * See {@link GestureHandler} for the event types.
     */
    @Override
    public void onGestureEvent(GestureHandler gestureManagerOriginator,
                               GestureHandler.GestureType type, int eventType, long eventTime) {
        // Every other handler is told, together with the originator's blocking flag, so that
        // receivers can leave their own interaction.
        synchronized (gestureHandlers) {
            for (GestureHandler handler : gestureHandlers) {
                // Do not send a event to itself
                if (handler != gestureManagerOriginator) {
                    handler.onGestureEvent(type, eventType, eventTime,
                            gestureManagerOriginator.isBlocking());
                }
            }
        }

        // A blocking handler that consumed a continuous gesture becomes the active handler
        if(type == GestureHandler.GestureType.CONTINUOUS
                && eventType == GestureHandler.GESTURE_CONSUMED
                && gestureManagerOriginator.isBlocking()) {
            // Set only after all other handlers were informed. It stays set until ACTION_UP or
            // ACTION_CANCEL.
            activeGestureHandler = gestureManagerOriginator;
        }
    }

    /**
     * The blocking {@link GestureHandler} that consumed a continuous gesture in the current interaction.
     * Set in {@link #onGestureEvent(GestureHandler, GestureHandler.GestureType, int, long)} and reset
     * when the interaction ends in {@link #onTouchEvent(MotionEvent)}.
     * See also {@link GestureHandler#setBlocking(boolean)}
     */
    private GestureHandler activeGestureHandler;

    /**
     * If <code>true</code> the current {@link GestureManager} has dispatched
     * the gesture interaction to all regiestered {@link GestureHandler}
     */
    private boolean hasDispatchedInteractionStart;

    /**
     * Returns a String describing the event type (down, up, move, cancel, pointer down etc...)
     */
    public static String actionToString(int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                return "ACTION_DOWN";
            case MotionEvent.ACTION_UP:
                return "ACTION_UP";
            case MotionEvent.ACTION_MOVE:
                return "ACTION_MOVE";
            case MotionEvent.ACTION_CANCEL:
                return "ACTION_CANCEL";
            case MotionEvent.ACTION_OUTSIDE:
                return "ACTION_OUTSIDE";
            case MotionEvent.ACTION_HOVER_MOVE:
                return "ACTION_HOVER_MOVE";
            case MotionEvent.ACTION_SCROLL:
                return "ACTION_SCROLL";
            case MotionEvent.ACTION_HOVER_ENTER:
                return "ACTION_HOVER_ENTER";
            case MotionEvent.ACTION_HOVER_EXIT:
                return "ACTION_HOVER_EXIT";
        }
        // Pointer actions carry the pointer index in the second byte
        int pointerIndex = (action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) & 0xff;
        // Example: action 0x0105 gives pointer index 1 and masked action ACTION_POINTER_DOWN, so
        // the result is "ACTION_POINTER_DOWN(1)".
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                return "ACTION_POINTER_DOWN(" + pointerIndex + ")";
            case MotionEvent.ACTION_POINTER_UP:
                return "ACTION_POINTER_UP(" + pointerIndex + ")";
        }
        // Unknown actions are returned as their decimal value.
        return Integer.toString(action);
    }

    /**
     * Forwards a touch event to the registered {@link GestureHandler}s via the
     * {@link TouchInteractionHandler.TouchInteractionListener} callbacks.
     * The gesture is actually performed in {@link GestureListener}. Here the app can also call {@link #unregisterGestureListener(GestureListener)}
     * in order to prevent the {@link GestureListener} from receiving {@link GestureHandler} events.
     *
     * Note: events of an interaction whose {@link MotionEvent#ACTION_DOWN} was not dispatched are ignored.
     *
     * @return <code>true</code> if a handler consumed the event
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean consumeInteraction = false;
        int actionMasked = motionEvent.getActionMasked();

		/*
	     * Only process the event if it starts a new interaction
		 * or the start of the current interaction has been dispatched
		 */
        if (gestureHandlers == null || !(
                actionMasked == MotionEvent.ACTION_DOWN ||
                hasDispatchedInteractionStart)) {
            // An ACTION_UP from an interaction that was never started still recycles the touch
            // interaction handler before the event is dropped.
            if (actionMasked == MotionEvent.ACTION_UP && gestureHandlers != null) {
                touchInteractionHandler.recycle();
            }
            return false;
        }

        // The event is recorded before any dispatch so that handlers can read it, e.g. via
        // getLastEvent() at interaction start.
        touchInteractionHandler.registerMotionEvent(motionEvent);

        boolean hasActiveGestureHandler = activeGestureHandler != null;
        // Computed once before dispatch. Only the move branch recomputes it per handler.
        boolean canCallAllListeners = (activeGestureHandler == null) || !activeGestureHandler.isBlocking();
		/*
		 * For move, end and cancel events the active handler, if any, is notified first
		 */
        switch (actionMasked) {
            // Basically interactionTouchStart(touchInteractionHandler) gets dispatched
                case MotionEvent.ACTION_DOWN: {
                // Notify all interested listeners
                if (gestureHandlers != null) {
                    // Iterating the list of gesture handlers in reverse order
                    synchronized (gestureHandlers) {
                        // The list is sorted highest priority first, so priorities [10, 5, 0] are
                        // started in the order 0, 5, 10. Every handler is started whatever the
                        // others return.
                        for (int i = gestureHandlers.size() - 1; i >= 0; i--) {
                            consumeInteraction |=
                                    gestureHandlers.get(i).onTouchInteractionStart(touchInteractionHandler);
						    }
					    }
				    }

                // Set after all handlers were started, so that later events of this interaction
                // pass the gate above.
                hasDispatchedInteractionStart = true;
                break;
			}
                // ACTION_UP and ACTION_CANCEL basically interactionTouchEnd(touchInteractionHandler) gets dispatched
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                // First notify the active interactionListener
                if (hasActiveGestureHandler) {
                    // The active handler is ended first, even when it is not blocking.
                    consumeInteraction |= activeGestureHandler.onTouchInteractionEnd(touchInteractionHandler);
                }

                // Iterating the list of gesture handlers in reverse order
                synchronized (gestureHandlers) {
                    for (int i = gestureHandlers.size() - 1; i >= 0; i--) {
                        GestureHandler handler = gestureHandlers.get(i);
                        // While a blocking handler is active, only handlers that receive events
                        // when blocked are ended.
                        if (handler != activeGestureHandler &&
                                (canCallAllListeners || handler.receivesEventsWhenBlocked())) {
                            if (handler.receivesEventsWhenBlocked()) {
                                // Handlers receiving events while blocked only consume when no handler is active
                                consumeInteraction |=
                                        handler.onTouchInteractionEnd(touchInteractionHandler) && !hasActiveGestureHandler;
						    } else if (canCallAllListeners) {
                                consumeInteraction |=
                                        handler.onTouchInteractionEnd(touchInteractionHandler);
						    }
					    }
				    }
                }

                // Reset this
                activeGestureHandler = null;
                touchInteractionHandler.recycle();
                hasDispatchedInteractionStart = false;
                break;
			}
            default: {
                // delegate MotionEvent to interested handlers
                if (hasActiveGestureHandler) {
                    // The active handler sees each move before the others, so it can keep its
                    // gesture going.
                    consumeInteraction |= activeGestureHandler.onTouchInteraction(touchInteractionHandler);
                }

                // Iterating the list of gesture handlers in reverse order
                synchronized (gestureHandlers) {
                    for (int i = gestureHandlers.size() - 1; i >= 0; i--) {
                        GestureHandler handler = gestureHandlers.get(i);
                        if (handler != activeGestureHandler &&
                                (canCallAllListeners || handler.receivesEventsWhenBlocked())) {
                            if (handler.receivesEventsWhenBlocked()) {
                                // Handlers receiving events while blocked only consume when no handler is active
                                consumeInteraction |=
                                        handler.onTouchInteraction(touchInteractionHandler) && !hasActiveGestureHandler;
                            } else if (canCallAllListeners) {
                                consumeInteraction |=
                                        handler.onTouchInteraction(touchInteractionHandler);
                            }
                        }
                        // Recomputed after each handler, because a handler may consume a
                        // continuous gesture during its call and so block the higher-priority
                        // handlers that follow in this loop.
                        canCallAllListeners = activeGestureHandler == null || !activeGestureHandler.isBlocking();
				    }
                }
                break;
			}
		}

        return consumeInteraction;
    }

    /**
     * Register a {@link GestureListener} to gain access to the detection callbacks
     * Note that the {@link GestureHandler} must be added before
     * using {@link #registerTouchInteractionListener(GestureHandler)}
     *
     * The listener is registered with the {@link GestureHandler} of the given class.
     *
     * @return <code>false</code> if no handler of the given class is registered
     */
    public boolean registerGestureListener(Class<? extends GestureHandler> gestureHandlerClass,
                                           GestureListener gestureListener) {
        if (gestureHandlers == null) {
            return false;
        }
        synchronized (gestureHandlers) {
            // The key must equal the registered handler's getClass(); a superclass or subclass
            // does not match.
            if (!gestureHandlersMap.containsKey(gestureHandlerClass)) {
                return false;
            }
            gestureHandlersMap.get(gestureHandlerClass).registerGestureListener(gestureListener);
            return true;
        }
    }

    /**
     * Unregister a {@link GestureListener} from all regiestered {@link GestureHandler}
     *
     * @return <code>true</code> if the listener was removed from any handler
     */
    public boolean unregisterGestureListener(GestureListener gestureListener) {
        boolean listenerRemoved = false;

        if (gestureHandlers == null) {
            return false;
        }
        synchronized (gestureHandlers) {
            for (GestureHandler handler : gestureHandlers) {
                // A listener registered with several handlers is removed from each of them.
                if (handler.hasGestureListener(gestureListener)) {
                    handler.unregisterGestureListener(gestureListener);
                    listenerRemoved = true;
                }
            }
        }
        return listenerRemoved;
    }

    @Override
    public void dispose() {
        touchInteractionHandler.dispose();
        touchInteractionHandler = null;

        // With gestureHandlers null, onTouchEvent returns false at its first check and never
        // reaches the nulled touchInteractionHandler.
        if (gestureHandlers != null) {
            for(GestureHandler gestureHandler : gestureHandlers) {

                if (gestureHandler instanceof Disposable) {
                    ((Disposable) gestureHandler).dispose();
                }
            }
            gestureHandlers.clear();
            gestureHandlers = null;
        }

        if (gestureHandlersMap != null) {
            gestureHandlersMap.clear();
        }

        activeGestureHandler = null;
    }

    private static class GestureHandlerReversePriorityComparator implements Comparator<GestureHandler> {

        @Override
        public int compare(GestureHandler gh1, GestureHandler gh2) {
            // Reversing the comparison to have the highest priority first in the order
            return gh2.getPriority() - gh1.getPriority();
        }
    }
}
