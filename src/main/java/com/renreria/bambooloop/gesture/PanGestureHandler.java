/*
 * Recognizes a two-finger pan within one touch interaction and streams it to a single accepted
 * listener. The start hook resets state, remembers the first pointer and scales the thresholds by
 * screen density. Each later event goes to onTouchInteractionImpl, which waits for exactly two
 * pointers, measures them in updateMetrics and tests their movement in hasPerformedPan. Listeners
 * are offered onPanStart in order; the one that accepts gets onPan on each event and onPanEnd when
 * the fingers lift, the interaction ends or another locally handled gesture fires. A paused flag
 * blocks detection for the rest of an interaction once the chance has passed.
 */
package com.renreria.bambooloop.gesture;

import android.graphics.PointF;

import com.renreria.bambooloop.gesture.GestureListener.PanGestureListener;

public class PanGestureHandler extends GestureHandler {
    
    private static final String TAG = PanGestureHandler.class.getSimpleName();
    
    private static final boolean DEBUG = false;
    
    /**
     * Base pixel distance for the spread threshold; at each interaction start it is scaled by
     * density times 1.5.
     */
    private static final int PAN_THRESHOLD = 8;
    
    /**
     * Static, so shared by every instance and rewritten by whichever handler last saw an
     * interaction start; density 2.0 gives (int)(2*1.5*8+0.5) = 24 pixels.
     */
    private static int mFingerSpreadThreshold;
    /**
     * Largest two-finger span that can still start a pan; density 2.0 gives (int)(2*1.5*200+0.5) =
     * 600 pixels.
     */
    private static int mMaxFingerSpan;
    private static final int MAX_FINGER_SPAN = 200;
    /**
     * Window, in event-time units and counted from interactionStartTime, within which a pan must
     * be detected; after it detection is paused.
     */
    private static final int SECOND_POINTER_DETECTION_TIMEOUT = 300;
    
    /**
     * Pointer ids of the two tracked fingers, or -1 when unassigned; they are turned into event
     * indices through findPointerIndex on each use.
     */
    private int mActivePointer0;
    private int mActivePointer1;
    
    /**
     * Midpoint of the tracked pair when the pair was assigned; the travelled distances are
     * measured from it.
     */
    private float mStartFocusX;
    private float mStartFocusY;
    private float mFocusX;
    private float mFocusY;
    /**
     * Accumulated jumps between the two-finger midpoint and the lone remaining finger, added to
     * mFocusX/Y so the reported focus does not jump when one finger lifts or returns.
     */
    private float mFocusOffsetX;
    private float mFocusOffsetY;
    private float mCurrFingerDiffX;
    private float mCurrFingerDiffY;
    private float mPrevFingerDiffX;
    private float mPrevFingerDiffY;
    private float mPrevLen;
    private float mCurrLen;
    /**
     * -1 after reset; filled with the first measured span, and refilled while it is still 0.
     */
    private float mStartLen;
    private float mPointer0DeltaX;
    private float mPointer0DeltaY;
    private float mPointer1DeltaX;
    private float mPointer1DeltaY;
    
    private boolean mGestureInProgress;
    /**
     * Once set, onTouchInteractionImpl ignores events; only reset() clears it.
     */
    private boolean mGestureHandlingPaused;
    private boolean mSinglePointerMode;
    
    private long interactionStartTime;
    /**
     * Event time at which listeners were first offered the pan.
     */
    private long mPanStartTime;
    
    public float getStartFocusX() {
        return mStartFocusX;
    }
    
    public float getStartFocusY() {
        return mStartFocusY;
    }
    
    public PanGestureHandler(int priority) {
        super(priority);
    }
    
    private void reset() {
        mActivePointer0 = -1;
        mActivePointer1 = -1;
        mGestureInProgress = false;
        mGestureHandlingPaused = false;
        mSinglePointerMode = false;
        mFocusX = 0.f;
        mFocusY = 0.f;
        mPrevFingerDiffX = 0.f;
        mPrevFingerDiffY = 0.f;
        mCurrFingerDiffX = 0.f;
        mCurrFingerDiffY = 0.f;
        mCurrLen = 0.f;
        mPrevLen = 0.f;
        mStartLen = -1.f;
        mFocusOffsetX = 0;
        mFocusOffsetY = 0;
    }
    
    @Override
    public boolean onTouchInteractionStartImpl(TouchInteractionHandler interactionHandler) {
        reset();
        // The first active pointer becomes pointer 0; pointer 1 stays -1 until a second finger
        // arrives.
        mActivePointer0 = interactionHandler.getActivePointerIds()[0];
        
        final float density = interactionHandler.getContext().getResources().getDisplayMetrics().density;
        mFingerSpreadThreshold = (int) (density * 1.5f * PAN_THRESHOLD + 0.5f);
        mMaxFingerSpan = (int) (density * 1.5f * MAX_FINGER_SPAN + 0.5f);
        interactionStartTime = interactionHandler.getLastEvent().getEventTime();
        
        // Returns false, so the handler does not claim the interaction at its start.
        return false;
    }
    
    /**
     * Returns the first active id different from pointerIdToExclude, or -1 if there is none; ids
     * [3, 5] with 3 excluded give 5.
     */
    private int findNewActivePointerId(TouchInteractionHandler interactionHandler, int pointerIdToExclude) {
        int pointerId = -1;
        int[] activePointerIds = interactionHandler.getActivePointerIds();
        for (int i = 0; i < activePointerIds.length; i++) {
            if (activePointerIds[i] != pointerIdToExclude) {
                pointerId = activePointerIds[i];
                break;
            }
        }
        return pointerId;
    }
    
    /**
     * Moves the start focus to the current midpoint of the tracked pair, so travel is counted from
     * when both fingers are known.
     */
    private void adjustStartPositions(TouchInteractionHandler interactionHandler) {
        int idx0 = interactionHandler.findPointerIndex(mActivePointer0);
        int idx1 = interactionHandler.findPointerIndex(mActivePointer1);
        mStartFocusX = interactionHandler.getFocusX(idx0, idx1);
        mStartFocusY = interactionHandler.getFocusY(idx0, idx1);
    }
    
    @Override
    public PanGestureListener getActiveListener() {
        return (PanGestureListener) super.getActiveListener();
    }
    
    @Override
    public boolean onTouchInteractionImpl(TouchInteractionHandler interactionHandler) {
        if (mGestureHandlingPaused) {
            return false;
        }
        final int pointerCount = interactionHandler.getPointerCount();
        boolean isPointer0Active = interactionHandler.pointerIsActive(mActivePointer0);
        boolean isPointer1Active = interactionHandler.pointerIsActive(mActivePointer1);
        if (!mGestureInProgress) {
            // Checked before the pointer count, so once the window has passed or a third finger is
            // down, the handler stops trying until the next interaction.
            if ((interactionHandler.getLastEvent().getEventTime() - interactionStartTime > SECOND_POINTER_DETECTION_TIMEOUT)
                    || pointerCount > 2) {
                mGestureHandlingPaused = true;
                return false;
            }
            if (pointerCount != 2) {
                return false;
            }
            // Reassigns whichever tracked ids are no longer down; on the first two-finger event
            // pointer 1 is still -1, so the last branch picks the other finger. Any reassignment
            // moves the start focus.
            if (!isPointer0Active && !isPointer1Active) {
                mActivePointer0 = findNewActivePointerId(interactionHandler, -1);
                mActivePointer1 = findNewActivePointerId(interactionHandler, mActivePointer0);
                adjustStartPositions(interactionHandler);
            } else if (!isPointer0Active) {
                mActivePointer0 = findNewActivePointerId(interactionHandler, mActivePointer1);
                adjustStartPositions(interactionHandler);
            } else if (!isPointer1Active) {
                mActivePointer1 = findNewActivePointerId(interactionHandler, mActivePointer0);
                adjustStartPositions(interactionHandler);
            }
            updateMetrics(interactionHandler);
            if (mStartLen == -1 || mStartLen == 0) {
                mStartLen = mCurrLen;
            }
            // Without a pan this returns false, and the test repeats on the next event inside the
            // window.
            if (hasPerformedPan()) {
                dispatchGestureEvent(GestureType.CONTINUOUS, GESTURE_DETECTED, interactionStartTime);
                mPanStartTime = interactionHandler.getLastEvent().getEventTime();
                // The first listener whose onPanStart returns true becomes the active listener.
                // GESTURE_CONSUMED is dispatched on acceptance; GESTURE_DISCARDED is dispatched if
                // no listener accepts.
                for (GestureListener listener : getGestureListeners()) {
                    mGestureInProgress = ((PanGestureListener) listener).onPanStart(this);
                    if (mGestureInProgress) {
                        dispatchGestureEvent(GestureType.CONTINUOUS, GESTURE_CONSUMED, interactionStartTime);
                        setActiveListener(listener);
                        return true;
                    }
                }
                // With no acceptor, mGestureInProgress stays false, so detection can run again on
                // later events.
                dispatchGestureEvent(GestureType.CONTINUOUS, GESTURE_DISCARDED, interactionStartTime);
            }
        } else {
            // While at least one tracked finger remains, metrics update, in single-pointer mode if
            // one lifted, and the listener gets onPan; once both are gone the pan ends. Every
            // event of a running pan is claimed by returning true.
            if (isPointer0Active || isPointer1Active) {
                updateMetrics(interactionHandler);
                if (getActiveListener() != null) {
                    getActiveListener().onPan(this);
                }
            } else {
                if (getActiveListener() != null) {
                    getActiveListener().onPanEnd(this);
                }
                reset();
            }
            return true;
        }
        return false;
    }
    
    @Override
    public void onGestureEvent(GestureType type, int phase, long timeStamp, boolean wasHandledLocally) {
        // A locally handled INSTANT GESTURE_PERFORMED or CONTINUOUS GESTURE_CONSUMED ends any
        // running pan. It also pauses this handler for the rest of the interaction.
        if (wasHandledLocally
                && ((type == GestureType.INSTANT && phase == GESTURE_PERFORMED) 
                        || (type == GestureType.CONTINUOUS && phase == GESTURE_CONSUMED))) {
            // The pause is set even when no pan was running; reset() leaves the active listener
            // untouched.
            if (mGestureInProgress) {
                if (getActiveListener() != null) {
                    getActiveListener().onPanEnd(this);
                }
                reset();
            }
            mGestureHandlingPaused = true;
        }
    }
    
    /**
     * Drops all pan state without calling onPanEnd, then pauses until the next interaction start.
     */
    @Override
    public void onActiveListenerUnregistered(GestureListener listener) {
        super.onActiveListenerUnregistered(listener);
        reset();
        mGestureHandlingPaused = true;
    }
    
    // A pan: both fingers move the same way along one axis while their spread on the other axis stays nearly constant.
    private boolean hasPerformedPan() {
        if (mCurrLen > mMaxFingerSpan) {
            return false;
        }
        // X deltas of 5 and 3 give a product of 15 > 0, and a Y span change from 30 to 35 stays
        // under a 24-pixel threshold, so a pan is detected; opposite signs or a zero delta never
        // qualify.
        boolean panDetected = (mPointer0DeltaX * mPointer1DeltaX > 0)
                && (Math.abs(mCurrFingerDiffY - mPrevFingerDiffY) < mFingerSpreadThreshold);
        if (!panDetected) {
            panDetected = (mPointer0DeltaY * mPointer1DeltaY > 0)
                    && (Math.abs(mCurrFingerDiffX - mPrevFingerDiffX) < mFingerSpreadThreshold);
        }
        return panDetected;
    }
    
    /**
     * Returns true only when a running pan was ended here, and then also clears the active
     * listener.
     */
    @Override
    public boolean onTouchInteractionEndImpl(TouchInteractionHandler interactionHandler) {
        if (mGestureInProgress) {
            if (getActiveListener() != null) {
                getActiveListener().onPanEnd(this);
            }
            reset();
            setActiveListener(null);
            return true;
        }
        return false;
    }
    
    private void updateMetrics(TouchInteractionHandler interactionHandler) {
        int idx0 = interactionHandler.findPointerIndex(mActivePointer0);
        int idx1 = interactionHandler.findPointerIndex(mActivePointer1);
        
        // Single-pointer mode applies when exactly one tracked id has no index; Math.max picks the
        // index that is present.
        int activePointerIdx = -1;
        if (idx0 == -1 || idx1 == -1) {
            activePointerIdx = Math.max(idx1, idx0);
        }
        
        if (activePointerIdx != -1) {
            mSinglePointerMode = true;
            
            PointF pointerPosition = interactionHandler.getCurrentPointerLocation(activePointerIdx);
            
            // The spans are zeroed below in single-pointer mode, so a nonzero span means the last
            // update measured two fingers; only then is the jump folded in. With the midpoint at x
            // 100 and the remaining finger at 60, the offset grows by 40 and getFocusX still
            // returns 100.
            if (mCurrFingerDiffX != 0)
                mFocusOffsetX += mFocusX - pointerPosition.x;
            if (mCurrFingerDiffY != 0)
                mFocusOffsetY += mFocusY - pointerPosition.y;
            
            mFocusX = pointerPosition.x;
            mFocusY = pointerPosition.y;
            mPrevFingerDiffX = mCurrFingerDiffX;
            mPrevFingerDiffY = mCurrFingerDiffY;
            mPrevLen = 0;
            mCurrLen = 0;
            mCurrFingerDiffY = 0;
            mCurrFingerDiffX = 0;
            // The lone finger's delta goes to its own slot and the other slot is zeroed, so the
            // products in hasPerformedPan are 0 and one finger cannot start a pan.
            if (activePointerIdx == idx0) {
                PointF prevPointerPosition = interactionHandler.getPreviousPointerLocation(activePointerIdx);
                mPointer0DeltaX = mFocusX - prevPointerPosition.x;
                mPointer0DeltaY = mFocusY - prevPointerPosition.y;
                mPointer1DeltaX = 0;
                mPointer1DeltaY = 0;
            } else {
                PointF prevPointerPosition = interactionHandler.getPreviousPointerLocation(activePointerIdx);
                mPointer1DeltaX = mFocusX - prevPointerPosition.x;
                mPointer1DeltaY = mFocusY - prevPointerPosition.y;
                mPointer0DeltaX = 0;
                mPointer0DeltaY = 0;
            }
        } else {
            final float oldFocusX = mFocusX;
            final float oldFocusY = mFocusY;
            mFocusX = interactionHandler.getFocusX(idx0, idx1);
            mFocusY = interactionHandler.getFocusY(idx0, idx1);
            
            // On the return to two fingers, the jump from the lone finger to the new midpoint is
            // absorbed into the offset the same way.
            if (mSinglePointerMode) {
                mFocusOffsetX += oldFocusX - mFocusX;
                mFocusOffsetY += oldFocusY - mFocusY;
                mSinglePointerMode = false;
            }
            mPrevFingerDiffX = interactionHandler.getPreviousPointerSpanX(idx0, idx1);
            mPrevFingerDiffY = interactionHandler.getPreviousPointerSpanY(idx0, idx1);
            mCurrFingerDiffX = interactionHandler.getCurrentPointerSpanX(idx0, idx1);
            mCurrFingerDiffY = interactionHandler.getCurrentPointerSpanY(idx0, idx1);
            mCurrLen = interactionHandler.getCurrentPointerSpan(idx0, idx1);
            mPrevLen = interactionHandler.getPreviousPointerSpan(idx0, idx1);
            PointF pointer0Pos = interactionHandler.getCurrentPointerLocation(idx0);
            PointF pointer1Pos = interactionHandler.getCurrentPointerLocation(idx1);
            PointF pointer0PrevPos = interactionHandler.getPreviousPointerLocation(idx0);
            PointF pointer1PrevPos = interactionHandler.getPreviousPointerLocation(idx1);
            mPointer0DeltaX = pointer0Pos.x - pointer0PrevPos.x;
            mPointer0DeltaY = pointer0Pos.y - pointer0PrevPos.y;
            mPointer1DeltaX = pointer1Pos.x - pointer1PrevPos.x;
            mPointer1DeltaY = pointer1Pos.y - pointer1PrevPos.y;
        }
    }
    
    /**
     * Midpoint, or lone finger, plus the accumulated offset, so the value moves continuously
     * across finger lifts.
     */
    public float getFocusX() {
        return mFocusX + mFocusOffsetX;
    }
    
    public float getFocusY() {
        return mFocusY + mFocusOffsetY;
    }
    
    public float getTravelledDistanceX() {
        return mFocusX + mFocusOffsetX - mStartFocusX;
    }
    
    public float getTravelledDistanceY() {
        return mFocusY + mFocusOffsetY - mStartFocusY;
    }
    
    /**
     * Euclidean length of the travel; 30 and 40 give 50.
     */
    public float getTravelledDistance() {
        float travelledX = getTravelledDistanceX();
        float travelledY = getTravelledDistanceY();
        return (float) Math.sqrt(travelledX * travelledX + travelledY * travelledY);
    }
    
    /**
     * This and the other span getters return 0 in single-pointer mode.
     */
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
}
