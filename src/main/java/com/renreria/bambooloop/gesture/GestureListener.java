package com.renreria.bambooloop.gesture;

/**
 * Interface for {@link GestureListener}s. {@link GestureListener}s listen to a
 * {@link GestureHandler} in order to perform an action when a gesture
 * has been detected and forwarded.
 *
 * Each {@link GestureHandler} type has its own listener sub-interface
 * (e.g. {@link BasicGestureListener} for the {@link BasicGestureHandler}).
 */
public interface GestureListener {

    /**
     * A simple BasicGestureListener implementers may apply.
     * The listener can be notified on the following callback methods or reimplement the ones they need:
     *
     * <ul>
     *     <li>{@link #onTouchStart(BasicGestureHandler)}</li>
     *     <li>{@link #onDrag(BasicGestureHandler)}</li>
     *     <li>{@link #onDragStart(BasicGestureHandler)}</li>
     *     <li>{@link #onDragEnd(BasicGestureHandler)}</li>
     *     <li>{@link #onLongPressStart(BasicGestureHandler)}</li>
     *     <li>{@link #onLongPressProgress(BasicGestureHandler)}</li>
     *     <li>{@link #onLongPressEnd(BasicGestureHandler)}</li>
     *     <li>{@link #onSingleTapUp(BasicGestureHandler)}</li>
     * </ul>
     */
    interface BasicGestureListener extends GestureListener {

        /**
         * This is the only callback here that returns nothing.
         */
        void onTouchStart(BasicGestureHandler basicGestureHandler);

        boolean onSingleTapUp(BasicGestureHandler basicGestureHandler);

        boolean onSingleTapConfirmed(BasicGestureHandler basicGestureHandler);

        boolean onDoubleTap(BasicGestureHandler basicGestureHandler);

        boolean onDrag(BasicGestureHandler basicGestureHandler);

        boolean onDragStart(BasicGestureHandler basicGestureHandler);

        boolean onDragEnd(BasicGestureHandler basicGestureHandler);

        boolean onLongPressStart(BasicGestureHandler basicGestureHandler);

        boolean onLongPressProgress(BasicGestureHandler basicGestureHandler);

        boolean onLongPressEnd(BasicGestureHandler basicGestureHandler);

    }

    /**
     * A simple PanGestureListener implementers may apply.
     * The listener can be notified on the following callback methods or reimplement the ones they need:
     *
     * <ul>
     *     <li>{@link #onPanStart(PanGestureHandler)}</li>
     *     <li>{@link #onPan(PanGestureHandler)}</li>
     *     <li>{@link #onPanEnd(PanGestureHandler)}</li>
     * </ul>
     */
    interface PanGestureListener extends GestureListener {

        boolean onPanStart(PanGestureHandler panGestureHandler);

        boolean onPan(PanGestureHandler panGestureHandler);

        boolean onPanEnd(PanGestureHandler panGestureHandler);
    }

    /**
     * A simple ScaleGestureListener implementers may apply.
     * The listener can be notified on the following callback methods or reimplement the ones they need:
     *
     * <ul>
     *     <li>{@link #onScaleInteractionEnd(ScaleGestureHandler)}</li>
     *     <li>{@link #onScaleStart(ScaleGestureHandler)}</li>
     *     <li>{@link #onSpread(ScaleGestureHandler)}</li>
     *     <li>{@link #onPinch(ScaleGestureHandler)}</li>
     *     <li>{@link #onScale(ScaleGestureHandler)}</li>
     *     <li>{@link #onScaleEnd(ScaleGestureHandler)}</li>
     * </ul>
     */
    interface ScaleGestureListener extends GestureListener {

        boolean onScaleInteractionEnd(ScaleGestureHandler scaleGestureHandler);

        boolean onScaleStart(ScaleGestureHandler scaleGestureHandler);

        boolean onSpread(ScaleGestureHandler scaleGestureHandler);

        boolean onPinch(ScaleGestureHandler scaleGestureHandler);

        boolean onScale(ScaleGestureHandler scaleGestureHandler);

        boolean onScaleEnd(ScaleGestureHandler scaleGestureHandler);
    }

    /**
     * A StylusGestureListener implementers may apply to handle stylus specific events.
     * The listener can be notified on the following callback methods or reimplement the ones they need:
     *
     * <ul>
     *     <li>{@link #onStylusTouchDown(StylusGestureHandler)}</li>
     *     <li>{@link #onTapAndClick(StylusGestureHandler)}</li>
     * </ul>
     */
    interface StylusGestureListener extends GestureListener {

        /**
         * The parameter name differs from the handler type, but the argument is the
         * StylusGestureHandler that detected the touch.
         */
        boolean onStylusTouchDown(StylusGestureHandler stylusTouchDownGestureHandler);

        boolean onTapAndClick(StylusGestureHandler stylusGestureHandler);

    }

    /**
     * MultiTouchDetector casts every listener in its snapshot to this type. Any other listener
     * registered with that handler throws a ClassCastException on the first multi-touch.
     */
    interface MultiTouchListener extends GestureListener {

        /**
         * Returning true stops the detector from notifying further listeners and marks the gesture
         * as GESTURE_PERFORMED. False lets the next listener try.
         */
        boolean onMultiTouchDetected(MultiTouchDetector detector);
    }

    /**
     * Listener type for TwoFingerDoubleTapGestureHandler. The name is used as it stands.
     */
    interface TwoFingerDoubleTapListener extends GestureListener {

        /**
         * The boolean result follows the same handled/not-handled pattern as the other listener
         * callbacks.
         */
        boolean onTwoFingerDoubleTap(TwoFingerDoubleTapGestureHandler doubleTapGestureHandler);

    }

    /**
     * Called on the active {@link GestureListener} when it is unregistered from its {@link GestureHandler}.
     * It is the responsability of the {@link GestureListener} to cancel the corresponding ongoing gesture.
     */
    void onGestureInterrupted();
}
