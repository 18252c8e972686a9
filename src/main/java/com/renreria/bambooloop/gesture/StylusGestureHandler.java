/*
 * Follows one stylus pointer from a TouchInteractionHandler, keeping its last position and whether
 * its primary button was pressed at any time during the interaction. At every interaction start,
 * listeners are offered onStylusTouchDown. When the tracked stylus lifts after a button press,
 * whether mid-interaction or at the end, they are offered onTapAndClick. Each offer goes to the
 * listeners in order until one returns true, and then sends an INSTANT PERFORMED or DISCARDED
 * event. A true return claims the input.
 */
package com.renreria.bambooloop.gesture;

import android.graphics.PointF;

import com.renreria.bambooloop.gesture.GestureListener.StylusGestureListener;

public class StylusGestureHandler extends GestureHandler {

	private static final String TAG = StylusGestureHandler.class
			.getSimpleName();
	private int stylusToolType;
	/**
	 * Sticky: once set, it stays true until the next interaction start.
	 */
	private boolean hasPressedStylusButton;
	private long interactionStartTime;

	/**
	 * -1 while no stylus pointer is tracked.
	 */
	private int stylusPointerId;
	private int currentX;
	private int currentY;

	public int getCurrentX() {
		return currentX;
	}

	public int getCurrentY() {
		return currentY;
	}

	public StylusGestureHandler(int index) {
		super(index);
	}

	public int getToolType() {
		return stylusToolType;
	}

	@Override
	public boolean onTouchInteractionStartImpl(
			TouchInteractionHandler handler) {
		stylusPointerId = -1;
		stylusToolType = handler.getStylusToolType();
		hasPressedStylusButton = false;
		interactionStartTime = handler.getLastEvent().getEventTime();

		int newPointerId = handler.getLastPointerDownId();
		// The stylus is tracked only when the pointer that just went down is the stylus.
		if (handler.getStylusPointerId() == newPointerId) {
			stylusPointerId = newPointerId;
			PointF pt = handler.getLastPointerDownLocation();
			currentX = (int) pt.x;
			currentY = (int) pt.y;
			hasPressedStylusButton = handler.isStylusPrimaryButtonPressed();
		}

		// onStylusTouchDown is offered even when no stylus pointer was found.
		if (handleStylusGesture()) {
			return true;
		}

		return hasPressedStylusButton;
	}

	@Override
	public StylusGestureListener getActiveListener() {
		return (StylusGestureListener) super.getActiveListener();
	}

	@Override
	public boolean onTouchInteractionImpl(TouchInteractionHandler handler) {
		int newPointerId = handler.getStylusPointerId();
		if (stylusPointerId != -1) {
			if (newPointerId == -1) {
				// The position is updated only when the lifted pointer is the tracked stylus;
				// otherwise the last known position remains.
				if (stylusPointerId == handler.getLastPointerUpId()) {
					PointF pt = handler.getLastPointerUpLocation();
					currentX = (int) pt.x;
					currentY = (int) pt.y;
				}
				if (hasPressedStylusButton) {
					if (handleGesture()) {
						return true;
					}
				}
				// pointer has been removed and there was no gesture
				stylusPointerId = -1;
			} else {
				// nothing has changed. look if something has happened with the
				// primary button
				PointF pt = handler
						.getCurrentPointerLocation(handler
								.findPointerIndex(stylusPointerId));
				currentX = (int) pt.x;
				currentY = (int) pt.y;
				// OR-ing keeps an earlier press even after the button is released.
				hasPressedStylusButton = hasPressedStylusButton
						| handler.isStylusPrimaryButtonPressed();
				return hasPressedStylusButton;
			}
		}

		// Also reached after the stylus lifted without a gesture; newPointerId is then -1, so
		// false is returned.
		if (newPointerId != -1) {// a stylus pointer has appeared
			stylusPointerId = newPointerId;
			PointF pt = handler
					.getCurrentPointerLocation(handler
							.findPointerIndex(stylusPointerId));
			currentX = (int) pt.x;
			currentY = (int) pt.y;
			hasPressedStylusButton = hasPressedStylusButton
					| handler.isStylusPrimaryButtonPressed();
			return hasPressedStylusButton;
		}
		return false;
	}

	@Override
	public boolean onTouchInteractionEndImpl(TouchInteractionHandler handler) {
		// Acts only if a stylus is still tracked and it was the last pointer lifted.
		if (stylusPointerId != -1) {
			if (stylusPointerId == handler.getLastPointerUpId()) {
				PointF pt = handler.getLastPointerUpLocation();
				currentX = (int) pt.x;
				currentY = (int) pt.y;
				if (hasPressedStylusButton) {
					if (handleGesture()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public void onGestureEvent(GestureType type, int gesureid,
			long starttime, boolean isconsumed) {
	}

	private boolean handleGesture() {
		boolean performed = false;
		// The first listener that returns true ends the loop. The event is dispatched with
		// GESTURE_PERFORMED if it was performed and GESTURE_DISCARDED otherwise.
		for (GestureListener listener : getGestureListeners()) {
			performed = ((StylusGestureListener) listener)
					.onTapAndClick(this);
			if (performed) {
				break;
			}
		}
		int action = (performed ? GESTURE_PERFORMED : GESTURE_DISCARDED);
		dispatchGestureEvent(GestureType.INSTANT, action, interactionStartTime);
		return performed;
	}

	/**
	 * Returns true when a listener took the touch down, which makes the interaction start claim
	 * the input.
	 */
	private boolean handleStylusGesture() {
		boolean performed = false;
		for (GestureListener listener : getGestureListeners()) {
			performed = ((StylusGestureListener) listener)
					.onStylusTouchDown(this);
			if (performed) {
				break;
			}
		}
		int action = (performed ? GESTURE_PERFORMED : GESTURE_DISCARDED);
		dispatchGestureEvent(GestureType.INSTANT, action, interactionStartTime);
		return performed;
	}
}
