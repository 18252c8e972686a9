/*
 * Turns the pointer stream of a TouchInteractionHandler into ScaleGestureListener callbacks.
 * onTouchInteractionStartImpl must run first: it records the first pointer and the start time, and
 * sets the density-scaled thresholds and the static border rect. onTouchInteractionImpl then waits
 * for a second pointer and, on each event, compares the two pointers against their start positions
 * via updateMetrics and hasPerformedPinchOrSpread. Once the movement counts, the listeners are
 * offered onScaleStart in order, and the first to accept receives onScale until a pointer lifts.
 * endGesture then reports a quick change as a pinch or spread, or a slow one as a scale end.
 * DETECTED, CONSUMED, DISCARDED and PERFORMED events go out through dispatchGestureEvent, and
 * other consumed gestures pause this handler.
 */
package com.renreria.bambooloop.gesture;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.renreria.bambooloop.gesture.GestureListener.ScaleGestureListener;

/**
 * This class handles raw input to generate pinch and spread events.
 * 
 */
public class ScaleGestureHandler extends GestureHandler {

	private static final String TAG = ScaleGestureHandler.class.getSimpleName();
	private static final boolean DEBUG = false;
	/**
	 * Milliseconds from scale capture to finger lift; below this endGesture reports a pinch or
	 * spread, and at or above it endGesture calls onScaleEnd.
	 */
	private static final int PINCH_OR_SPREAD_GESTURE_TIMEOUT = 800;
	/**
	 * If no scale has been captured this many milliseconds after the interaction started, handling
	 * pauses for the rest of the interaction.
	 */
	private static final int SECOND_POINTER_DETECTION_TIMEOUT = 300;
	/**
	 * Event time of the interaction's first event, passed with every dispatchGestureEvent call.
	 */
	private long interactionStartTime;

	/**
	 * Result of the last endGesture; when true, onTouchInteractionEndImpl skips the
	 * onScaleInteractionEnd round.
	 */
	private boolean mHasPinchedOrSpread = false;
	private float mFocusX;
	private float mFocusY;
	private float mCurrFingerDiffX;
	private float mCurrFingerDiffY;
	private float mPrevFingerDiffX;
	private float mPrevFingerDiffY;
	private float mCurrLen;
	private float mPrevLen;
	/**
	 * Span when both pointers were first measured; 0 means not yet set, and reset() returns it to
	 * 0.
	 */
	private float mStartLen;
	private long mScaleStartTime;
	private boolean mGestureInProgress;
	/**
	 * Set once a listener accepts onScaleStart; it stops DETECTED/CONSUMED from being sent twice
	 * and disables the second-pointer timeout.
	 */
	private boolean mHasCapturedGesture;
	private int mActivePointer0;
	private int mActivePointer1;
	/**
	 * Integer bounding box of the two current pointer positions, rebuilt by updateMetrics.
	 */
	private Rect mScaleRect = new Rect();

	private float mPointer0StartX;
	private float mPointer0StartY;
	private float mPointer0DeltaX;
	private float mPointer0DeltaY;
	private float mPointer1StartX;
	private float mPointer1StartY;
	private float mPointer1DeltaX;
	private float mPointer1DeltaY;
	/**
	 * Static and so shared by all instances; recomputed from display density at every interaction
	 * start.
	 */
	private static int mPinchOrSpreadThreshold;
	private static final int PINCH_OR_SPREAD_THRESHOLD = 40; // DP
	private static final int BORDER_SLOP = 12; // DP
	private static int scaledHalfBorderSlop;
	/**
	 * Shared HollowRect used by isInBorderSlop; it starts as the whole display and is then
	 * narrowed around the pointers.
	 */
	private static HollowRect borderSlopRect;
	/**
	 * While true, onTouchInteractionImpl ignores all input; it is cleared only at interaction
	 * start, at interaction end, or when both pointers are up while not paused.
	 */
	private boolean mGestureHandlingPaused;

	public ScaleGestureHandler(int index) {
		super(index);
	}

	/**
	 * Clears only the measured values; pointer ids and the progress flags are left as they are.
	 */
	private void reset() {
		mFocusX = 0;
		mFocusY = 0;
		mPrevFingerDiffX = 0;
		mPrevFingerDiffY = 0;
		mCurrFingerDiffX = 0;
		mCurrFingerDiffY = 0;
		mCurrLen = 0;
		mPrevLen = 0;
		mStartLen = 0;
		mScaleRect.set(0, 0, 0, 0);
	}

	@Override
	public boolean onTouchInteractionStartImpl(
			TouchInteractionHandler handler) {
		// Pointer 1 stays -1 until a second pointer shows up in onTouchInteractionImpl.
		mActivePointer0 = -1;
		mActivePointer1 = -1;
		reset();
		mGestureHandlingPaused = false;
		mActivePointer0 = handler.getActivePointerIds()[0];
		PointF startPt = handler.getCurrentPointerLocation(0);
		mPointer0StartX = startPt.x;
		mPointer0StartY = startPt.y;
		mScaleStartTime = handler.getLastEvent().getEventTime();

		// this needs to be done here, rather than in a static block,
		// as the information is needed about the window size
		DisplayMetrics metrics = handler.getContext().getResources()
				.getDisplayMetrics();
		// Example with density 2: threshold = (int)(2*1.5*40+0.5) = 120 px, border slop =
		// (int)(2*1.5*12+0.5) = 36 px, and the half slop below is 18.
		mPinchOrSpreadThreshold = (int) (metrics.density * 1.5f * PINCH_OR_SPREAD_THRESHOLD + .5f);
		int borderSlop = (int) (metrics.density * 1.5f * BORDER_SLOP + .5f);

		if (borderSlopRect == null) {
			borderSlopRect = new HollowRect(borderSlop);
		} else {
			borderSlopRect.setSize(borderSlop);
		}
		scaledHalfBorderSlop = borderSlop / 2;
		// At first the corner squares of the whole display count as border slop.
		borderSlopRect.set(0, 0, metrics.widthPixels, metrics.heightPixels);

		interactionStartTime = handler.getLastEvent().getEventTime();
		// Never claims input at start; claiming happens only once a scale is accepted.
		return false;
	}

	/**
	 * Returns the first active id that differs from excludePointerId, or -1 when there is none.
	 */
	private int findNewActivePointerId(TouchInteractionHandler handler,
			int excludePointerId) {
		int[] pointers = handler.getActivePointerIds();
		for (int i = 0; i < pointers.length; i++) {
			if (pointers[i] != excludePointerId) {
				return pointers[i];
			}
		}
		return -1;
	}

	// resets the start positions of both pointers to their current locations
	private void adjustStartPositions(TouchInteractionHandler handler) {
		PointF pt = handler.getCurrentPointerLocation(handler
				.findPointerIndex(mActivePointer0));
		mPointer0StartX = pt.x;
		mPointer0StartY = pt.y;

		pt = handler.getCurrentPointerLocation(handler
				.findPointerIndex(mActivePointer1));
		mPointer1StartX = pt.x;
		mPointer1StartY = pt.y;
	}

	@Override
	public ScaleGestureListener getActiveListener() {
		return (ScaleGestureListener) super.getActiveListener();
	}

	@Override
	public boolean onTouchInteractionImpl(TouchInteractionHandler handler) {
		if (mGestureHandlingPaused) {
			return false;
		}

		int pCount = handler.getPointerCount();
		boolean p0Down = handler.pointerIsActive(mActivePointer0);
		boolean p1Down = handler.pointerIsActive(mActivePointer1);
		boolean handled = false;
		if (!mGestureInProgress) {
			final long now = handler.getLastEvent().getEventTime();
			// This timeout check comes before the pointer-count check, so a second finger that
			// lands more than 300 ms late never starts a scale.
			if (!mHasCapturedGesture
					&& (now - interactionStartTime) > SECOND_POINTER_DETECTION_TIMEOUT) {
				mGestureHandlingPaused = true;
				return false;
			}
			if (pCount == 2) {

				// The second pointer is adopted only once, and only while pointer 0 is still down;
				// rebasing both starts here keeps earlier single-finger motion out of the deltas.
				if (mActivePointer1 == -1 && p0Down) {
					mActivePointer1 = findNewActivePointerId(handler,
							mActivePointer0);
					adjustStartPositions(handler);
				}

				if (p0Down && p1Down) {

					// start scale event
					updateMetrics(handler);
					// The first measurement with both pointers down fixes the start span from the
					// previous span.
					if (mStartLen == 0) {
						mStartLen = mPrevLen;
					}

					if (hasPerformedPinchOrSpread(handler)) {
						if (!mHasCapturedGesture) {
							dispatchGestureEvent(GestureType.CONTINUOUS, GESTURE_DETECTED,
									interactionStartTime);
						}
						// capture this input sequence and avoid sharing
						// it in other gestures
						for (GestureListener listener : getGestureListeners()) {
							mGestureInProgress = ((ScaleGestureListener) listener)
									.onScaleStart(this);
							if (mGestureInProgress) {
								if (!mHasCapturedGesture) {
									dispatchGestureEvent(
											GestureType.CONTINUOUS, GESTURE_CONSUMED,
											interactionStartTime);
								}

								mScaleStartTime = handler.getLastEvent()
										.getEventTime();
								setActiveListener(listener);
								mHasCapturedGesture = true;
								return true;
							}
						}
						dispatchGestureEvent(GestureType.CONTINUOUS, GESTURE_DISCARDED,
								interactionStartTime);
					} else {
						// ScaleGesture not started - add some slop around
						// the scale rect at the display borders
						borderSlopRect.set(
								Math.max(0, mScaleRect.left
										- scaledHalfBorderSlop),
								Math.max(0, mScaleRect.top
										- scaledHalfBorderSlop),
								mScaleRect.right + scaledHalfBorderSlop,
								mScaleRect.bottom + scaledHalfBorderSlop);
					}
				}
			}
			// Both tracked pointers are gone without a captured scale: the active listener, if
			// any, gets onScaleInteractionEnd and tracking restarts from no pointers.
			if (!p0Down && !p1Down) {
				if (getActiveListener() != null) {
					// cancel scale event
					getActiveListener().onScaleInteractionEnd(this);
				}
				mActivePointer0 = -1;
				mActivePointer1 = -1;
				mGestureHandlingPaused = false;
			}
		} else {
			// During a scale, each event with both pointers down updates metrics and calls
			// onScale. When either pointer lifts, the span from the remaining pointer to the
			// lifted one decides the ending.
			if (p0Down && p1Down) {

				updateMetrics(handler);
				if (getActiveListener() != null) {
					getActiveListener().onScale(this);
				}
			} else {
				updatePointerSpan(handler);
				// Measured from mScaleStartTime, which was reset to the capture time when the
				// listener accepted.
				int duration = (int) (handler.getLastEvent().getEventTime() - mScaleStartTime);
				mHasPinchedOrSpread = endGesture(duration);
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * Classifies by comparing the final span with the start span. Example: start 300 and current
	 * 420 within 500 ms is a spread; the same spans after 900 ms call onScaleEnd instead; equal
	 * spans consume nothing.
	 */
	private boolean endGesture(int duration) {
		// end scale event
		boolean isPinchOrSpreadConsumed = false;
		if (duration < PINCH_OR_SPREAD_GESTURE_TIMEOUT) {
			int type = 0; // 0 = scale, -1 = spread, 1 = pinch
			if (mCurrLen > mStartLen) {
				type = -1;
				if (getActiveListener() != null) {
					isPinchOrSpreadConsumed = getActiveListener().onSpread(
							this);
				}
			} else if (mCurrLen < mStartLen) {
				type = 1;
				if (getActiveListener() != null) {
					isPinchOrSpreadConsumed = getActiveListener().onPinch(
							this);
				}
			}
			// With no active listener, the spread or pinch is offered to every listener in order
			// until one returns true.
			if (getActiveListener() == null) {
				for (GestureListener listener : getGestureListeners()) {
					if ((type == -1 && ((ScaleGestureListener) listener)
							.onSpread(this))
							|| (type == 1 && ((ScaleGestureListener) listener)
									.onPinch(this))) {
						isPinchOrSpreadConsumed = true;
						break;
					} else {
						isPinchOrSpreadConsumed = false;
					}
				}
			}
			// PERFORMED is sent only when some listener consumed the pinch or spread.
			if (isPinchOrSpreadConsumed) {
				dispatchGestureEvent(GestureType.INSTANT, GESTURE_PERFORMED,
						interactionStartTime);
			}
		} else {
			if (getActiveListener() != null) {
				getActiveListener().onScaleEnd(this);
			}
		}
		// Zeroes mStartLen, so any later scale in the same interaction measures a fresh start
		// span.
		reset();
		mGestureInProgress = false;

		return isPinchOrSpreadConsumed;
	}

	/**
	 * When a gesture is reported consumed as INSTANT PERFORMED or CONTINUOUS CONSUMED, an
	 * in-progress scale is ended with onScaleInteractionEnd, and handling pauses until the
	 * interaction ends.
	 */
	@Override
	public void onGestureEvent(GestureType type, int gestureId,
			long gestureStartTime, boolean isConsumed) {
		if (isConsumed) {
			if ((type == GestureType.INSTANT && gestureId == GESTURE_PERFORMED)
					|| (type == GestureType.CONTINUOUS && gestureId == GESTURE_CONSUMED)) {
				if (mGestureInProgress) {
					if (getActiveListener() != null) {
						getActiveListener().onScaleInteractionEnd(this);
					}
					reset();
					mGestureInProgress = false;
					mHasCapturedGesture = false;
				}

				mGestureHandlingPaused = true;
			}
		}
	}

	/**
	 * Returns false and rebases the starts while both pointers are in the border slop. Otherwise
	 * the span must change by more than the threshold, with the pointers moving in opposite
	 * directions on x or on y, or with a zero delta product on both axes. Example: threshold 120,
	 * start 300, current 450, x deltas -20 and +30 give a negative product, so the result is true.
	 */
	private boolean hasPerformedPinchOrSpread(TouchInteractionHandler handler) {
		boolean hasPerformed = false;
		int p0Index = handler.findPointerIndex(mActivePointer0);
		int p1Index = handler.findPointerIndex(mActivePointer1);
		PointF currPointer0 = handler.getCurrentPointerLocation(p0Index);
		PointF currPointer1 = handler.getCurrentPointerLocation(p1Index);

		if (isInBorderSlop(currPointer0) && isInBorderSlop(currPointer1)) {
			adjustStartPositions(handler);
		} else {
			final float p0DeltaX = currPointer0.x - mPointer0StartX;
			final float p0DeltaY = currPointer0.y - mPointer0StartY;
			final float p1DeltaX = currPointer1.x - mPointer1StartX;
			final float p1DeltaY = currPointer1.y - mPointer1StartY;

			if ((p0DeltaX * p1DeltaX < 0)
					&& (Math.abs(mStartLen - mCurrLen) > mPinchOrSpreadThreshold)) {
				hasPerformed = true;
			} else if ((p0DeltaY * p1DeltaY < 0)
					&& (Math.abs(mStartLen - mCurrLen) > mPinchOrSpreadThreshold)) {
				hasPerformed = true;
			} else if (p0DeltaX * p1DeltaX == 0 && p0DeltaY * p1DeltaY == 0
					&& (Math.abs(mCurrLen - mStartLen) > mPinchOrSpreadThreshold)) {
				hasPerformed = true;
			}
		}
		return hasPerformed;
	}

	private boolean isInBorderSlop(PointF point) {
		return borderSlopRect.contains(point.x, point.y);
	}

	/**
	 * Ends any scale still running and sends DISCARDED if nothing consumed it. If a scale was
	 * captured but no pinch or spread was consumed, onScaleInteractionEnd goes to the active
	 * listener, or else to each listener until one returns true. All flags and the active listener
	 * are cleared afterwards.
	 */
	@Override
	public boolean onTouchInteractionEndImpl(TouchInteractionHandler handler) {
		boolean isInteractionConsumed = false;
		if (mGestureInProgress) {
			int duration = (int) (handler.getLastEvent().getEventTime() - mScaleStartTime);

			isInteractionConsumed = mHasPinchedOrSpread = endGesture(duration);
			if (!isInteractionConsumed) {
				dispatchGestureEvent(GestureType.INSTANT, GESTURE_DISCARDED,
						interactionStartTime);
			}
		}
		if (!mHasPinchedOrSpread) {
			if (mHasCapturedGesture) {
				if (getActiveListener() == null) {
					for (GestureListener listener : getGestureListeners()) {
						isInteractionConsumed |= ((ScaleGestureListener) listener)
								.onScaleInteractionEnd(this);
						if (isInteractionConsumed) {
							break;
						}
					}
				} else {

					isInteractionConsumed = getActiveListener()
							.onScaleInteractionEnd(this);
				}
			}
		}
		mHasCapturedGesture = false;
		mGestureInProgress = false;
		mGestureHandlingPaused = false;
		mHasPinchedOrSpread = false;
		setActiveListener(null);
		return isInteractionConsumed;
	}

	/**
	 * Losing the active listener abandons the current scale and pauses handling until the next
	 * interaction.
	 */
	@Override
	public void onActiveListenerUnregistered(GestureListener listener) {
		super.onActiveListenerUnregistered(listener);
		mGestureHandlingPaused = true;
		mHasCapturedGesture = false;
		mGestureInProgress = false;
		mHasPinchedOrSpread = false;
	}

	/**
	 * Span from the pointer still down (pointer 0 if active, otherwise pointer 1) to where the
	 * last pointer lifted; the old span becomes the previous one.
	 */
	private void updatePointerSpan(TouchInteractionHandler handler) {

		PointF currentPointer = handler
				.getCurrentPointerLocation(handler.pointerIsActive(mActivePointer0) ? handler
						.findPointerIndex(mActivePointer0) : handler
						.findPointerIndex(mActivePointer1));
		PointF endPoint = handler.getLastPointerUpLocation();
		final float dx = currentPointer.x - endPoint.x;
		final float dy = currentPointer.y - endPoint.y;

		mPrevLen = mCurrLen;
		mCurrLen = (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Both active ids must map to current pointer indices; fills focus, spans, per-pointer
	 * movement since the previous event, and the bounding box.
	 */
	private void updateMetrics(TouchInteractionHandler handler) {

		final int p0Index = handler.findPointerIndex(mActivePointer0);
		final int p1Index = handler.findPointerIndex(mActivePointer1);
		mFocusX = handler.getFocusX(p0Index, p1Index);
		mFocusY = handler.getFocusY(p0Index, p1Index);
		mPrevFingerDiffX = handler.getPreviousPointerSpanX(p0Index, p1Index);
		mPrevFingerDiffY = handler.getPreviousPointerSpanY(p0Index, p1Index);
		mCurrFingerDiffX = handler.getCurrentPointerSpanX(p0Index, p1Index);
		mCurrFingerDiffY = handler.getCurrentPointerSpanY(p0Index, p1Index);
		mCurrLen = handler.getCurrentPointerSpan(p0Index, p1Index);
		mPrevLen = handler.getPreviousPointerSpan(p0Index, p1Index);

		float deltaX;
		float deltaY;
		final PointF pointer0CurrPt = handler
				.getCurrentPointerLocation(p0Index);
		final PointF pointer1CurrPt = handler
				.getCurrentPointerLocation(p1Index);

		final PointF pointer0PrevPt = handler
				.getPreviousPointerLocation(p0Index);
		final PointF pointer1PrevPt = handler
				.getPreviousPointerLocation(p1Index);

		deltaX = pointer0CurrPt.x - pointer0PrevPt.x;
		deltaY = pointer0CurrPt.y - pointer0PrevPt.y;
		mPointer0DeltaX = deltaX;
		mPointer0DeltaY = deltaY;
		deltaX = pointer1CurrPt.x - pointer1PrevPt.x;
		deltaY = pointer1CurrPt.y - pointer1PrevPt.y;
		mPointer1DeltaX = deltaX;
		mPointer1DeltaY = deltaY;

		// Coordinates are truncated to int for the bounding box.
		int left = pointer0CurrPt.x < pointer1CurrPt.x ? (int) pointer0CurrPt.x
				: (int) pointer1CurrPt.x;
		int right = pointer0CurrPt.x < pointer1CurrPt.x ? (int) pointer1CurrPt.x
				: (int) pointer0CurrPt.x;
		int top = pointer0CurrPt.y < pointer1CurrPt.y ? (int) pointer0CurrPt.y
				: (int) pointer1CurrPt.y;
		int bottom = pointer0CurrPt.y < pointer1CurrPt.y ? (int) pointer1CurrPt.y
				: (int) pointer0CurrPt.y;
		mScaleRect.set(left, top, right, bottom);
	}

	public float getFocusX() {

		return mFocusX;
	}

	public float getFocusY() {
		return mFocusY;
	}

	public float getCurrentSpan() {
		return mCurrLen;
	}

	public float getCurrentSpanX() {
		return mCurrFingerDiffX;
	}

	public float getCurrentSpanY() {
		return mCurrFingerDiffY;
	}

	public float getPreviousSpan() {
		return mPrevLen;
	}

	public float getPreviousSpanX() {
		return mPrevFingerDiffX;
	}

	public float getPreviousSpanY() {
		return mPrevFingerDiffY;
	}

	public void getScaleRect(Rect rect) {
		rect.set(mScaleRect);
	}

	/**
	 * Compares with the previous event's span, not the start span; equal spans count as a spread.
	 */
	public boolean isPinch() {
		return getCurrentSpan() < getPreviousSpan();
	}

	public boolean isSpread() {
		return !isPinch();
	}
}
