/*
 * A View that shows a cursor of messages as a vertical stack of card thumbnails: the current card
 * at full size, newer cards as strips above it and older ones as strips below. currentItemOffset
 * holds the fractional scroll between cards and a swappable DrawMethod paints each frame; the draw
 * methods read this class's package fields directly. Drags from ComplexStackInteractionHandler go
 * through setScrollOffset, which moves the cursor once the offset passes half a card, and flings
 * go to animateScroll. Animations run on static ObjectAnimators that drive scrollIndex or
 * currentItemOffset with this view as listener; onAnimationEnd restores the default draw method
 * and zero offset. Cursor listeners attached in setConversationCursor start overlay animations,
 * and a feedback icon drawable is drawn over the current card.
 */
package com.renreria.bambooloop.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.LoopUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.animation.PolynomialInterpolator;
import com.renreria.bambooloop.animation.transition.CardOverlay;
import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.callbacks.Sentinel;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.cursor.CollectionItemChangeListener;
import com.renreria.bambooloop.data.cursor.Cursor;
import com.renreria.bambooloop.data.cursor.EditableCursor;
import com.renreria.bambooloop.dispatch.MessageFlagListener;
import com.renreria.bambooloop.popup.BitmapRefCounter;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.sound.SoundPlayer;
import com.renreria.bambooloop.style.StyleSetCache;
import com.renreria.bambooloop.views.adapter.MessageThumbProvider;
import com.renreria.bambooloop.views.adapter.MessageThumbUpdateCallback;

public class ConversationStack extends View implements Animator.AnimatorListener, MessageFlagListener, MessageThumbUpdateCallback
{
  /**
   * Multiplies the computed time t into a duration in milliseconds in animateScroll and
   * animateToIndex; animateCurrentItemOffset uses t unscaled.
   */
  private static final float ANIM_DURATION_SCALE = 7.0f;

  /**
   * Modes accepted by getSnapshot(int).
   */
  public static final int DRAW_MODE_USE_CURRENT = -1;
  public static final int DRAW_MODE_DRAW_SELECTED = 1;

  /**
   * Values passed to animateRemoveCurrent; +1 animates the scroll index to the next card and -1 to
   * the previous.
   */
  public static final int REMOVE_DIR_SCROLL_TO_NEXT = 1;
  public static final int REMOVE_DIR_SCROLL_TO_PREVIOUS = -1;

  private static final boolean DEBUG = false;
  
  /**
   * State sets chosen by refreshFeedbackIcon and onMessageFlagChanged; each selects an image in the
   * feedback icon's StateListDrawable.
   */
  private static final int[] FEEDBACK_ICON_JUST_LIKED_STATE_SET = {android.R.attr.state_first};
  private static final int[] FEEDBACK_ICON_SELECT = new int[] {android.R.attr.state_activated};
  private static final int[] FEEDBACK_ICON_ALREADY_SELECTED = new int[] { android.R.attr.state_active};
  private static final int[] FEEDBACK_NOT_SELECTED = ConversationStack.EMPTY_STATE_SET;


  /**
   * Scratch rects shared by every draw method of every stack instance. Each draw overwrites them
   * before use, so no value survives between draws.
   */
  static final RectF drawingRectF = new RectF();
  static final Rect drawingRect = new Rect();

  static final String TAG = ConversationStack.class.getSimpleName();

  /**
   * One paint reused by all draw methods; they reset its alpha before each bitmap they draw.
   */
  Paint itemPaint = new Paint();

  /**
   * Fraction of a card scrolled away from the current item, positive towards next.
   * setCurrentItemOffset clamps it, while deselect writes it directly.
   */
  float currentItemOffset = 0.0f;

  private Consumer<Cursor<Message>> stackChangeListener;

  //if animation for overlay card should be active
  private boolean overlayAnimationsEnabled = true;

  //the message thumbs storage
  MessageThumbProvider messageThumbProvider;


  /**
   * Stays null until setConversationCursor; the draw methods and several listeners dereference it
   * without checking.
   */
  Cursor<Message> conversationCursor;

  /**
   * Alternatives to the default draw method, chosen by the removal, add and snapshot code paths.
   */
  DrawMethod cardRemovalMethod;
  /**
   * -1 or +1, set before cardRemovalMethod draws; CardRemovalDrawMethod uses it to decide which
   * message feeds each side.
   */
  int cardRemovalDirection;

  private DrawMethod interactionDrawMethod;
  DrawMethod addFirstDrawMethod;
  DrawMethod drawNothingMethod;

  private DrawMethod drawSelectedOnlyDrawMethod;

  private CardFlipListener cardFlipListener;

  //keeping reference so we do not create every time
  private CollectionItemChangeListener<Message> onItemAddedListener;

  //keeping references so we do not regenerate them on every message change
  private CollectionItemChangeListener<Message> onCurrentMessageRemovedListener;

  //handler for current message change events
  private CollectionItemChangeListener<Message> onCurrentMessageChangeListener;

  ConvStackLayoutConfig layoutConfig;
  //where the static selected thumb is drawn
  private RectF staticCardRect;

  //the feedback icon drawable
  private StateListDrawable feedbackIconDrawable;

  private ColorFilter feedbackIconColorFilter;

  private ColorFilter blackAndWhiteFilter;
  private ColorFilter clearFilter;

  private Rect feedbackIconBounds;


  private boolean bIsSelected = false;
  private boolean bCurrentMessageStaticSelected = false;


  private BiConsumer<View, Integer> animationStartListener;
  private BiConsumer<View, Integer> animationEndListener;


  /**
   * Static, so one animator of each kind serves all instances; obtainAnimator throws while another
   * stack is still its target.
   */
  private static ObjectAnimator scrollAnimator;
  private static ObjectAnimator scrollOffsetAnimator;
  private static PolynomialInterpolator accelerationInterpolator;

  private OnConvStackAnimCompleteListener animCompleteListener;



  OnClickListener onClickListener;
  OnLongClickListener onLongClickListener;



  //object used to listen for thumb change and 
  //complete apropriate overlay anim  
  private OnMessageThumbAnimRequest messageThumbLoadAnimRequest;

  private View.OnTouchListener interactionHandler;

  
  /**
   * True between interactionStarted and interactionEnded; those methods use it to keep repeated
   * calls from re-toggling static selection.
   */
  boolean inInteraction = false;


  /*
   * whether entering or already in animation, teh selected thumb should be removed from stack
   */
  void enterAnimation()
  {
    setCurrentMessageStaticSelected(false);
  }

  /*
   * tells anim is over needs to delete previous estate and
   * restore own
   */
  void exitAnimation()
  {
    setCurrentMessageStaticSelected(getCurrentItemOffset() == 0f);
  }

  boolean isInInteraction()
  {
    return inInteraction;
  }

  /*
   * called when interaction (scroll)
   * or animation (scroll, thumb removal) start 
   */
  void interactionStarted()
  {
    // Only the first call of a drag clears static selection, so the feedback icon is not
    // recomputed on every event.
    if (!inInteraction)
    {
      inInteraction = true;
      
      setCurrentMessageStaticSelected(false);
    }
  }

  /*
   * called when interaction or animation ends
   */
  void interactionEnded()
  {
    if (inInteraction)
    {
      inInteraction = false;

      // Static selection comes back only when the stack rests exactly on a card; a drag ending at
      // offset 0.2 leaves it off.
      setCurrentMessageStaticSelected(getCurrentItemOffset() == 0f);
    }
  }



  final DrawMethod getDefaultDrawMethod()
  {
    return interactionDrawMethod;
  }
  
  final void setDrawMethod(DrawMethod nm)
  {
    // Invalidates so the new method paints on the next frame.
    currentDrawMethod = nm;
    invalidate();
  }

  //takes a snapshot using the given draw mode
  public Bitmap getSnapshot(int mode)
  {
    // The draw method is swapped without invalidating, because getSnapshot() draws into the cache
    // right away; setDrawMethod then restores the old one and repaints. An unknown mode behaves
    // like DRAW_MODE_USE_CURRENT.
    DrawMethod odm = currentDrawMethod;
    
    switch (mode)
    {
      case DRAW_MODE_DRAW_SELECTED:
        
        currentDrawMethod = drawSelectedOnlyDrawMethod;
        break;

      case DRAW_MODE_USE_CURRENT:
        break;
    }
    
    Bitmap snap = getSnapshot();
    
    //restore inital state    
    setDrawMethod(odm);

    return snap;
  }

  /**
   * Returns a copy of the view's drawing cache.
   */
  public Bitmap getSnapshot()
  {
    final boolean wasDrawingCacheEnabled = isDrawingCacheEnabled();
    // The cache is copied before its enabled state is restored, because disabling the drawing
    // cache can free the bitmap that getDrawingCache returned.
    setDrawingCacheEnabled(true);
    Bitmap src = getDrawingCache();
    Bitmap copy = src.copy(src.getConfig(), false);
    setDrawingCacheEnabled(wasDrawingCacheEnabled);

    return copy;

  }

  public ConversationStack(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  private DrawMethod currentDrawMethod;

  public ConversationStack(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    // The config is created before the draw methods, the feedback icon and the static card rect,
    // all of which read it.
    layoutConfig = StyleSetCache.getInstance(context.getApplicationContext()).getStyleSet(attrs, ConvStackLayoutConfig.class);

    interactionDrawMethod = new InteractionDrawMethod(this);
    addFirstDrawMethod = new FirstDrawMethod(this);
    cardRemovalMethod = new CardRemovalDrawMethod(this); 
    drawNothingMethod = new DrawNothingMethod(this);
    drawSelectedOnlyDrawMethod = new SelectedOnlyDrawMethod(this);
    
    // Interaction drawing is the default that animation ends restore.
    currentDrawMethod = getDefaultDrawMethod();
    
    onItemAddedListener = new ItemAddedListener(this);

    onCurrentMessageRemovedListener = new CurrentMessageRemovedListener(this);

    onCurrentMessageChangeListener = new CurrentMessageChangeListener(this);

    initFeedbackIcon();
    // Runs before layout, when getHeight() is 0; the half height cancels out of the formula, so
    // the rect still comes out right.
    initStaticCardRect();

    itemPaint.setFilterBitmap(true);
    itemPaint.setAntiAlias(true);

    // The same handler instance is reused by every later updateInteractionAllowed call.
    setOnTouchListener(getInteractionListener());


  }
  
  public Cursor<Message> getConversationCursor()
  {
    return conversationCursor;
  }

  public void setConversationCursor(Cursor<Message> conversationCursor)
  {
    // Acts only on a real change: from null to a cursor, or from a cursor to one that is not equal
    // to it. Passing the current cursor again does nothing.
    if ((this.conversationCursor == null && conversationCursor != null) || (this.conversationCursor != null && !this.conversationCursor.equals(conversationCursor)))
    {
      if (messageThumbLoadAnimRequest != null)
      {
        //should never get here
        try
        {
          throw new RuntimeException("Skipping card animation !!");
        }
        catch (Throwable t)
        {
          t.printStackTrace();
        }

        clearThumbLoadAnimRequest();        
      }
      
      
      // Detaches from the old editable cursor so its add, remove and selection events stop
      // reaching this view.
      if (this.conversationCursor != null && this.conversationCursor instanceof EditableCursor)
      {
        ((EditableCursor) this.conversationCursor).setOnCurrentItemRemovedListener(null);
        ((EditableCursor) this.conversationCursor).setOnItemAddedListener(null);

        ((EditableCursor) this.conversationCursor).removeOnSelectionChangeListener(onCurrentMessageChangeListener);
      }

      if (this.conversationCursor != null && this.conversationCursor instanceof Sentinel)
      {
        Cursor<Message> old = this.conversationCursor;
      }

      // Ends a running scroll before the swap, so its end callbacks, which reset the offset and
      // the icon, still see the old cursor.
      if (hasAnimation())
      {
        endAnimation();
      }

      this.conversationCursor = conversationCursor;


      if (this.conversationCursor != null)
      {

        if (conversationCursor instanceof EditableCursor)
        {
          ((EditableCursor) this.conversationCursor).setOnCurrentItemRemovedListener(onCurrentMessageRemovedListener);
          ((EditableCursor) this.conversationCursor).setOnItemAddedListener(onItemAddedListener);

          ((EditableCursor) this.conversationCursor).addOnSelectionChangeListener(onCurrentMessageChangeListener);
        }
        // An empty cursor hides the icon, because getCurrent has nothing to return.
        updateFeedbackIcon(conversationCursor.isEmpty() ? null : conversationCursor.getCurrent());

      }
      else
      {
        updateFeedbackIcon(null);

      }

      // setCurrentMessageStaticSelected refreshes only when the flag changes, so
      // refreshFeedbackIcon follows unconditionally for the new cursor.
      setCurrentMessageStaticSelected(currentItemOffset == 0.0f);
      refreshFeedbackIcon();

      if (stackChangeListener != null)
      {
        stackChangeListener.call(conversationCursor);
      }

      updateInteractionAllowed();
      
      if (conversationCursor != null)
      {
        invalidate();
      }
    }
  }

  /**
   *
   * @return the current item offset, clamped between -1 and 1
   */
  public float getCurrentItemOffset()
  {
    return currentItemOffset;
  }

  public void setCurrentItemOffset(float currentItemOffset)
  {
    final float offsetLimit = layoutConfig.getMaxItemOffset();
    // Clamps to ±getMaxItemOffset: 1.7 becomes 1 and -3 becomes -1. ObjectAnimator's
    // currentItemOffset property also sets the value through this method.
    currentItemOffset = Math.max(Math.min(currentItemOffset, offsetLimit), -offsetLimit);

    if (this.currentItemOffset != currentItemOffset)
    {
      this.currentItemOffset = currentItemOffset;
      invalidate();
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
  }

  
  public void setScrollOffset(float amount)
  {
    // The delta is added to the current offset, and every half card crossed moves the cursor while
    // a neighbour exists. With offset 0.3, adding 1.9 gives 2.2, which becomes two moveToNext
    // calls and 0.2. At the last card, 0.8 stays and is clamped to at most 1.
    amount += getCurrentItemOffset();

    boolean bSwitch = false;

    while (amount > 0.5f && getConversationCursor().getNextCount() > 0)
    {
      amount -= 1;
      getConversationCursor().moveToNext();
      bSwitch = true;
    }

    while (amount < -0.5f && getConversationCursor().getPreviousCount() > 0)
    {
      getConversationCursor().moveToPrevious();
      amount += 1;
      bSwitch = true;
    }

    // The flip listener and the sound fire once per call, however many cards were passed.
    if (bSwitch)
    {
      if (cardFlipListener != null)
        cardFlipListener.cardFlipped();

      playFlipSoundIfAny();

      invalidate();

    }
    setCurrentItemOffset(amount);

  }

  final void playFlipSoundIfAny()
  {
    // -1 means no sound is configured.
    if (layoutConfig.soundEffectResId != -1)
      getSoundManager().play(layoutConfig.soundEffectResId);
  }

  final SoundPlayer getSoundManager()
  {
    // The sound and bitmap managers come from the context's getSystemService under app-specific
    // names.
    return (SoundPlayer) getContext().getSystemService("loop_app_sound_man");
  }

  final BitmapRefCounter getBitmapManager()
  {
    return (BitmapRefCounter) getContext().getSystemService("loop_bitmap_man");
  }

  public float getScrollOffset()
  {
    return currentItemOffset;
  }

  public ConvStackLayoutConfig getLayoutConfig()
  {
    return layoutConfig;
  }

  public void setLayoutConfig(ConvStackLayoutConfig layoutConfig)
  {
    this.layoutConfig = layoutConfig;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    canvas.scale(1.00001f, 1.00001f);
    // The draw method paints the cards first, so the feedback icon, positioned by
    // bindFeedbackIconToCard when that method calls it, ends up on top.
    currentDrawMethod.draw(canvas);

    if (feedbackIconDrawable.isVisible())
    {
      feedbackIconDrawable.draw(canvas);
    }
  }

  @Override
  public void invalidate()
  {
    super.invalidate();
  }

  public float getScrollIndex()
  {
    // The cursor index plus the fractional offset: index 4 with offset -0.25 gives 3.75.
    return getConversationCursor().getCurrentIndex() + getCurrentItemOffset();
  }

  public void setScrollIndex(float index)
  {
    // Works through setScrollOffset, so the animator's scrollIndex property flips cards as it
    // passes them. From 3.75, setting 5.1 gives a delta of 1.35, then an amount of 1.1, then one
    // moveToNext and an offset of 0.1.
    this.setScrollOffset(index - getScrollIndex());    
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Measure specs are ignored; the size comes only from the layout config.
    setMeasuredDimension(getLayoutConfig().getStackComponentTotalWidth(), getLayoutConfig().getStackHeight());
  }
  
  public Bitmap getForegroundItem()
  {
    return getMessageThumb(conversationCursor.getCurrent(), 0, 0.0f);
  }
  
  /**
   * Created lazily once for the whole process, with its interpolator from the app resource
   * service. The first call also creates the shared PolynomialInterpolator that
   * getScrollAnimatorInterpolator returns.
   */
  private static ObjectAnimator obtainAnimator(ConversationStack target)
  {
    if (scrollAnimator == null)
    {
      scrollAnimator = new ObjectAnimator();
      scrollAnimator.setPropertyName("scrollIndex");
      
      if (accelerationInterpolator == null)
        accelerationInterpolator = new PolynomialInterpolator();

      scrollAnimator.setInterpolator(getAppResources(target.getContext()).getInterpolator(R.id.inter_pretty_ease_out));
    }

    // A target is cleared only by releaseAnimator, so starting a scroll on any stack while another
    // scroll runs throws here.
    if (scrollAnimator.getTarget() != null)
      throw new RuntimeException("Parallel animations in ConversationStack - need to handle this case");

    scrollAnimator.setTarget(target);
    // The listener is added on every obtain and removed by releaseAnimator's removeAllListeners,
    // so listeners do not pile up.
    scrollAnimator.addListener(target);
    
    return scrollAnimator;
  }

  private static ObjectAnimator obtainScrollOffsetAnimator(ConversationStack target)
  {
    if (scrollOffsetAnimator == null)
    {
      scrollOffsetAnimator = new ObjectAnimator();
      scrollOffsetAnimator.setPropertyName("currentItemOffset");

      if (accelerationInterpolator == null)
        accelerationInterpolator = new PolynomialInterpolator();

      scrollOffsetAnimator.setInterpolator(getAppResources(target.getContext()).getInterpolator(R.id.inter_pretty_ease_out));
    }

    if (scrollOffsetAnimator.getTarget() != null)
      throw new RuntimeException("Parallel animations in ConversationStack - need to handle this case");

    scrollOffsetAnimator.setTarget(target);
    scrollOffsetAnimator.addListener(target);

    return scrollOffsetAnimator;
  }


  private static AnimationFactory getAppResources(Context context)
  {
    return (AnimationFactory) context.getSystemService("loop_app_resources");
  }

  
  private static void releaseAnimator(Animator animator)
  {
    animator.setTarget(null);
    animator.removeAllListeners();
  }

  private ObjectAnimator getScrollAnimator()
  {
    // Reports the shared animator only while it targets this view, which makes hasAnimation per
    // instance; scrollOffsetAnimator is not checked.
    return (scrollAnimator != null
        && scrollAnimator.getTarget() == this) ? scrollAnimator : null;
  }

  private PolynomialInterpolator getScrollAnimatorInterpolator()
  {
    return (accelerationInterpolator);
  }

  public boolean hasAnimation()
  {
    return getScrollAnimator() != null;
  }

  public void cancelAnimation()
  {
    // Callers check hasAnimation first; with no animation, getScrollAnimator returns null.
    getScrollAnimator().cancel();
  }

  public void endAnimation()
  {
    getScrollAnimator().end();
  }

  public void animateScroll(float speed)
  {
    // A third of the speed, capped at 0.02 in magnitude. For example, 0.03 becomes 0.01, and with
    // a = 0.00014285714 that gives t = 70, s = 0.35 + 0.7 = 1.05 and a duration of 7 × 70 = 490
    // ms.
    float cVel = speed / 3.0f;

    float cSign = Math.signum(cVel);

    cVel = cSign * Math.min(Math.abs(cVel), 0.02f);

    // With no speed, or an offset of at least half a card in the fling's direction, the stack just
    // settles instead of gliding.
    if ((Math.abs(getCurrentItemOffset()) >= 0.5f && getCurrentItemOffset() * cSign > 0f) || cVel == 0f)
    {
      this.animateSnapToNearest(cSign);
    }
    else
    {
      float a = layoutConfig.getScrollDeceleration();

      float t = Math.abs(cVel / a);

      float s = 0.5f * a * t * t + Math.abs(cVel) * t;

      float s0 = this.getScrollIndex();

      // The target is rounded to a whole card: 4.2 + 1.05 rounds to 5.
      float s1 = Math.round(this.getScrollIndex() + Math.signum(cVel) * s);
      //clamp
      float maxS = getConversationCursor().getCurrentIndex() + getConversationCursor().getNextCount();
      float minS = getConversationCursor().getCurrentIndex() - getConversationCursor().getPreviousCount();

      // A target beyond the last card in the fling's direction is pulled back to that end. The
      // distance and time are recomputed from the shorter stretch.
      boolean bClampFinal = (cSign > 0) ? maxS < s1 : minS > s1;

      if (bClampFinal)
      {
        s1 = cSign > 0 ? maxS : minS;
        s = Math.abs(getScrollIndex() - s1);
        t = LoopUtils.timeToCover(Math.abs(cVel), a, s);
      }
      
      boolean bOverflow = s1 > maxS || s1 < minS;

      // If the target is the same card as the start, the stack just snaps back instead of running
      // a glide of zero cards.
      if (bOverflow || Math.round(s1) == Math.round(s0)) //the "halt" anim
      {
        this.animateSnapToNearest(cSign);
        return;
      }

      // Throws if any stack's scroll animation still holds the shared animator.
      ObjectAnimator anim = obtainAnimator(this);

      anim.setFloatValues(s0, s1);

      this.getScrollAnimatorInterpolator().setQuadraticCoefficient(a);
      this.getScrollAnimatorInterpolator().setLinearCoefficient(Math.abs(cVel));
      this.getScrollAnimatorInterpolator().setTimeScale(t);
      this.getScrollAnimatorInterpolator().setDivisor(s);
      // Milliseconds: ANIM_DURATION_SCALE times t.
      anim.setDuration((long) (ANIM_DURATION_SCALE * t));

      anim.start();
    }
  }

  private void animateToIndex(float targetIndex, float initialVelocity)
  {
    float acceleration = layoutConfig.getScrollDeceleration();

    float s0 = getScrollIndex();

    //the absolute scroll distance
    float s = Math.abs(getScrollIndex() - targetIndex);
    // The travel time for distance s, starting from initialVelocity and accelerating by the
    // configured coefficient.
    float t = LoopUtils.timeToCover(Math.abs(initialVelocity), acceleration, s);

    ObjectAnimator anim = obtainAnimator(this);

    anim.setFloatValues(s0, targetIndex);

    this.getScrollAnimatorInterpolator().setQuadraticCoefficient(acceleration);
    this.getScrollAnimatorInterpolator().setLinearCoefficient(Math.abs(initialVelocity));
    this.getScrollAnimatorInterpolator().setTimeScale(t);
    this.getScrollAnimatorInterpolator().setDivisor(s);
    anim.setDuration((long) (ANIM_DURATION_SCALE * t));

    anim.start();
  }

  private void animateToIndex(float tIndex)
  {
    animateToIndex(tIndex, layoutConfig.getDefaultScrollVelocity());
  }

  private void animateCurrentItemOffset(float offset)
  {
    animateCurrentItemOffset(offset, 0L);
  }

  
  final void animateCurrentItemOffset(float offset, long delay)
  {
    // Runs on scrollOffsetAnimator, with a duration of t itself rather than t scaled by
    // ANIM_DURATION_SCALE.
    float initialVelocity = layoutConfig.getDefaultScrollVelocity();
    float acceleration = layoutConfig.getScrollDeceleration();

    float s = Math.abs(offset);
    float t = LoopUtils.timeToCover(Math.abs(initialVelocity), acceleration, s);

    ObjectAnimator anim = obtainScrollOffsetAnimator(this);

    // Always animates from the given offset back to 0 through setCurrentItemOffset, so a starting
    // value beyond ±1 is clamped.
    anim.setFloatValues(offset, 0f);

    this.getScrollAnimatorInterpolator().setQuadraticCoefficient(acceleration);
    this.getScrollAnimatorInterpolator().setLinearCoefficient(Math.abs(initialVelocity));
    this.getScrollAnimatorInterpolator().setTimeScale(t);
    this.getScrollAnimatorInterpolator().setDivisor(s);

    anim.setStartDelay(delay);
    // The delay lets the caller's overlay start first; CurrentMessageRemovedListener passes 100
    // ms.
    anim.setDuration((long) t);

    anim.start();
  }

  public void animateSnapToNearest()
  {
    float dIndex = getConversationCursor().getCurrentIndex();

    if (getCurrentItemOffset() != 0f)
    {
      // Half a card or more moves the target one card over, clamped by the available neighbours:
      // index 4, offset 0.6 and 2 next cards give 5. Less than half returns to index 4, and an
      // offset of exactly 0 starts nothing.
      if (Math.abs(getCurrentItemOffset()) >= 0.5f)
      {
        //the amount we are to scroll      
        float sit = Math.round(getCurrentItemOffset());
      
        sit = sit > 0 ? Math.min(sit, getConversationCursor().getNextCount()) : Math.max(sit, -getConversationCursor().getPreviousCount());

        dIndex += sit;
      }
    
      animateToIndex(dIndex);
    }
  }

  public void animateSnapToNearest(float velocity)
  {
    // The velocity is not used; the target is always the current index, even when the offset is
    // already 0.
    float dIndex = getConversationCursor().getCurrentIndex();
    
    this.animateToIndex(dIndex);
  }

  @Override
  public void onAnimationStart(Animator animator)
  {
    enterAnimation();

  }

  @Override
  public void onAnimationEnd(Animator animator)
  {
    // The animator is released before the completion listener runs, so the listener can start a
    // new animation without obtainAnimator throwing. The offset is zeroed before exitAnimation so
    // static selection comes back.
    setDrawMethod(getDefaultDrawMethod());
    releaseAnimator(animator);
    
    setCurrentItemOffset(0);

    if (getAnimCompleteListener() != null)
    {
      getAnimCompleteListener().onAnimationComplete(this);
    }

    exitAnimation();
  }

  @Override
  public void onAnimationCancel(Animator animator)
  {
    // Releases the animator and re-evaluates static selection; neither the offset nor the draw
    // method is reset here.
    releaseAnimator(animator);
    exitAnimation();
  }

  @Override
  public void onAnimationRepeat(Animator animator)
  {
    throw new RuntimeException("Anim cannot repeat");
  }

  public void setCardFlipListener(CardFlipListener cardFlipListener)
  {
    this.cardFlipListener = cardFlipListener;
  }

  /**
   * Animates the removal of the current item.
   *
   * @param direction the removal direction
   */
  public void animateRemoveCurrent(int direction)
  {
    // The direction is stored before the draw method switches, since CardRemovalDrawMethod reads
    // it on the next frame.
    this.cardRemovalDirection = direction;
    setDrawMethod(cardRemovalMethod);

    this.animateToIndex(getConversationCursor().getCurrentIndex() + direction);
  }

  /**
   * @return the anim resource for this message
   */
  final int getAppropriateAddAnim(Message message)
  {
    return message.isIncoming() ? layoutConfig.receivedMessageAddAnim : layoutConfig.itemAddAnim;
  }

  void playCardOverlayAnim(Message message, int animRes)
  {
    playCardOverlayAnim(message, animRes, null);
  }

  void playCardOverlayAnim(Message message, int animRes, Runnable animCompleteAction)
  {
    if (animRes != -1)
    {
      // -1 means the config has no animation for this case, and then nothing is shown.
      Bitmap thumb = messageThumbProvider.getMessageThumb(message);
      
      playCardOverlayAnim(thumb, animRes, animCompleteAction);
    }

  }

  private void addThumbLoadAnimRequest(Message incoming, int anim, Runnable animComplete)
  {
    //this should be an invariant set way up the call stack, add safety checks for now

    if (messageThumbLoadAnimRequest != null)
    {
      //should never get here
      try
      {
        throw new RuntimeException("Skipping card animation !!");
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }

      clearThumbLoadAnimRequest();
    }
    
    // Only one pending request is kept. The callback is registered before the thumb is requested,
    // so a completion reported during that request still reaches it.
    messageThumbLoadAnimRequest = new OnMessageThumbAnimRequest(this, incoming, anim, animComplete);
    messageThumbProvider.addThumbUpdateCallback(messageThumbLoadAnimRequest);
    messageThumbProvider.getMessageThumb(incoming);
  }

  final void clearThumbLoadAnimRequest()
  {
    // Unregisters before disposing, because dispose nulls the request's message, which its careFor
    // reads.
    messageThumbProvider.removeThumbUpdateCallback(messageThumbLoadAnimRequest);
    messageThumbLoadAnimRequest.dispose();
  }

  /*
   * plays the actual animation of a message thumb
   */
  void playCardOverlayAnim(Bitmap thumb, final int anim, final Runnable animCompleteAction)
  {
    final CardOverlay overlay = new CardOverlay();
    // The context must be an Activity, because the overlay is shown in it; any other context fails
    // the cast.
    overlay.showCardNoAnimation((Activity) getContext(), thumb);

    Animation a = getAppResources(getContext()).getAnimation(anim);

    Animation.AnimationListener listener = new Animation.AnimationListener()
    {
      @Override
      public void onAnimationStart(Animation animation)
      {        
        dispatchAnimationStart(anim);
      }

      @Override
      public void onAnimationEnd(Animation animation)
      {
        // The end of the overlay restores interaction drawing, which undoes the drawNothing,
        // addFirst or removal method the caller chose.
        ConversationStack.this.setDrawMethod(ConversationStack.this.getDefaultDrawMethod());
        animation.setAnimationListener(null);
        overlay.hide();
        if (animCompleteAction != null)
          animCompleteAction.run();

        dispatchAnimationEnd(anim);
      }


      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }
    };
    
    a.setAnimationListener(listener);
    
    overlay.playAnimation(a);

    
    // The icon is updated at once, not at the animation's end, to match the cursor's current
    // message.
    updateFeedbackIcon(conversationCursor.isEmpty() ? null : conversationCursor.getCurrent());

    refreshFeedbackIcon();
  }
  
  public OnConvStackAnimCompleteListener getAnimCompleteListener()
  {
    return animCompleteListener;
  }

  public void setAnimCompleteListener(OnConvStackAnimCompleteListener animCompleteListener)
  {
    this.animCompleteListener = animCompleteListener;
  }

  final boolean isInteractionAllowed()
  {
    // A single-card cursor gives 0 + 0, so dragging stays off even while the stack is selected.
    return isSelected() && conversationCursor != null && (conversationCursor.getNextCount() + conversationCursor.getPreviousCount()) > 0;
  }

  public boolean isCurrentMessageStaticSelected()
  {
    return bCurrentMessageStaticSelected;
  }

  public void setCurrentMessageStaticSelected(boolean bCurrentMessageStaticSelected)
  {
    // Only a real change recomputes the icon, which keeps repeated calls during a drag cheap.
    if (bCurrentMessageStaticSelected != this.bCurrentMessageStaticSelected)
    {
      this.bCurrentMessageStaticSelected = bCurrentMessageStaticSelected;

      updateFeedbackIcon(conversationCursor.isEmpty() ? null : conversationCursor.getCurrent());
      refreshFeedbackIcon();
    }
  }

  final void refreshFeedbackIcon()
  {
    // Resting on a card shows one of two icon states depending on whether the stack is selected;
    // otherwise the icon's state set is empty.
    if (isCurrentMessageStaticSelected())
    {
      if (isSelected())
        updateFeedbackIconState(FEEDBACK_ICON_SELECT);
      else
        updateFeedbackIconState(FEEDBACK_ICON_ALREADY_SELECTED);
    }
    else
    {
      updateFeedbackIconState(FEEDBACK_NOT_SELECTED);
    }
  }

  @Override
  public boolean isSelected()
  {
    return bIsSelected;
  }

  @Override
  public void setSelected(boolean bIsSelected)
  {
    // The stack keeps its own flag instead of View's selected state, and reacts only to changes.
    if (bIsSelected != isSelected())
    {
      this.bIsSelected = bIsSelected;
      
      if (bIsSelected)
        select();
      else
        deselect();

     // A cached current thumb only needs a repaint; otherwise it is requested, and onThumbComplete
     // repaints once it arrives.
     if (conversationCursor != null && !conversationCursor.isEmpty())
     {
        if (messageThumbProvider.contains(conversationCursor.getCurrent()))
        {
          invalidate();
        }
        else
        {
          messageThumbProvider.getMessageThumb(conversationCursor.getCurrent());
        }
      }
    }
  }

  private void select()
  {
    updateInteractionAllowed();
    requestFocus();
  }

  private void deselect()
  {
    // Ending, rather than cancelling, runs onAnimationEnd, which resets the draw method and the
    // offset; the offset is then zeroed directly without an invalidate.
    if (hasAnimation())
      this.endAnimation();

    currentItemOffset = 0f;
    
    updateInteractionAllowed();
  }


  final void updateInteractionAllowed()
  {
    // Always installs the same handler; whether a drag may start is checked later by
    // isInteractionAllowed.
    setOnTouchListener(getInteractionListener());
  }

  private OnTouchListener getInteractionListener()
  {
    if (interactionHandler == null)
      interactionHandler = new ComplexStackInteractionHandler(this);

    return interactionHandler;
  }

  @Override
  public void setOnClickListener(OnClickListener onClickListener)
  {
    this.onClickListener = onClickListener;
  }

  @Override
  public void setOnLongClickListener(OnLongClickListener onLongClickListener)
  {
    this.onLongClickListener = onLongClickListener;
  }

  public void setStackChangeListener(Consumer<Cursor<Message>> l)
  {
    this.stackChangeListener = l;
  }

  final void dispatchAnimationStart(int anim)
  {
    dispatchAnimation(animationStartListener, anim);
  }

  final void dispatchAnimationEnd(int anim)
  {
    dispatchAnimation(animationEndListener, anim);
  }

  private void dispatchAnimation(BiConsumer<View, Integer> l, int anim)
  {
    if (l != null)
      l.call(this, anim);
  }


  public BiConsumer<View, Integer> getAnimationStartListener()
  {
    return animationStartListener;
  }

  public void setAnimationStartListener(BiConsumer<View, Integer> animationStartListener)
  {
    this.animationStartListener = animationStartListener;
  }

  public BiConsumer<View, Integer> getAnimationEndListener()
  {
    return animationEndListener;
  }

  public void setAnimationEndListener(BiConsumer<View, Integer> animationEndListener)
  {
    this.animationEndListener = animationEndListener;
  }

  @Override
  public void onMessageFlagChanged(Message message, int flagCode)
  {
    // An empty cursor has no current message to compare against.
    if (getConversationCursor() == null || getConversationCursor().isEmpty()) 
      return;
    
    if (getConversationCursor().getCurrent().equals(message))
    {
      // Reacts only when FLAG_SMILED_AT becomes set on the current message while it rests selected.
      if (flagCode == Message.FLAG_SMILED_AT && message.getFlagValue(Message.FLAG_SMILED_AT))
      {
        if (isCurrentMessageStaticSelected())
        {
          updateFeedbackIcon(message);
          updateFeedbackIconState(FEEDBACK_ICON_JUST_LIKED_STATE_SET);  
        }
      }
    }
  }

  private void initStaticCardRect()
  {
    this.staticCardRect = new RectF();

    //~ mimic drawing code
    float w = this.getLayoutConfig().getStackComponentTotalWidth();

    float iD = layoutConfig.getItemsDistance();
    float hvI = this.getLayoutConfig().getHalfVisibleItemsCount();

    float hh = 0.5f * this.getHeight();

    // The height cancels out, leaving a top of distance × hvI, the same as a resting card's top in
    // the draw methods. The width is the full component width, so the card is centred between the
    // icon outsets.
    staticCardRect.top = Math.round(hh - (hh - iD * hvI));
    staticCardRect.bottom = Math.round(staticCardRect.top + layoutConfig.getItemHeight(0f));

    staticCardRect.left = (w - layoutConfig.getItemWidth(0f)) * 0.5f;
    staticCardRect.right = w - staticCardRect.left;
  }

  private void initFeedbackIcon()
  {
    this.feedbackIconDrawable = (StateListDrawable) getContext().getResources().getDrawable(R.drawable.feedback_icon).mutate();

    this.feedbackIconBounds = new Rect();

    // The icon rests at the right edge of the component, in the outset area beside the card.
    feedbackIconBounds.right = getLayoutConfig().getStackComponentTotalWidth(); //outside the thumb
    feedbackIconBounds.left = getLayoutConfig().getStackComponentTotalWidth() - feedbackIconDrawable.getIntrinsicWidth();
    feedbackIconBounds.top = getLayoutConfig().getFeedbackIconTop();
    feedbackIconBounds.bottom = getLayoutConfig().getFeedbackIconTop() + feedbackIconDrawable.getIntrinsicHeight();

    feedbackIconDrawable.setBounds(new Rect(feedbackIconBounds));

    //so we can animate icon drawable
    feedbackIconDrawable.setCallback(this);



    AnimationFactory res = getAppResources(this.getContext());

    float cRed = res.getFraction(R.fraction.conv_item_feedback_icon_filter_red_coef);
    float cGreen = res.getFraction(R.fraction.conv_item_feedback_icon_filter_green_coef);
    float cBlue = res.getFraction(R.fraction.conv_item_feedback_icon_filter_blue_coef);

    // Each of R, G and B becomes cRed·R + cGreen·G + cBlue·B, and alpha passes through unchanged,
    // so the result is a grey image.
    ColorMatrix bcm = new ColorMatrix(new float[]
    {
      cRed, cGreen, cBlue, 0, 0,
      cRed, cGreen, cBlue, 0, 0,
      cRed, cGreen, cBlue, 0, 0,
      0, 0, 0, 1, 0
    });

    this.blackAndWhiteFilter = new ColorMatrixColorFilter(bcm);

    // Below LOLLIPOP, clearFilter stays null, and setColorFilter(null) removes any filter.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      this.clearFilter = new ColorMatrixColorFilter(new ColorMatrix());
    }

    // The icon stays hidden until updateFeedbackIcon finds a smiled-at message.
    this.feedbackIconDrawable.setVisible(false, true);


  }

  /**
   * The feedback icon always needs to be drawn
   */
  @Override
  protected boolean verifyDrawable(Drawable who)
  {
    return super.verifyDrawable(who) || who == feedbackIconDrawable;
  }

  final void bindFeedbackIconToCard(RectF bounds)
  {
    // Moves the icon by the card's displacement from its resting rect: a card top at 45 against a
    // resting top of 30 gives dy = 15.
    float dx = bounds.right - staticCardRect.right;
    float dy = bounds.top - staticCardRect.top;

    this.offsetFeedbackIcon(dx, dy);
  }

  private void offsetFeedbackIcon(float dx, float dy)
  {
    // Rounded to whole pixels, because drawable bounds are integers.
    dx = Math.round(dx);
    dy = Math.round(dy);

    offsetFeedbackIcon((int) dx, (int) dy);
  }

  private void updateFeedbackIconState(int[] stateSet)
  {
    //have to apply on current drawable
    if (feedbackIconDrawable.getState().equals(stateSet))
    {
      // int[].equals compares references, so this branch runs only when getState returns the very
      // array passed in; it re-applies the filter without changing state.
      feedbackIconDrawable.getCurrent().setColorFilter(feedbackIconColorFilter);
    }
    else
    {
      // The filter goes onto the child drawable picked for the new state, and an animated child is
      // started.
      feedbackIconDrawable.setState(stateSet);

      Drawable d = feedbackIconDrawable.getCurrent();
      d.setColorFilter(feedbackIconColorFilter);

      if (d instanceof AnimationDrawable)
      {
        ((AnimationDrawable) d).start();
      }
    }
  }

  final void updateFeedbackIcon(Message message)
  {
    // FTE messages and the absence of a message hide the icon. Otherwise it shows only for
    // smiled-at messages, grey for incoming ones; clearFilter is null below LOLLIPOP.
    if (message == null || message.isFTE())
    {
      feedbackIconDrawable.setVisible(false, false);
    }
    else
    {
      feedbackIconDrawable.setVisible(message.isSmiledAt(), false);

      if (message.isIncoming() && feedbackIconDrawable.isVisible())
        feedbackIconColorFilter = blackAndWhiteFilter;
      else
        feedbackIconColorFilter = clearFilter;
    }

  }

  private void offsetFeedbackIcon(int dx, int dy)
  {
    this.feedbackIconDrawable.setBounds(feedbackIconBounds.left + dx, feedbackIconBounds.top + dy,
        feedbackIconBounds.right + dx, feedbackIconBounds.bottom + dy);
  }

  private Bitmap getMessageThumb(Message message)
  {
    return messageThumbProvider.getMessageThumb(message);
  }
  
  public Bitmap getMessageThumb(Message message, int index, float offset)
  {
    // The current card, or any card within one card of its slot, always asks the provider. Farther
    // strips use the thumb only if it is cached: index 2 with offset 1.6 gets the default
    // background until it is loaded.
    if (index == 0 || Math.abs(offset) < 1.0f)
      return messageThumbProvider.getMessageThumb(message, index, offset);
    
    return (messageThumbProvider.contains(message) ? messageThumbProvider.getMessageThumb(message, index, offset) : messageThumbProvider.getDefaultMessageBackground());
    
  }

  public MessageThumbProvider getMessageThumbProvider()
  {
    return messageThumbProvider;
  }

  public boolean getOverlayAnimationsEnabled()
  {
    return overlayAnimationsEnabled;
  }

  public void setOverlayAnimationsEnabled(boolean overlayAnimationsEnabled)
  {
    this.overlayAnimationsEnabled = overlayAnimationsEnabled;
  }

  public void setMessageThumbProvider(MessageThumbProvider messageThumbProvider)
  {
    if (this.messageThumbProvider != null)
    {
      // Re-setting the same provider returns early, so this view is never registered twice.
      if (this.messageThumbProvider.equals(messageThumbProvider))
        return;
     
      this.messageThumbProvider.removeThumbUpdateCallback(this);
      
      if (messageThumbLoadAnimRequest != null)
      {
        //should never get here
        try
        {
          throw new RuntimeException("Skipping card animation !!");
        }
        catch (Throwable t)
        {
          t.printStackTrace();
        }
        
        clearThumbLoadAnimRequest();  
      }
    }
    
    this.messageThumbProvider = messageThumbProvider;
    
    if (this.messageThumbProvider != null)
      this.messageThumbProvider.addThumbUpdateCallback(this);
  }

  @Override
  public boolean careFor(Uri messageUri)
  {
    if (conversationCursor == null || conversationCursor.isEmpty())
      return false;
    
    // Thumbs matter for the current message, and for the neighbour only while the offset leans
    // towards it.
    return messageUri.equals(conversationCursor.getCurrent().getSnapshotUri()) 
        || (currentItemOffset > 0 && conversationCursor.getNextCount() > 0 && messageUri.equals(conversationCursor.getNext().getSnapshotUri()))
        || (currentItemOffset < 0 && conversationCursor.getPreviousCount() > 0 && messageUri.equals(conversationCursor.getPrevious().getSnapshotUri()));
  }

  @Override
  public void onThumbComplete(Uri messageUri)
  {
    // postInvalidate can be called from any thread, so a thumb completion reported off the UI
    // thread still repaints.
    this.postInvalidate();
  }

  public void onMessageThumbChanged(Message message)
  {
  }
  
  @Override
  public String toString()
  {
    return (String) this.getTag();
  }
}
