package com.renreria.bambooloop.views;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Does its own slop, long-press and velocity tracking; a vertical move past the slop starts a
 * drag.
 */
final class StackInteractionHandler implements View.OnTouchListener
{
  private ConversationStack stack;
  
  private float dragScrollDistance = Float.NaN;

  private boolean bInDrag = false;
  private float dragRefY;
  
  private boolean bInTouchSlop = false;
  private float scaledTouchSlopPow2 = Float.NaN;
  
  private long touchDownTime;

  private PointF touchDownPoint;
  
  private VelocityTracker velocityTracker;
  
  private long longPressTimeout = 0;

  public StackInteractionHandler(ConversationStack owner)
  {
    this.stack = owner;
  }
    
  private VelocityTracker getVelocityTracker()
  {
    if (velocityTracker == null)
      velocityTracker = VelocityTracker.obtain();
    
    return velocityTracker;
  }
  
  @Override
  public final boolean onTouch(View v, MotionEvent event)
  {
    boolean bReturn = false;
    
    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        
        bReturn = true;

        initTouchMetrics(v);

        getVelocityTracker().addMovement(event);
        touchDownTime = System.currentTimeMillis();
        this.onTouchDown(event.getX(), event.getY());
        
        this.dragStart(event.getY(), v);
        break;

      // Falls through to the release handling, so the tracker is recycled. The slop flag is
      // cleared first so a cancel never clicks.
      case MotionEvent.ACTION_CANCEL:

        this.onTouchCancel();
        bReturn = true;

      case MotionEvent.ACTION_UP:
        
      case MotionEvent.ACTION_OUTSIDE:
        
        // A units value of 1 gives pixels per millisecond.
        getVelocityTracker().addMovement(event);
        //pixels per millisecond
        getVelocityTracker().computeCurrentVelocity(1);

        dragEnd(event.getY());
        //dispose when done
        getVelocityTracker().recycle();
        // Nulled so the next gesture gets a fresh tracker.
        velocityTracker = null;
        bReturn = true;
        break;

      case MotionEvent.ACTION_MOVE:
        
        getVelocityTracker().addMovement(event);
        this.onTouchMove(event.getX(), event.getY());
        
        this.dragProgress(event.getY());
        
        bReturn = true;
        break;
        
    }

    return bReturn;
  }

  private void initTouchMetrics(View view)
  {
    //init our constants
    if (Float.isNaN(dragScrollDistance))
    {
      dragScrollDistance = view.getHeight() / 4f;
    }
    
    if (Float.isNaN(scaledTouchSlopPow2))
    {
      ViewConfiguration config = ViewConfiguration.get(view.getContext());
      float configSlop = config.getScaledTouchSlop();
      // Squared so distances compare without a square root, e.g. 8 gives 64.
      scaledTouchSlopPow2 = configSlop * configSlop;
    }
    
    if (longPressTimeout == 0L)
    {
      ViewConfiguration.get(view.getContext());
      
      longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }
  }

  private void onTouchDown(float x, float y)
  {
    bInDrag = false;
    bInTouchSlop = true;
    
    this.touchDownPoint = new PointF(x, y);
  }
  
  private void onTouchCancel()
  {
    this.bInTouchSlop = false;
  }

  private void onTouchMove(float x, float y)
  {
    if (!this.bInDrag && touchDownPoint != null)
    {
      float dx = Math.abs(this.touchDownPoint.x - x);
      // Example: 6 and 7 give 85, which is past a slop of 64.
      float dy = Math.abs(this.touchDownPoint.y - y);

      //the touch has left the touch slop
      if ((dx * dx + dy * dy) > scaledTouchSlopPow2)
      {
        this.bInTouchSlop = false;

        //and mostly vertical
        if (dy > dx)
        {
          // Only mostly vertical moves start a drag. Horizontal ones just leave the slop.
          this.bInDrag = true;
          if (stack.hasAnimation())
            stack.cancelAnimation();
          
          stack.interactionStarted();
          
          this.touchDownPoint = null;

        }
      }
    }
  }

  
  /**
   * Should be called on {@link MotionEvent#ACTION_DOWN} when a vertical drag action begins
   * 
   * @param yPos the y position offset relative to 0 reference
   * @param view the view the drag starts into
   */
  private void dragStart(float yPos, View view)
  {
    this.dragRefY = yPos;
  }

  /**
   * Should be called on {@link MotionEvent#ACTION_MOVE} to calculate movement deltas for the current drag
   * 
   * @param yPos the y position offset relative to 0 reference
   */
  private void dragProgress(float yPos)
  {
    if (this.bInDrag)
    {
      float y = yPos;
      float ddy = y - dragRefY;
      dragRefY = y;

      stack.setScrollOffset(ddy / dragScrollDistance);
    }
  }

  /**
   * Should be called on {@link MotionEvent#ACTION_UP} to finish the current drag
   * 
   * @param yPos the y position of the event
   */
  private void dragEnd(float yPos)
  {
    // A release that never left the slop is a click or a long click, depending on how long it was
    // held.
    if (!this.bInDrag && this.bInTouchSlop)
    {
      if (System.currentTimeMillis() - touchDownTime < longPressTimeout)
        stack.performClick();
      else
        stack.performLongClick();
    }
    else if (this.bInDrag)
    {
      // Does nothing when no drag started the interaction.
      stack.interactionEnded();

      bInDrag = false;

      float cVel = getVelocityTracker().getYVelocity();

      // Pixels per ms over pixels per card gives cards per ms, e.g. 2 / 100 = 0.02.
      float v = (cVel / dragScrollDistance);

      if (v != 0)
        stack.animateScroll(v);
    }
  }
}
