/*
 * No-op BasicGestureListener whose boolean callbacks all return false, so subclasses override only
 * the gestures they need. A false answer makes BasicGestureHandler ask the next listener or report
 * the gesture as discarded.
 */
package com.renreria.bambooloop.gesture;

public class BasicGestureListenerAdapter implements GestureListener.BasicGestureListener {

    @Override
    public boolean onSingleTapUp(BasicGestureHandler h) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(BasicGestureHandler h) {
        return false;
    }

    @Override
    public boolean onDoubleTap(BasicGestureHandler h) {
        return false;
    }

    @Override
    public boolean onLongPressStart(BasicGestureHandler h) {
        return false;
    }

    @Override
    public boolean onLongPressProgress(BasicGestureHandler h) {
        return false;
    }

    @Override
    public boolean onLongPressEnd(BasicGestureHandler h) {
        return false;
    }

    /**
     * Returning false means the handler asks again on each later move outside the slop.
     */
    @Override
    public boolean onDragStart(BasicGestureHandler h) {
        return false;
    }

    @Override
    public boolean onDrag(BasicGestureHandler h) {
        return false;
    }

    @Override
    public boolean onDragEnd(BasicGestureHandler h) {
        return false;
    }

    @Override
    public void onGestureInterrupted() {
    }

    @Override
    public void onTouchStart(BasicGestureHandler h) {
    }
}
