/*
 * Paints the stack while a message added at the newest end is shown as an overlay;
 * ItemAddedListener selects this method when the cursor has no next item. It puts the previous
 * message in the current card's slot at full alpha and older messages as strips below it with the
 * bottom shadow. Nothing is drawn when the cursor is empty or has no previous item.
 */
package com.renreria.bambooloop.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

class FirstDrawMethod implements DrawMethod
{
  final ConversationStack stack;

  FirstDrawMethod(ConversationStack stack)
  {
    this.stack = stack;
  }

  @Override
  public String toString()
  {
    return "first draw";
  }

  @Override
  public void draw(Canvas canvas)
  {
    // The previous item is required, because it takes the slot of the card being added.
    if (stack.conversationCursor.isEmpty() || stack.conversationCursor.getPreviousCount() == 0)
      return;

    RectF shadowRect = ConversationStack.drawingRectF;
    Rect srcRect = ConversationStack.drawingRect;

    //draw selected
    float w = stack.getWidth();

    float iD = stack.layoutConfig.getItemsDistance();
    float hvI = stack.getLayoutConfig().getHalfVisibleItemsCount();

    float hh = 0.5f * stack.getHeight();

    float sy = hh - hvI * iD;

    float dI = -stack.currentItemOffset;

    // The same slot math as InteractionDrawMethod, rounded to whole pixels: at offset 0, hvI 3 and
    // distance 20, the top is 60.
    shadowRect.top = hh - (dI * iD + sy);

    if (dI < 0f)
    {
      shadowRect.top += -2 * dI * iD;
    }

    shadowRect.top = Math.round(shadowRect.top);

    shadowRect.bottom = Math.round(shadowRect.top + stack.layoutConfig.getItemHeight(dI));

    shadowRect.left = (w - stack.layoutConfig.getItemWidth(dI)) * 0.5f;
    shadowRect.right = w - shadowRect.left;

    // The previous message fills the centre slot and is requested at index 0, so the provider
    // always supplies its thumb.
    Bitmap bitmap = stack.getMessageThumb(stack.conversationCursor.getPrevious(), 0, dI);

    srcRect.left = 0;
    srcRect.top = 0;
    srcRect.right = bitmap.getWidth();
    srcRect.bottom = bitmap.getHeight();

    stack.itemPaint.setAlpha(255);
    canvas.drawBitmap(bitmap, srcRect, shadowRect, stack.itemPaint);

    float prevTop = stack.currentItemOffset;
    float prevBottom = shadowRect.bottom;
    int vlI = stack.getLayoutConfig().getHalfVisibleItemsCount() + (stack.currentItemOffset > 0 ? 1 : 0);
    for (int i = -1; i > -vlI; i--)
    {

      dI = i - stack.currentItemOffset;

      // One strip fewer than the previous count, because one previous item is already in the
      // centre: a count of 3 allows strips at i = -1 and -2.
      if (-i > stack.conversationCursor.getPreviousCount() - 1)
        break;

      // Each strip starts where the last one ended, beginning at the centre card's bottom.
      shadowRect.top = prevBottom;
      shadowRect.bottom = Math.round(hh - (-sy + dI * iD));
      prevBottom = shadowRect.bottom;


      shadowRect.left = (w - stack.layoutConfig.getItemWidth(dI)) * 0.5f;
      shadowRect.right = w - shadowRect.left;

      stack.itemPaint.setAlpha((int) (255 * stack.layoutConfig.getItemAlpha(dI)));
      // Fetched with the same relative index i that InteractionDrawMethod uses for its lower
      // strips.
      bitmap = stack.getMessageThumb(stack.conversationCursor.getItem(i), i, dI);

      stack.layoutConfig.setBgrClipRect(srcRect, shadowRect, dI, bitmap);
      canvas.drawBitmap(bitmap, srcRect, shadowRect, stack.itemPaint);

      //draw card shadow
      bitmap = stack.layoutConfig.bottomItemShadow;

      stack.layoutConfig.setFullClipRect(srcRect, bitmap);

      canvas.drawBitmap(bitmap, srcRect, shadowRect, stack.itemPaint);
    }
  }
}
