/*
 * Turns raw touches on the stack into gestures and maps them onto ConversationStack calls. onTouch
 * feeds every event to a GestureManager holding one BasicGestureHandler (press tracked, double tap
 * off, no drag after a long press) that reports back to this object. A single tap calls the
 * stack's click listener and a long-press start calls its long-click listener. A drag scrolls by
 * the vertical movement divided by dragScrollDistance, and release hands the fling speed to
 * animateScroll. onTouchStart must run before a drag, because it sets dragScrollDistance on the
 * first touch.
 */
package com.renreria.bambooloop.views;

import android.view.MotionEvent;
import android.view.View;

import com.renreria.bambooloop.gesture.BasicGestureHandler;
import com.renreria.bambooloop.gesture.GestureListener;
import com.renreria.bambooloop.gesture.GestureManager;

final class ComplexStackInteractionHandler implements View.OnTouchListener, GestureListener.BasicGestureListener
{
  private GestureManager gestureManager;
  private ConversationStack stack;

  public ComplexStackInteractionHandler(ConversationStack stack)
  {
    this.stack = stack;

    this.gestureManager = new GestureManager(stack.getContext());
    BasicGestureHandler.Config gc = new BasicGestureHandler.Config();

    gc.setTrackDoubleTap(false);
    gc.setTrackPress(true);
    //we want to do nothing on drag start
    gc.setDragAllowedAfterLongPress(false);

    BasicGestureHandler basicGestureHandler = new BasicGestureHandler(1, gc);
    basicGestureHandler.registerGestureListener(this);
    gestureManager.registerTouchInteractionListener(basicGestureHandler);
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    boolean returnValue = false;

    returnValue |= gestureManager.onTouchEvent(event);
    
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      // ACTION_DOWN is always consumed, because a View that does not claim the down event gets no
      // further events of that gesture, and then neither drags nor taps would reach the gesture
      // manager.
      returnValue = true;
    }
    
    return returnValue;
  }

  private float dragScrollDistance = Float.NaN;

  private void initTouchMetrics(View view)
  {
    //init our constants
    if (Float.isNaN(dragScrollDistance))
    {
      // Computed once per handler from the height at the first touch: a 520 px stack gives 130 px
      // per card of scroll.
      dragScrollDistance = view.getHeight() / 4f;
    }
  }

  @Override
  public final void onGestureInterrupted()
  {
  }

  @Override
  public final boolean onSingleTapUp(BasicGestureHandler sender)
  {
    boolean bReturn = false;

    if (stack.onClickListener != null)
    {
      // Only click listeners stored on the stack are used, since ConversationStack overrides
      // setOnClickListener to keep its own field.
      stack.onClickListener.onClick(stack);

      bReturn = true;
    }

    return bReturn;
  }

  @Override
  public final boolean onLongPressEnd(BasicGestureHandler sender)
  {
    boolean bReturn = false;

    return bReturn;
  }

  @Override
  public final boolean onLongPressStart(BasicGestureHandler sender)
  {
    boolean bReturn = false;

    if (stack.onLongClickListener != null)
    {
      stack.onLongClickListener.onLongClick(stack);
      bReturn = true;
    }

    return bReturn;
  }

  //long press progress has no use for us
  @Override
  public final boolean onLongPressProgress(BasicGestureHandler sender)
  {
    return false;
  }

  @Override
  public final boolean onSingleTapConfirmed(BasicGestureHandler sender)
  {
    boolean bReturn = false;

    return bReturn;
  }

  @Override
  public final boolean onDoubleTap(BasicGestureHandler sender)
  {
    return false;
  }

  @Override
  public final void onTouchStart(BasicGestureHandler sender)
  {
    initTouchMetrics(stack);
  }

  private float dragRefY;

  /**
   * Starts a drag when interaction is allowed, stopping any running scroll animation.
   */
  @Override
  public final boolean onDragStart(BasicGestureHandler sender)
  {

    boolean returnValue = false;

    // Without a drag start, no interactionStarted is sent and no running animation is cancelled;
    // isInteractionAllowed requires selection and at least one other card.
    if (!stack.isInteractionAllowed())
    {
    }
    else
    {
      // A running scroll animation owns the scroll index, so it is cancelled before the finger
      // takes over.
      if (stack.hasAnimation())
        stack.cancelAnimation();

      stack.interactionStarted();


      // The reference y for onDrag's per-event deltas.
      this.dragRefY = sender.getCurrentY();
      returnValue = true;

    }
    return returnValue;
  }

  /**
   * Scrolls the stack by the vertical movement since the last event.
   */
  @Override
  public final boolean onDrag(BasicGestureHandler sender)
  { 
    float y = sender.getCurrentY();
    float ddy = y - dragRefY;
    dragRefY = y;
    
    // Delta in cards: moving 65 px with a 130 px distance adds 0.5, which setScrollOffset may turn
    // into a card flip.
    stack.setScrollOffset(ddy / dragScrollDistance);
    return true;
  }

  /**
   * Start animations if necessary
   */
  @Override
  public final boolean onDragEnd(BasicGestureHandler sender)
  {
    // Called before animateScroll, so static selection is re-evaluated first and any new
    // animation's start callback can clear it again.
    stack.interactionEnded();

    float cVel = sender.getCurrentVelocityY();

    // Converts the handler's velocity into the stack's units: 1300 over 1000 × 130 gives 0.01.
    float v = (cVel / (1000 * dragScrollDistance));


    if (v != 0)
      stack.animateScroll(v);


    return true;
  }
}
