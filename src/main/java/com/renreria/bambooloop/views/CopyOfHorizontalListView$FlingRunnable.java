/*
 * Drives the list's fling, programmatic scroll, centering, snap and spring-back motion as a
 * Runnable that reposts itself on the list view each frame. Each start method sets scrollState,
 * seeds the dynamics object (or an Android Scroller on the older path) with a start position and
 * motion values, resets lastFlingX and posts this runnable. Each run() step reads the new position
 * and passes the change since lastFlingX to the list's trackMotionScroll or overScrollBy. Along
 * the way it may switch from fling to snap, overscroll or spring-back. When motion ends it applies
 * nextSelectedPosition through setSelection and returns to the rest state through endFling.
 */
package com.renreria.bambooloop.views;

import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Scroller;

import com.renreria.bambooloop.animation.CurveType;
import com.renreria.bambooloop.animation.EaseMode;
import com.renreria.bambooloop.animation.EasingInterpolator;
import com.renreria.bambooloop.animation.PolynomialInterpolator;
import com.renreria.bambooloop.util.FlingScroller;

class CopyOfHorizontalListView$FlingRunnable implements Runnable {
    /**
     * Values of scrollState that run() switches on; REST (4) falls into the default branch, so a
     * frame in that state moves nothing.
     */
    private static final int SCROll_STATE_REST = 4;
    private static final int SCROLL_STATE_FLING = 1;
    private static final int SCROLL_STATE_OVERSCROLL = 2;
    private static final int SCROLL_STATE_SCROLL = 0;
    private static final int SCROLL_STATE_SPRINGBACK = 3;
    /**
     * Sign of the latest fling velocity: -1 or 1 once a fling starts, and 0 before that. Snap
     * targets are chosen from it, and 0 gives no snap target.
     */
    private int flingDirection;
    /**
     * Set once a snap motion begins. It stops run() from starting a second snap and makes the
     * fling case skip overscroll handling; endFlingOld clears it.
     */
    private boolean inSnap;
    /**
     * Velocity from the last frame. endFling leaves it in place so that a new fling in the same
     * direction can add it; it is reset to 0 wherever motion ends normally.
     */
    private float lastFlingVelocity;
    /**
     * Position reached at the previous frame. run() moves the list by the difference to the new
     * position, so every start method resets it to the motion's start value.
     */
    private int lastFlingX;
    final CopyOfHorizontalListView listView;
    private CurveType defaultInterpolationFunction;
    private float snapDeceleration;
    private EasingInterpolator scrollerInterpolator;
    private PolynomialInterpolator snapInterpolator;
    private int scrollState;

    private Scroller flingScroller;
    private Scroller snapScroller;
    /**
     * Points to flingScroller or snapScroller. endFlingOld finishes it, and run() reads its
     * remaining time to decide when to dim.
     */
    Scroller scroller;
    FlingScroller dynamics;

    CopyOfHorizontalListView$FlingRunnable(CopyOfHorizontalListView l) {
        this.listView = l;

        defaultInterpolationFunction = CurveType.SIGMOID;
        snapDeceleration = -0.01f;
        // Both scrollers get this same interpolator instance, so a curve change from startCommon
        // or startScroll applies to whichever scroller is active.
        scrollerInterpolator = new EasingInterpolator(EaseMode.OUT, defaultInterpolationFunction);
        snapInterpolator = new PolynomialInterpolator();
        flingScroller = new Scroller(l.getContext(), scrollerInterpolator, false);

        snapScroller = new Scroller(l.getContext(), scrollerInterpolator, false);
        // Only the fling scroller gets the list's friction; endFlingOld restores it after
        // startSnapOld doubles it.
        flingScroller.setFriction(l.friction);
        scroller = flingScroller;

        dynamics = new FlingScroller(3000);
    }

    private void startCommon() {
        // Drops any queued frame so that two run() loops never drive the list at once. It then
        // restores the default curve, which startScroll switches to LINEAR.
        this.listView.removeCallbacks(this);
        scrollerInterpolator.setCurve(defaultInterpolationFunction);
    }

    public int getScrollState() {
        return scrollState;
    }

    public void startFling(int initialVelocity) {
    	String TAG =  CopyOfHorizontalListView.TAG+" Dynamics";
    	
    	 Log.v(TAG, "--> FlingRunnable.startFling() initial velocity "+initialVelocity);
    	
    	// Ends any running motion first. endFling leaves lastFlingVelocity intact, and the
    	// accumulation below depends on that.
    	this.endFling();
    	
    	flingDirection = initialVelocity < 0 ? -1 : 1;
    	
    	  int adjustedVelocity = initialVelocity;
          lastFlingX = 0;
          // The previous frame velocity is added only when both have the same sign. A zero
          // previous velocity has signum 0, so it never matches a nonzero fling.
          if(this.listView.accumulateFlingVelocity && Math.signum(adjustedVelocity) == Math.signum(lastFlingVelocity))
          {
              adjustedVelocity += lastFlingVelocity;
          }
          // This deceleration brings the velocity to zero in 0.5 s. A fling of 2000 gets -4000,
          // and under uniform deceleration it travels 2000 x 0.5 / 2 = 500 px.
          float acceleration = -adjustedVelocity/0.5f;
          dynamics.setState2(0, adjustedVelocity, acceleration, AnimationUtils.currentAnimationTimeMillis());

          TAG =  CopyOfHorizontalListView.TAG+" Dynamics ";
          Log.d(TAG, "startFling() displacement: "+dynamics.getRemainingDistance() +" / adjusted velocity: "+adjustedVelocity);

          scrollState = SCROLL_STATE_FLING;
          this.listView.post(this);
       }
	  
    public void startFlingOld(int velocity) {
        if(velocity != 0)
        {
            // A zero velocity starts nothing. A negative fling starts at Integer.MAX_VALUE so the
            // Scroller, bounded to 0..MAX_VALUE, has room to decrease; a positive one starts at 0.
            int initialX = velocity < 0 ? Integer.MAX_VALUE : 0;
            startCommon();
            scroller = flingScroller;

            flingDirection = velocity < 0 ? -1 : 1;

            int adjustedVelocity = velocity;
            lastFlingX = initialX;
            // Compares against the stored velocity scaled by the new direction, and adds it scaled
            // the same way.
            if(this.listView.accumulateFlingVelocity && Math.signum(adjustedVelocity) == Math.signum(flingDirection * lastFlingVelocity))
            {
                adjustedVelocity += flingDirection * lastFlingVelocity;
            }
            flingScroller.fling(initialX, 0, adjustedVelocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            scrollState = SCROLL_STATE_FLING;
            this.listView.post(this);
        }
    }

    public void startScroll(int distance, int duration) {
        startCommon();
        // A zero distance only cancels queued frames and resets the curve.
        if(distance != 0)
        {
            lastFlingX = 0;
            scroller = flingScroller;
            scrollerInterpolator.setCurve(CurveType.LINEAR);
            // The start velocity is twice the average speed, and the acceleration stops it at the
            // end of duration, so uniform deceleration covers exactly distance. Distance 300 and
            // duration 600 give time 0.6, velocity 1000 and acceleration about -1666.7, and 1000 x
            // 0.6 / 2 = 300.
            float time = duration / 1000f;
            float initialVelocity = distance / time * 2;
            dynamics.setState2(0, initialVelocity, -initialVelocity / time, AnimationUtils.currentAnimationTimeMillis());
            scrollState = SCROLL_STATE_SCROLL;
            this.listView.post(this);
        }
    }

    /**
     * Animates the child at position to the list center over 320 ms. It returns true only when
     * that child is on screen and not already centered.
     */
    public boolean centerView(int position) {
        final View v = this.listView.getChildForPosition(position);
        boolean useSnapDuration = false;
        if(v != null)
        {
            this.listView.setNextSelectedPositionInt(position);

            int duration = 320;
            int distance = 0;
            startCommon();
            final int center = this.listView.getCenter();
            final int centerView = v.getLeft() + v.getWidth() / 2;
            // Signed gap from the child's center to the list center. Center 540 and child center
            // 740 give -200, so the velocity below is 200 / 0.32 x 2 = 1250 and the acceleration
            // is -3906.25.
            distance = center - centerView;
            if(distance != 0)
            {
                useSnapDuration = true;
                lastFlingX = 0;
                scroller = flingScroller;
                float time = duration / 1000f;
                float initialVelocity = -distance / time * 2;
                dynamics.setState2(0, initialVelocity, -initialVelocity / time, AnimationUtils.currentAnimationTimeMillis());
                scrollState = SCROLL_STATE_SCROLL;
                this.listView.post(this);
            }

        }
        return useSnapDuration;
    }

    /**
     * Returns an overscrolled list to scrollX 0; it does nothing when scrollX is already 0.
     */
    public void springBack()
    {
        if(this.listView.scrollX != 0)
        {
            startCommon();
            lastFlingX = this.listView.scrollX;
            float initialVelocity = this.listView.scrollX;
            final float VELOCITY_THRESHOLD = (float)500;
            // The duration in seconds grows with the offset but never drops below 0.5 s. scrollX
            // 80 gives max(160, 500) / 1000 = 0.5, and scrollX 400 gives 0.8.
            float time = Math.max(Math.abs(2*initialVelocity), VELOCITY_THRESHOLD) / 1000;
            dynamics.startScroll(lastFlingX, initialVelocity, time);

            // A positive scrollX picks the first child's item and any other offset picks the last
            // child's item; that item becomes the selection when the motion ends.
            this.listView.setNextSelectedPositionInt(this.listView.scrollX > 0 ? this.listView.getItemPositionForChildIndex(0) : this.listView.getItemPositionForChildIndex(this.listView.getChildCount() - 1));
            scrollState = SCROLL_STATE_SPRINGBACK;
            this.listView.post(this);
        }
    }
    
   
    /**
     * Same centering as the other overload, but over 0.4 s and with snapScroller as the active
     * scroller. It returns true under the same conditions.
     */
    public boolean centerView(int position, float velocity) {
    	final View v = listView.getChildForPosition(position);
        boolean useSnapDuration = false;
        if(v != null)
        {
            listView.setNextSelectedPositionInt(position);

            float duration = 0.4f;
            int distance = 0;
            startCommon();
            final int center = listView.getCenter();
            final int centerView = v.getLeft() + v.getWidth() / 2;
            distance = center - centerView;
            if(distance != 0)
            {
                useSnapDuration = true;
                lastFlingX = 0;
                scroller = snapScroller;
                
                final int displacement = distance;
                float time = duration;
                float initialVelocity = -distance/time * 2;
                float acceleration = -initialVelocity/time;
                
                String TAG =  CopyOfHorizontalListView.TAG+" Dynamics";
                
                Log.v(TAG, "centerView initial velocity: "+initialVelocity+" / distance: "+distance+ " / deceleration: "+acceleration+" / duration "+time );

                TAG =  CopyOfHorizontalListView.TAG+" Dynamics";
                
                Log.v(TAG, "centerView distance: "+ displacement +" /  initial velocity: "+velocity+" / fling dir: "+flingDirection+" / acceleration: "+acceleration);
                
                dynamics.setState2(0, initialVelocity, acceleration, AnimationUtils.currentAnimationTimeMillis());
                scrollState = SCROLL_STATE_SCROLL;
                listView.post(this);
            }
        }
        return useSnapDuration;
    }

	  /**
	   * Picks the child that should come to rest centered in the fling direction and starts a 0.4
	   * s move there, or settles on the selection when no move is needed. It reads child 0, so the
	   * list must hold at least one child.
	   */
	  private void startSnap() {
	    	
	    	int center = this.listView.getCenter();
	        // Finds the child under the list center, probing at a y just above child 0's bottom.
	        int childIndex = this.listView.getContainingChildIndex(center, this.listView.getChildAt(0).getBottom() - 1);
	        View v = this.listView.getChildAt(childIndex);
	        // Left and right x at which a child as wide as child 0 sits centered. A width of 1080
	        // and a child width of 600 give 240 and 840.
	        final int leftEdgeOffset = (this.listView.getWidth() - this.listView.getChildAt(0).getWidth()) / 2;
	        final int rightEdgeOffset = this.listView.getWidth() - leftEdgeOffset;
	        float velocity = dynamics.getVelocity();
	        int  distance=0;
	      
	        if(flingDirection > 0)
	        {
	            // If the child under the center has its midpoint left of center, the target
	            // becomes the last child.
	            if(v.getLeft() + v.getWidth() / 2 < center)
	            {
	                childIndex = this.listView.getChildCount() - 1;
	                v = this.listView.getChildAt(childIndex);
	            }
	            // Distance the target's left edge must travel to reach leftEdgeOffset; a left edge
	            // of 700 gives 700 - 240 = 460.
	            distance = v.getLeft() - leftEdgeOffset;
	            this.listView.setNextSelectedPositionInt(this.listView.getItemPositionForChildIndex(childIndex));
	        }
	        else if(flingDirection < 0)
	        {
	            // If the child under the center has its midpoint right of center, the target
	            // becomes the first child.
	            if(v.getLeft() + v.getWidth() / 2 > center)
	            {
	                childIndex = 0;
	                v = this.listView.getChildAt(0);
	            }
	            distance = v.getRight() - rightEdgeOffset;
	            this.listView.setNextSelectedPositionInt(this.listView.getItemPositionForChildIndex(childIndex));
	        }
	  
	    // A flingDirection of 0 leaves distance at 0, so that case also ends in the settle branch.
	    if(distance != 0)
	    {
	    	 inSnap = true;
	         
	         float time = 0.4f;
	         lastFlingX = 0;
	         float deceleration = 2*(distance-velocity*time) / ((float)time*time);
	         
	         String TAG = CopyOfHorizontalListView.TAG+" Dynamics";

	          Log.v(TAG, "SNAP initial velocity: "+velocity+" / distance: "+distance+" / deceleration: "+deceleration+" / duration "+time );

	          TAG = CopyOfHorizontalListView.TAG+" Dynamics";
	          
	          Log.v(TAG, "SNAP distance: "+ distance +" /  initial velocity: "+velocity+" / fling dir: "+flingDirection+" / acceleration: "+deceleration);

	         // Passes the negated distance with a fixed 0.4 s, starting from position 0 to match
	         // the reset lastFlingX.
	         dynamics.startScroll(0, -distance, 0.4f);
	         
	         scrollState = SCROLL_STATE_SCROLL;
	         this.listView.post(this);
	       }
	    else
	    {
	        // Nothing is left to move. The carried velocity is cleared so the next fling does not
	        // accumulate it, then the pending selection is applied and motion stops.
	        lastFlingVelocity = 0;
	        this.listView.setSelection(this.listView.nextSelectedPosition);
	        endFling();
	    }
	    }

    /**
     * Picks the last or first child in the fling direction as the next selection and recenters it
     * through centerView. It then marks the snap as running so run() does not start another; it
     * needs at least one child.
     */
    private void adjustDynamicsForSnap()
    {
    	String TAG =  CopyOfHorizontalListView.TAG+" Dynamics";
        
        Log.v(TAG, "adjustDynamicsForSnap() ");
    	
        float v0 = dynamics.getVelocity();
        final int leftEdgeOffset = (this.listView.getWidth() - this.listView.getChildAt(0).getWidth()) / 2;
        final int rightEdgeOffset = this.listView.getWidth() - leftEdgeOffset;
        
        float distance = 0;
        
        if(flingDirection > 0)
        {
            distance = this.listView.getChildAt(this.listView.getChildCount() - 1).getLeft();
            this.listView.setNextSelectedPositionInt(this.listView.getItemPositionForChildIndex(this.listView.getChildCount() - 1));
        }
        else if(flingDirection < 0)
        {
            distance = this.listView.getChildAt(0).getRight();
            this.listView.setNextSelectedPositionInt(this.listView.getItemPositionForChildIndex(0));
        }
        
        TAG =  CopyOfHorizontalListView.TAG+" Dynamics";
        
        Log.v(TAG, "adjustDynamicsForSnap() adjusting view at pos "+ this.listView.nextSelectedPosition);
        
        // We can adjust the selected item and relaunch the centerView()
        centerView(this.listView.nextSelectedPosition, 23);
        // Reset here as well, because centerView only resets it when the child is off center.
        lastFlingX = 0;
        inSnap = true;
    }

    /**
     * Retargets the running Android Scroller so that the edge child in the fling direction ends at
     * its centered offset, and shortens the remaining time to fit.
     */
    private void startSnapOld()
    {
        int leftEdgeOffset = (this.listView.getWidth() - this.listView.getChildAt(0).getWidth()) / 2;
        int rightEdgeOffset = this.listView.getWidth() - leftEdgeOffset;
        int finalX = scroller.getFinalX();
        if(flingDirection > 0)
        {
            // finalX is in scroller coordinates, so the current X is added to the on-screen gap.
            finalX = this.listView.getChildAt(this.listView.getChildCount() - 1).getLeft() - leftEdgeOffset + scroller.getCurrX();
            this.listView.setNextSelectedPositionInt(this.listView.getItemPositionForChildIndex(this.listView.getChildCount() - 1));
        }
        else if(flingDirection < 0)
        {
            finalX = this.listView.getChildAt(0).getRight() - rightEdgeOffset + scroller.getCurrX();
            this.listView.setNextSelectedPositionInt(this.listView.getItemPositionForChildIndex(0));
        }

        int remainingDistance = scroller.getFinalX() - scroller.getStartX();
        // Scales the total duration by the share of the original travel now needed, minus the time
        // already passed. Start 0, final 3000, duration 2000, a new finalX of 1500 and 400 ms
        // passed give 1500 x 2000 / 3000 - 400 = 600 ms.
        int duration = (int) ((float)(finalX - scroller.getStartX()) * scroller.getDuration() / remainingDistance) - scroller.timePassed();

        // endFlingOld undoes this doubled friction.
        scroller.setFriction(this.listView.friction * 2);
        scroller.setFinalX(finalX);
        if(this.listView.getChildForPosition(this.listView.motionPosition) == null)
        {
            scroller.extendDuration(duration);
        }
        scroller.computeScrollOffset();

        int maxTries = 20;
        // While the recomputed position lies behind the last drawn position in the travel
        // direction, the duration is cut by 50 ms and recomputed to pull the position forward.
        // maxTries is decremented before the check, which allows at most 19 cuts.
        while((flingDirection > 0 && scroller.getCurrX() < lastFlingX || flingDirection < 0 && scroller.getCurrX() > lastFlingX))
        {
            maxTries--;
            if(maxTries <= 0)
            {
                break;
            }
            duration -= 50;
            scroller.extendDuration(duration);
            scroller.computeScrollOffset();
        }

        scrollState = SCROLL_STATE_FLING;
        inSnap = true;

    }

    public void stop() {
        // Removing queued callbacks first keeps a pending frame from restarting motion after the
        // reset.
        this.listView.removeCallbacks(this);
        endFling();
    }

    /**
     * Leaves lastFlingVelocity alone; callers clear it when the next fling must not accumulate it.
     */
    private void endFling() {
    	endFlingOld();
    	dynamics.stop();
    }
    
    private void endFlingOld() {
    	String TAG = CopyOfHorizontalListView.TAG;
        Log.d(TAG, "FlingRunnable.endFling()");
        // Finishes whichever scroller is active, returns to the rest state and restores the
        // friction that startSnapOld doubles.
        scroller.forceFinished(true);

        scrollState = SCROll_STATE_REST;
        scroller.setFriction(this.listView.friction);
        inSnap = false;
    }
    
	 /**
	  * A snap begins once the edge content is within snapTreshold of the view edge in the fling
	  * direction, and less than one item width plus spacing plus snapTreshold of travel remains.
	  * With no direction it never snaps.
	  */
	 private boolean shouldSnap() {
	        if(flingDirection > 0)
	        {
	            return this.listView.absoluteChildRight < this.listView.getWidth()+ this.listView.snapTreshold && Math.abs(dynamics.getRemainingDistance()) < this.listView.measuringView.getMeasuredWidth() + this.listView.itemSpacing + this.listView.snapTreshold;
	        }
	        else if(flingDirection < 0)
	        {
	            return this.listView.absoluteChildLeft > 0 - this.listView.snapTreshold && Math.abs(dynamics.getRemainingDistance()) < this.listView.measuringView.getMeasuredWidth() + this.listView.itemSpacing + this.listView.snapTreshold;
	        }
	        return false;
	    }

	    @Override
	    public void run() {
	        // With no items there is nothing to move, so motion ends without selecting anything.
	        if(this.listView.adapter.getCount() == 0)
	        {
	            lastFlingVelocity = 0;
	            endFling();
	            return;
	        }
	       
	        String TAG =  CopyOfHorizontalListView.TAG;
	        
	        // Cleared each frame, so only a stop request made while this frame runs ends the loop
	        // at the check below.
	        this.listView.shouldStopFling = false;
	        dynamics.update2(AnimationUtils.currentAnimationTimeMillis());
	        
	        final boolean more = !dynamics.isFinished(0.4f);
	        
	        // Each frame truncates the full position rather than a step, so rounding does not
	        // build up across frames.
	        int newX = (int)dynamics.getPosition();
	       
	        int delta;
	        
	        TAG =  CopyOfHorizontalListView.TAG+" Dynamics";
            
            Log.v(TAG, "FlingRunnable.run() velocity:"+dynamics.getVelocity()+" / inSnap: "+inSnap+" / more: "+more+" / distance left: "+dynamics.getRemainingDistance());
	        
	        //onscreen, start the snap transition
	        if(!inSnap && scrollState == SCROLL_STATE_FLING && shouldSnap()) {
	        		 // A snap can start only once per fling and only from the fling state.
	        		 // startSnap posts its own next frame or ends the motion, so the rest of this
	        		 // frame is skipped.
	        		 inSnap = true;
	        	      startSnap();
	        }
	        else
	        {
	            // The list moves by the opposite of the position change: lastFlingX 0 and newX 120
	            // give a delta of -120.
	            delta = lastFlingX - newX;
	            
	            TAG =  CopyOfHorizontalListView.TAG+" Dynamics";
	            
	            Log.v(TAG, "FlingRunnable.run() delta: "+delta);
	            
	            switch(scrollState)
	            {
	                case SCROLL_STATE_SCROLL:
	                case SCROLL_STATE_FLING:
	                {
	                    // Overscroll handling runs only when trackMotionScroll returns true and no
	                    // snap is active; otherwise the frame just continues.
	                    if(!this.listView.trackMotionScroll(delta) || inSnap)
	                    {
	                        break; // exit the switch statement
	                    }
	                    // A true result from overScrollBy ends the fling and starts a spring-back
	                    // toward scrollX 0. A false result switches to the overscroll state and
	                    // resumes 16 ms later.
	                    if(this.listView.overScrollBy(delta, 0, this.listView.scrollX, 0, 0, 0, this.listView.overscrollDistance, 0, false))
	                    {
	                        lastFlingVelocity = 0;
	                        
	                        endFling();
	                        
	                        TAG =  CopyOfHorizontalListView.TAG+" Dynamics";
	                       
	                        Log.v(TAG, "FlingRunnable.run() start spring back, scrollX: "+this.listView.scrollX);
	                        
	                        springBack();
	                        return;
	                    }
	                    else
	                    {
	                    	TAG = CopyOfHorizontalListView.TAG+" Dynamics";
	                        Log.d(TAG, "FlingRunnable.run() start overscroll...");
	                        
	                        scrollState = SCROLL_STATE_OVERSCROLL;
	                        this.listView.postDelayed(this, 16); // draw at 60 fps
	                        return;
	                    }
	                }
	                case SCROLL_STATE_OVERSCROLL:
	                {
	                    // Keeps feeding the fling delta into the overscroll until overScrollBy
	                    // returns true.
	                    if(this.listView.overScrollBy(delta, 0, this.listView.scrollX, 0, 0, 0, this.listView.overscrollDistance, 0, false))
	                    {
	                        lastFlingVelocity = 0;
	                        
	                        endFling();
	                        
	                         TAG =  CopyOfHorizontalListView.TAG+" Dynamics";
	                         Log.v(TAG, "FlingRunnable.run() start spring back, scrollX: "+this.listView.scrollX);
	                        
	                        springBack();
	                        
	                        return;
	                    }
	                    break;
	                }
	                case SCROLL_STATE_SPRINGBACK: {
	                    // Applies the negated delta, the opposite sign from the other states, to
	                    // the overscroll offset.
	                    this.listView.overScrollBy(-delta, 0, this.listView.scrollX, 0, 0, 0, this.listView.overscrollDistance, 0, false);
	                    break;
	                }
	                default:
	            }

	        // Keep on drawing
	        if(more && !this.listView.shouldStopFling)
	        {
	            // Storing newX makes the next delta a per-frame step, and the velocity is kept so
	            // the next fling can accumulate it.
	            lastFlingX = newX;
	            lastFlingVelocity = (int)dynamics.getVelocity();
	            
	            TAG =  CopyOfHorizontalListView.TAG+" Dynamics";
	            
	            Log.v(TAG, "run() velocity: "+lastFlingVelocity+" distance left: "+dynamics.getRemainingDistance());
	            
	            // Remaining time is read from the Android Scroller, not from the dynamics object.
	            long timeLeft = scroller.getDuration() - scroller.timePassed();
	            
	            // Starts a 250 ms dim animation when at most 250 ms remain, no dim is already
	            // running and the position scroller is idle.
	            if(this.listView.unselectedItemsDimEnabled && this.listView.unselectedItemsDimEnabled && !this.listView.dimController.isAnimating() && timeLeft <= 250L && timeLeft > 0 && !this.listView.positionScroller.isRunning())
	            {
	                this.listView.dimController.animateDim(false, this.listView, this.listView.getChildForPosition(this.listView.nextSelectedPosition), true, 250L);
	            }
	            
	            // Reposts for the next animation frame without a fixed delay.
	            this.listView.post(this);
	        }
	        else {
	            // Motion is over: the carried velocity is cleared so the next fling starts fresh,
	            // and the pending selection is applied before the reset.
	            lastFlingVelocity = 0;
	            
	            TAG =  CopyOfHorizontalListView.TAG;
	            
	            Log.v(TAG, "FlingRunnable.run() -> fling finished, update selection to "+this.listView.nextSelectedPosition);
	            
	            this.listView.setSelection(this.listView.nextSelectedPosition);
	            endFling();
	        }
	        }
	    }

    /**
     * Same per-frame flow as run(), but driven by the active Android Scroller and without the snap
     * trigger. computeScrollOffset returns false once that scroller has finished.
     */
    public void runOld() {
        if(this.listView.adapter.getCount() == 0)
        {
            lastFlingVelocity = 0;
            endFling();
            return;
        }
        this.listView.shouldStopFling = false;
        // This local copy shadows the field, so the whole frame reads one scroller even if the
        // field is reassigned during it.
        Scroller scroller = this.scroller;
        boolean more = scroller.computeScrollOffset();
        int newX = scroller.getCurrX();

        String TAG =  CopyOfHorizontalListView.TAG;
        Log.d(TAG, "FlingRunnable.run() distance left: "+ Math.abs(newX - scroller.getFinalX()) + " / width: "+this.listView.getWidth()+" / inSnap: "+inSnap+" / more: "+more);
        
        int delta;
        
        delta = lastFlingX - newX;
        
        switch(scrollState)
        {
            case SCROLL_STATE_SCROLL:
            case SCROLL_STATE_FLING:
            {
                if(!this.listView.trackMotionScroll(delta) || inSnap)
                {
                    break; // exit the switch statement
                }
                if(this.listView.overScrollBy(delta, 0, this.listView.scrollX, 0, 0, 0, this.listView.overscrollDistance, 0, false))
                {
                    lastFlingVelocity = 0;
                    
                    endFling();
                    springBack();
                    return;
                }
                else
                {
                    scrollState = SCROLL_STATE_OVERSCROLL;
                   this.listView.postDelayed(this, 16);
                    return;
                }
            }
            case SCROLL_STATE_OVERSCROLL:
            {
                if(this.listView.overScrollBy(delta, 0, this.listView.scrollX, 0, 0, 0, this.listView.overscrollDistance, 0, false))
                {
                    lastFlingVelocity = 0;
                    endFling();
                    springBack();
                    return;
                }
                break;
            }
            case SCROLL_STATE_SPRINGBACK: {
                this.listView.overScrollBy(-delta, 0, this.listView.scrollX, 0, 0, 0, this.listView.overscrollDistance, 0, false);
                break;
            }
            default:
        }
        if(more && !this.listView.shouldStopFling)
        {
            lastFlingX = newX;
            lastFlingVelocity = (int)scroller.getCurrVelocity();
            
            Log.v(TAG, "run() velocity: "+lastFlingVelocity+" distance left: "+ Math.abs(newX - scroller.getFinalX()));
            
            long timeLeft = scroller.getDuration() - scroller.timePassed();
            
            if(this.listView.unselectedItemsDimEnabled && this.listView.unselectedItemsDimEnabled && !this.listView.dimController.isAnimating() && timeLeft <= 250L && timeLeft > 0 && !this.listView.positionScroller.isRunning())
            {
                this.listView.dimController.animateDim(false, this.listView, this.listView.getChildForPosition(this.listView.nextSelectedPosition), true, 250L);
            }
            
            // Unlike run(), this waits 16 ms between frames.
            this.listView.postDelayed(this, 16); // draw at 60 fps
        }
        else {
            lastFlingVelocity = 0;
            
            Log.v(TAG, "FlingRunnable.run() -> fling finished, update selection to "+this.listView.nextSelectedPosition);
            this.listView.setSelection(this.listView.nextSelectedPosition);
            
            endFling();
        }
    }
	}
