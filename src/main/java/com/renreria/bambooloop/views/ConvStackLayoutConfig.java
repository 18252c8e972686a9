/*
 * Holds the stack's geometry and resources, filled by setAttributes from the view's styled
 * attributes and the app's dimension resources, and queried by ConversationStack and its draw
 * methods. Cards sit itemDistance apart vertically and shrink by itemIndent on each side for every
 * card of distance from the current one. halfVisibleItemsCount bounds the strips shown on each
 * side and feeds the measured height. setBgrClipRect and setFullClipRect choose which part of a
 * thumb or shadow bitmap fills a card rectangle. The animation ids, the sound id and the shadow
 * bitmaps are read by the view as package fields.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Interpolator;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.animation.interpolator.EaseOutInterpolator;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.style.StyleSetBase;

/**
 * Contains layout dimensions for the conversation stack
 */
public class ConvStackLayoutConfig extends StyleSetBase
{

  /**
   * The item with, not including the thumb inset
   */
  private int itemWidth;
  /**
   * Height of the current card; setAttributes sets it to the card width divided by the aspect
   * ratio.
   */
  private int itemHeight;
  /**
   * Shrink applied to each side of a card per card of distance; see getItemWidth(float).
   */
  private float itemIndent;
  /**
   * Vertical step between neighbouring strip edges, in pixels.
   */
  private float itemDistance;
  
  /**
   * Top of the feedback icon, from a dimension resource; ConversationStack uses it in
   * initFeedbackIcon.
   */
  private int feedbackIconTop;
  //the distance of feedback icon outside message selected feedback icon,
  //to the right
  private int feedbackIconOutset;

  
  public int getSoundEffectResId()
  {
    return soundEffectResId;
  }

  
  /**
   * -1 means no sound, which playFlipSoundIfAny checks before playing.
   */
  int soundEffectResId = -1;

  //the interpolator used for alpha fallff on position
  private Interpolator alphaInterpolator;

  /**
   * Only this constructor creates alphaInterpolator, which getItemAlpha needs for far cards.
   */
  public ConvStackLayoutConfig()
  {
    alphaInterpolator = new EaseOutInterpolator();
  }

  public ConvStackLayoutConfig(int itemWidth, int itemHeight, float indent, float dist)
  {
    this();
    this.itemHeight = itemHeight;
    this.itemWidth = itemWidth;
    this.itemIndent = indent;
    this.itemDistance = dist;
  }

  public ConvStackLayoutConfig(int itemWidth, int itemHeight, float indent)
  {
    this(itemWidth, itemHeight, indent, indent);
  }
  
  /**
   * Stays 3 unless the half_visible_items_count attribute is present.
   */
  private int halfVisibleItemsCount = 3;
  /**
   * Overlay animation resource ids; ConversationStack skips an overlay when the id is -1.
   */
  int itemAddAnim;
  int receivedMessageAddAnim;
  int itemRemoveAnim;
  
  /**
   * Used as the quadratic coefficient a in ConversationStack's scroll timing, where s = a·t²/2 +
   * v·t.
   */
  final float scrollDeceleration = 0.00014285714f; //affects selection time
  
  /**
   * bottomItemShadow covers strips below the current card and topItemShadow covers strips above
   * it; the top one is a vertical mirror of the bottom one, and both stay null unless
   * item_bottom_shadow is set.
   */
  Bitmap topItemShadow;
  Bitmap bottomItemShadow;
  
  public int getHalfVisibleItemsCount()
  {
    return halfVisibleItemsCount;
  }

  public void setHalfVisibleItemsCount(int halfVisibleItemsCount)
  {
    this.halfVisibleItemsCount = halfVisibleItemsCount;
  }

  public int getStackHeight()
  {
    // Room for the current card plus hvI strips on each side: 400 + 2 × 3 × 20 = 520.
    return (int) (itemHeight + 2 * getHalfVisibleItemsCount() * itemDistance);
  }

  public int getStackWidth()
  {
    return itemWidth;
  }

  public float getItemAlpha(float index)
  {
    // Cards within hvI - 1 of the current one stay opaque. Farther ones get the interpolator
    // applied to hvI - |index|; with hvI 3, index 2.5 maps to interpolation of 0.5.
    float cOff = getHalfVisibleItemsCount() - 1;

    index = Math.abs(index);

    if (index <= cOff)
      return 1f;

    return alphaInterpolator.getInterpolation(getHalfVisibleItemsCount() - index);
  }

  public float getItemsDistance()
  {
    return itemDistance;
  }

  public float getCardTop()
  {
    // Matches the current card's top at offset 0 in the draw methods, which is (hvI - 0) ×
    // distance.
    return getHalfVisibleItemsCount() * itemDistance;
  }

  public int getItemWidth()
  {
    return itemWidth;
  }

  public int getItemHeight()
  {
    return itemHeight;
  }

  /**
   * Sets the source rect so the thumb keeps the aspect ratio of the card.
   * Direction:
   * > 0 - keep the top part of the thumb
   * otherwise - keep the bottom part of the thumb
   */
  public void setBgrClipRect(Rect result, RectF cardRect, float direction, Bitmap thumb)
  {
    // Number of thumb rows that fill the card at the thumb's full width. For a 260 × 20 card and a
    // 300 px wide thumb it is round(20 × 300 / 260) = 23.
    int bgrReducedHeight = Math.round(cardRect.height() * thumb.getWidth() / cardRect.width());

    result.left = 0;
    result.right = thumb.getWidth();

    if (direction > 0)
    {
      result.top = 0;
      result.bottom = bgrReducedHeight;
    }
    else
    {
      result.top = thumb.getHeight() - bgrReducedHeight;
      result.bottom = thumb.getHeight();
    }
  }

  public void setFullClipRect(Rect result, Bitmap thumb)
  {
    result.left = 0;
    result.top = 0;
    result.bottom = thumb.getHeight();
    result.right = thumb.getWidth();
  }

  public float getItemWidth(float dI)
  {
    // Shrinks by the indent on each side per card of distance: width 300, indent 10 and dI 2 give
    // 260.
    return getItemWidth() - 2 * Math.abs(dI) * itemIndent;
  }

  public float getItemHeight(float dI)
  {
    // Keeps the current card's aspect ratio: at width 260, for a 300 × 400 card, it gives about
    // 346.7.
    return getItemWidth(dI) * getItemHeight() / getItemWidth();
  }

  public float getScrollDeceleration()
  {
    return scrollDeceleration;
  }

  public float getMaxItemOffset()
  {
    // The bound for setCurrentItemOffset's clamp, so the offset stays within one card.
    return 1;
  }

  public float getDefaultScrollVelocity()
  {
    // The initial speed that animateToIndex(float) and animateCurrentItemOffset hand to
    // LoopUtils.timeToCover.
    return 0.009f;
  }

  /**
   * Reads the styled attributes of the stack and the card dimensions.
   */
  @Override
  public void setAttributes(Context context, AttributeSet attrs)
  {
    TypedArray ca = context.obtainStyledAttributes(attrs, StyleableIds.ConversationStack, 0, 0);
    
    int n = ca.getIndexCount();

    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(new Point());
    
    // Defaults used when attributes are missing: an aspect ratio of 1 gives a square card, and a
    // NaN distance keeps the item_distance and item_indent values.
    float aspectRatio = 1f;
    float cardWidth = 1f;
    float distance = Float.NaN;

    try
    {
      for (int i = 0; i < n; i++)
      {
        int attr = ca.getIndex(i);

        switch (attr)
        {
          case StyleableIds.ConversationStack_piece_height_percent_card_height:
            // Held as a fraction of card height and applied after the loop, once itemHeight is
            // known.
            distance = ca.getFloat(attr, aspectRatio);
            continue;

          case StyleableIds.ConversationStack_item_distance:
            itemDistance = ca.getDimension(attr, 1);
            continue;

          case StyleableIds.ConversationStack_item_indent:
            itemIndent = ca.getDimension(attr, 0f);
            continue;
          
          case StyleableIds.ConversationStack_half_visible_items_count:
            
            halfVisibleItemsCount = ca.getInteger(attr, 0);
            continue;
            
          case StyleableIds.ConversationStack_item_bottom_shadow:
            
            bottomItemShadow = BitmapFactory.decodeResource(context.getResources(), ca.getResourceId(attr, 0));
            Matrix mI = new Matrix();

            // Scale y by -1 plus a translation by the bitmap height, so the matrix flips the
            // shadow upside down for topItemShadow.
            mI.preScale(1f, -1f);
            mI.preTranslate(0, bottomItemShadow.getHeight());

            topItemShadow = Bitmap.createBitmap(bottomItemShadow, 0, 0, bottomItemShadow.getWidth(), bottomItemShadow.getHeight(), mI, false);
            continue;

          case StyleableIds.ConversationStack_item_percent_screen_width:
            cardWidth = ca.getFloat(attr, cardWidth);
            continue;

          case StyleableIds.ConversationStack_item_ratio:
            
            aspectRatio = ca.getFloat(attr, aspectRatio);
            continue;

          case StyleableIds.ConversationStack_selection_change_sound_effect:
            
            soundEffectResId = ca.getResourceId(attr, -1);
            
            continue;
            
          case StyleableIds.ConversationStack_card_add_animation:
            
            itemAddAnim = ca.getResourceId(attr, -1);
            continue;

          case StyleableIds.ConversationStack_received_card_add_animation:
            
            receivedMessageAddAnim = ca.getResourceId(attr, -1);
            continue;

          case StyleableIds.ConversationStack_card_remove_animation:
            
            itemRemoveAnim = ca.getResourceId(attr, -1);
            continue;
        }
      }
      ca.recycle();
    }
    catch (Exception e)
    {
      Log.e(ConversationStack.TAG, "ConversationStack.ConvStackLayoutConfig.setAttributes()");
    }
    
    // The card width comes from the app resource service, whatever item_percent_screen_width says;
    // the height then follows the ratio, so width 300 and ratio 0.75 give 400.
    AnimationFactory res = (AnimationFactory) context.getSystemService("loop_app_resources");
    
    itemWidth = res.getDimen(R.id.dimen_cb_card_width);
    itemHeight = (int) (itemWidth / aspectRatio);
  
    // Received messages fall back to the ordinary add animation when their attribute gave -1.
    if (receivedMessageAddAnim == -1)
      receivedMessageAddAnim = itemAddAnim;
    
    feedbackIconTop = res.getDimen(R.id.dimen_cb_feedbackIcon_top);
    feedbackIconOutset = res.getDimen(R.id.dimen_cb_feedbackIcon_right_outset);
    
    // A set piece_height_percent_card_height overrides both item_distance and item_indent: height
    // 400 with 0.05 gives 20 px for each, truncated to whole pixels.
    if (!Float.isNaN(distance))
      itemIndent = itemDistance = (int) (itemHeight * distance);
  }

  /**
   * @return the feedbackIconOutset
   */
  public int getFeedbackIconOutset()
  {
    return feedbackIconOutset;
  }
  
  public int getStackComponentTotalWidth()
  {
    // Leaves the icon outset on both sides: a 300 px card with a 24 px outset measures 348.
    return getStackWidth() + 2 * getFeedbackIconOutset();
  }

  /**
   * @return the feedbackIconTop
   */
  public int getFeedbackIconTop()
  {
    return feedbackIconTop;
  }
}
