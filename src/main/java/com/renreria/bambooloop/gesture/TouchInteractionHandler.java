/*
 * Tracks up to five touch pointers from a stream of MotionEvents fed through registerMotionEvent.
 * For each occupied slot it keeps the previous and current location, and it also holds the last
 * down and up pointer, stylus state, a velocity tracker and a copy of the last event. Pointer ids
 * live in mActivePointerIds, where -1 marks a free slot, and the location arrays use that same
 * slot, so the index from findPointerIndex is what the location, span and focus getters expect.
 * Gesture handlers read this state after each event; recycle releases the event copy and tracker
 * and empties the slots, and dispose drops the context.
 */
package com.renreria.bambooloop.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.renreria.bambooloop.callbacks.Disposable;

import java.util.Arrays;

public class TouchInteractionHandler implements Disposable{

    private static final String TAG = TouchInteractionHandler.class.getSimpleName();

    /**
     * Read by gesture handlers through getContext; it is null after dispose.
     */
    private Context mContext;

    private VelocityTracker mVelocityTracker;

    /**
     * Slot table of pointer ids, where -1 marks a free slot; slot order, not MotionEvent index
     * order, is what the location arrays and findPointerIndex use.
     */
    private int[] mActivePointerIds = new int[5];
    /**
     * Number of occupied slots; raised on ACTION_DOWN and by registerActivePointer, lowered when a
     * tracked pointer goes up.
     */
    private int mActivePointerCount;

    /**
     * Location before the latest update for each slot; the previous span getters read it, while
     * the current ones read mCurrentPointerLocations.
     */
    private PointF[] mPreviousPointerLocations = new PointF[5];
    private PointF[] mCurrentPointerLocations = new PointF[5];

    private int mLastPointerDownId;
    private int mLastPointerUpId;

    private PointF mLastPointerDownLocation;
    private PointF mLastPointerUpLocation;
    private PointF mLastMotionEventRawLocation;

    private MotionEvent mLastEvent;

    /**
     * Pointer id of the stylus or eraser that went down, set to -1 when it goes up; compared
     * against the acting pointer on move and on release.
     */
    private int mStylusPointerId;
    private int mStylusToolType;
    private boolean mStylusPrimaryButtonIsPressed;
    private boolean mStylusSecondaryButtonIsPressed;

    public static final int TAP = 1;
    public static final int LONG_PRESS = 2;

    public TouchInteractionHandler(Context context){
        mContext = context;
        init();
    }

    public Context getContext(){
        return mContext;
    }

    /**
     * Returns the stored event copy and the velocity tracker to their pools, then empties the
     * pointer slots so the next ACTION_DOWN counts from zero. A new tracker is obtained on the
     * next registerMotionEvent.
     */
    public void recycle(){
        if(mLastEvent != null){
            mLastEvent.recycle();
            mLastEvent = null;
        }

        if(mVelocityTracker != null){
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }

        init();
    }

    /**
     * Only the slot table and count are reset; stored locations and the last down and up fields
     * keep their values.
     */
    private void init(){
        mActivePointerCount = 0;
        Arrays.fill(mActivePointerIds, -1);
    }

    public int getPointerCount(){
        return mActivePointerCount;
    }

    /**
     * Compacts the occupied slots into a new array in slot order, e.g. slots [-1, 4, -1, 7, -1]
     * give [4, 7]. Its length is mActivePointerCount, so the count and the slot table must agree.
     */
    public int[] getActivePointerIds(){
        int[] pIds = new int[mActivePointerCount];

        int j = 0;

        for(int i = 0; i < mActivePointerIds.length; i++){
            if(mActivePointerIds[i] != -1){
                pIds[j++] = mActivePointerIds[i];
            }
        }

        return pIds;
    }

    /**
     * Takes a slot index from findPointerIndex, not a pointer id; -1, the not-found value, yields
     * null, and a free slot also holds null.
     */
    public PointF getPreviousPointerLocation(int pointerIndex){
        if(pointerIndex != -1){
            return mPreviousPointerLocations[pointerIndex];
        }
        else
            return null;
    }

    public PointF getCurrentPointerLocation(int pointerIndex){
        if(pointerIndex != -1){
            return mCurrentPointerLocations[pointerIndex];
        }
        else
            return null;
    }

    /**
     * Velocity in pixels per second for a pointer id, as computed on the last move, up or cancel;
     * the tracker exists only once registerMotionEvent has run since the last recycle.
     */
    public float getLastPointerVelocityX(int pointerId) {
        return mVelocityTracker.getXVelocity(pointerId);
    }

    public float getLastPointerVelocityY(int pointerId) {
        return mVelocityTracker.getYVelocity(pointerId);
    }

    public int getLastPointerDownId(){
        return mLastPointerDownId;
    }

    public int getLastPointerUpId(){
        return mLastPointerUpId;
    }

    public PointF getLastPointerDownLocation(){
        return mLastPointerDownLocation;
    }

    public PointF getLastPointerUpLocation(){
        return mLastPointerUpLocation;
    }

    public PointF getLastMotionEventRawLocation(){
        return mLastMotionEventRawLocation;
    }

    /**
     * The -1 check is needed because findPointerIndex(-1) would match a free slot and report it as
     * found.
     */
    public boolean pointerIsActive(int pointerId){
        return pointerId != -1 && findPointerIndex(pointerId) != -1;
    }

    /**
     * Call this for every event of the stream, in order, so the slot table follows the pointers as
     * they go down, move and go up.
     */
    public void registerMotionEvent(MotionEvent event){

        if(mVelocityTracker == null){
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        int index = event.getActionIndex();
        int pId = event.getPointerId(index);
        int action = event.getActionMasked();

        // A repeated down for an already tracked pointer is handled as a move
        if(findPointerIndex(pId) != -1 && action == MotionEvent.ACTION_DOWN)
            action = MotionEvent.ACTION_MOVE;

        switch(action){
            case MotionEvent.ACTION_DOWN:
                // A first down always takes slot 0, and the count is raised here rather than
                // through registerActivePointer.
                mActivePointerIds[0] = pId;
                mLastPointerDownId = pId;

                int toolType = event.getToolType(index);

                if(toolType == MotionEvent.TOOL_TYPE_STYLUS || toolType == MotionEvent.TOOL_TYPE_ERASER){
                    mStylusPointerId = pId;
                    mStylusToolType = toolType;
                    mStylusPrimaryButtonIsPressed = (event.getButtonState() == MotionEvent.BUTTON_SECONDARY);
                    mStylusSecondaryButtonIsPressed = (event.getButtonState() == MotionEvent.BUTTON_TERTIARY);
                }

                // Previous and current share one PointF at first, so both spans are equal and the
                // span difference starts at zero.
                mLastPointerDownLocation = new PointF(event.getX(index), event.getY(index));
                mPreviousPointerLocations[0] = mLastPointerDownLocation;
                mCurrentPointerLocations[0] = mLastPointerDownLocation;
                mActivePointerCount++;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Gets the slot for this id, or -1 when all five slots are full; in that case the
                // pointer is not tracked and only already tracked pointers move.
                int registeredIndex = registerActivePointer(pId);

                if(registeredIndex != -1){
                    mLastPointerDownId = pId;
                    mLastPointerDownLocation = new PointF(event.getX(index), event.getY(index));
                    mPreviousPointerLocations[registeredIndex] = mLastPointerDownLocation;
                    mCurrentPointerLocations[registeredIndex] = mLastPointerDownLocation;
                }

                // MotionEvent indices can shift as pointers come and go, so each slot's id is
                // mapped to this event's index; tracked pointers missing from the event keep their
                // old locations.
                for(int i = 0; i < mActivePointerIds.length; i++){
                    if(mActivePointerIds[i] != -1){
                        int pI = event.findPointerIndex(mActivePointerIds[i]);

                        if(pI != -1){
                            mPreviousPointerLocations[i] = mCurrentPointerLocations[i];
                            mCurrentPointerLocations[i] = new PointF(event.getX(pI), event.getY(pI));
                        }
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // A unit of 1000 makes the velocity getters report pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);

                for(int i = 0; i < mActivePointerIds.length; i++){
                    if(mActivePointerIds[i] != -1){
                        int pI = event.findPointerIndex(mActivePointerIds[i]);

                        if(pI != -1){
                            mPreviousPointerLocations[i] = mCurrentPointerLocations[i];
                            mCurrentPointerLocations[i] = new PointF(event.getX(pI), event.getY(pI));
                        }
                    }
                }

                // Button state is refreshed only when the pointer named by the action index is the
                // stylus.
                if(mStylusPointerId == pId){
                    mStylusPrimaryButtonIsPressed = (event.getButtonState() == MotionEvent.BUTTON_SECONDARY);
                    mStylusSecondaryButtonIsPressed = (event.getButtonState() == MotionEvent.BUTTON_TERTIARY);
                }

                break;

            // After updating every tracked location, this case falls through into the up handling
            // below, which frees the lifted pointer's slot.
            case MotionEvent.ACTION_POINTER_UP:
                for(int i = 0; i < mActivePointerIds.length; i++){
                    if(mActivePointerIds[i] != -1){
                        int pI = event.findPointerIndex(mActivePointerIds[i]);

                        if(pI != -1){

                            mPreviousPointerLocations[i] = mCurrentPointerLocations[i];
                            mCurrentPointerLocations[i] = new PointF(event.getX(pI), event.getY(pI));
                        }
                    }
                }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);

                mLastPointerUpId = pId;
                mLastPointerUpLocation = new PointF(event.getX(index), event.getY(index));

                // A lifted pointer that never got a slot leaves the slots and count unchanged.
                int pI = findPointerIndex(pId);

                if(pI != -1){
                    mActivePointerIds[pI] = -1;
                    mPreviousPointerLocations[pI] = null;
                    mCurrentPointerLocations[pI] = null;

                    mActivePointerCount--;
                }

                if(mStylusPointerId == pId){
                    mStylusPointerId = -1;
                    mStylusToolType = MotionEvent.TOOL_TYPE_UNKNOWN;
                }

                break;
        }

        // Raw coordinates are screen based, unlike the view-relative getX and getY values stored
        // in the location arrays.
        mLastMotionEventRawLocation = new PointF(event.getRawX(), event.getRawY());

        // A copy is kept because callers read it after this returns; the older copy goes back to
        // the pool first.
        if(mLastEvent != null)
            mLastEvent.recycle();

        mLastEvent = MotionEvent.obtain(event);

    }

    public MotionEvent getLastEvent(){
        return mLastEvent;
    }

    public int getStylusPointerId(){
        return mStylusPointerId;
    }

    public int getStylusToolType(){
        return mStylusToolType;
    }

    public boolean isStylusPrimaryButtonPressed(){
        return mStylusPrimaryButtonIsPressed;
    }

    public boolean isStylusSecondaryButtonPressed(){
        return mStylusSecondaryButtonIsPressed;
    }

    /**
     * Arguments are slot indices, and both slots must hold locations; the span runs from the first
     * pointer to the second, so swapping them flips the sign.
     */
    public float getPreviousPointerSpanX(int pointerIndex0, int pointerIndex1){
        if(pointerIndex0 == -1 || pointerIndex1 == -1){
            throw new IllegalArgumentException("Invalid pointer id");
        }

        return mPreviousPointerLocations[pointerIndex1].x - mPreviousPointerLocations[pointerIndex0].x;
    }

    public float getPreviousPointerSpanY(int pointerIndex0, int pointerIndex1){
        if(pointerIndex0 == -1 || pointerIndex1 == -1){
            throw new IllegalArgumentException("Invalid pointer id");
        }

        return mPreviousPointerLocations[pointerIndex1].y - mPreviousPointerLocations[pointerIndex0].y;
    }

    public float getCurrentPointerSpanX(int pointerIndex0, int pointerIndex1){
        if(pointerIndex0 == -1 || pointerIndex1 == -1){
            throw new IllegalArgumentException("Invalid pointer id");
        }

        return mCurrentPointerLocations[pointerIndex1].x - mCurrentPointerLocations[pointerIndex0].x;
    }

    public float getCurrentPointerSpanY(int pointerIndex0, int pointerIndex1){
        if(pointerIndex0 == -1 || pointerIndex1 == -1){
            throw new IllegalArgumentException("Invalid pointer id");
        }

        return mCurrentPointerLocations[pointerIndex1].y - mCurrentPointerLocations[pointerIndex0].y;
    }

    /**
     * Euclidean distance between two slots' previous locations, e.g. a span of (60, 80) gives 100.
     */
    public float getPreviousPointerSpan(int pointerIndex0, int pointerIndex1){
        if(pointerIndex0 == -1 || pointerIndex1 == -1){
            throw new IllegalArgumentException("Invalid pointer id");
        }

        float previousSpanX = getPreviousPointerSpanX(pointerIndex0, pointerIndex1);
        float previousSpanY = getPreviousPointerSpanY(pointerIndex0, pointerIndex1);

        return (float) Math.sqrt(previousSpanX * previousSpanX + previousSpanY * previousSpanY);
    }

    public float getCurrentPointerSpan(int pointerIndex0, int pointerIndex1){
        if(pointerIndex0 == -1 || pointerIndex1 == -1){
            throw new IllegalArgumentException("Invalid pointer id");
        }

        float currentSpanX = getCurrentPointerSpanX(pointerIndex0, pointerIndex1);
        float currentSpanY = getCurrentPointerSpanY(pointerIndex0, pointerIndex1);

        return (float) Math.sqrt(currentSpanX * currentSpanX + currentSpanY * currentSpanY);
    }

    /**
     * Current distance minus previous distance, positive when the pointers moved apart; e.g. 100
     * then 110 gives 10.
     */
    public float getPointerSpanDiff(int pointerIndex0, int pointerIndex1){
        if(pointerIndex0 == -1 || pointerIndex1 == -1){
            throw new IllegalArgumentException("Invalid pointer id");
        }

        return getCurrentPointerSpan(pointerIndex0, pointerIndex1) - getPreviousPointerSpan(pointerIndex0, pointerIndex1);
    }

    /**
     * Midpoint x of the two current locations, found as x0 plus half the span; e.g. x0 = 100 and
     * x1 = 160 give 130.
     */
    public float getFocusX(int pointerIndex0, int pointerIndex1){
        if(pointerIndex0 == -1 || pointerIndex1 == -1){
            throw new IllegalArgumentException("Invalid pointer id");
        }

        return (mCurrentPointerLocations[pointerIndex0].x + 0.5f * getCurrentPointerSpanX(pointerIndex0, pointerIndex1));
    }

    public float getFocusY(int pointerIndex0, int pointerIndex1){
        if(pointerIndex0 == -1 || pointerIndex1 == -1){
            throw new IllegalArgumentException("Invalid pointer id");
        }

        return (mCurrentPointerLocations[pointerIndex0].y + 0.5f * getCurrentPointerSpanY(pointerIndex0, pointerIndex1));
    }

    /**
     * An id already known returns its slot without changing the count; otherwise the first free
     * slot is filled and counted, and -1 comes back when all five are taken.
     */
    private int registerActivePointer(int pointerId){
        int pointerIndex = findPointerIndex(pointerId);

        if(pointerIndex == -1){

            for(int i = 0; i < mActivePointerIds.length; i++){
                if(mActivePointerIds[i] == -1){
                    mActivePointerIds[i] = pointerId;
                    mActivePointerCount++;
                    return i;
                }
            }

            return -1;
        }
        else
            return pointerIndex;
    }

    /**
     * Linear search over the five slots; the result is a slot index, not a MotionEvent pointer
     * index.
     */
    public int findPointerIndex(int pointerId){
        for(int i = 0; i < mActivePointerIds.length; i++){
            if(mActivePointerIds[i] == pointerId){
                return i;
            }
        }

        return -1;
    }

    /**
     * Only the context is released; pooled objects are freed by recycle.
     */
    @Override
    public void dispose() {
        mContext = null;
    }

    /**
     * Callbacks for the start, each step and the end of an interaction; each receives the handler
     * so it can read pointer state at that moment.
     */
    public static interface TouchInteractionListener{

        boolean onTouchInteractionStart(TouchInteractionHandler touchInteractionHandler);

        boolean onTouchInteractionEnd(TouchInteractionHandler touchInteractionHandler);

        boolean onTouchInteraction(TouchInteractionHandler touchInteractionHandler);
    }
}
