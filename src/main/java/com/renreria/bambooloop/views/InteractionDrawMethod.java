/*
 * The default DrawMethod, used at rest and during drags and scroll animations. It draws the
 * current card at its offset-dependent slot, binds the feedback icon to it, then draws newer cards
 * as strips above it with the top shadow and older cards as strips below it with the bottom
 * shadow. Each strip runs from its own edge to the edge of the strip before it, so strips stack
 * without gaps. The number of strips is capped by halfVisibleItemsCount and by the cursor's counts
 * on each side.
 */
package com.renreria.bambooloop.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

class InteractionDrawMethod implements DrawMethod
{
  final ConversationStack stack;

  InteractionDrawMethod(ConversationStack stack)
  {
    this.stack = stack;
  }
  
  @Override
  public String toString()
  {
    return "interaction";
  }

  @Override
  public void draw(Canvas canvas)
  {
    // An empty cursor has no current message to draw.
    if (stack.conversationCursor.isEmpty())
      return;

    RectF shadowRect = ConversationStack.drawingRectF;
    Rect srcRect = ConversationStack.drawingRect;

    //draw selected
    float w = stack.getWidth();
    float h = stack.getHeight();

    float iD = stack.layoutConfig.getItemsDistance();
    float hvI = stack.getLayoutConfig().getHalfVisibleItemsCount();

    float hh = 0.5f * stack.getHeight();

    float sy = hh - hvI * iD;

    float dI = -stack.currentItemOffset;

    // The top is (hvI - dI) × distance, and a card moving towards next is pushed down by 2|dI| ×
    // distance more. With hvI 3 and distance 20: rest gives 60, offset -0.5 gives 50, and offset
    // 0.5 gives 70 + 20 = 90.
    shadowRect.top = hh - (dI * iD + sy);

    if (dI < 0f)
    {
      shadowRect.top += -2 * dI * iD;
    }

    shadowRect.bottom = shadowRect.top + stack.layoutConfig.getItemHeight(dI);

    shadowRect.left = (w - stack.layoutConfig.getItemWidth(dI)) * 0.5f;
    shadowRect.right = w - shadowRect.left;

    // Moves the icon with the card before onDraw paints it.
    stack.bindFeedbackIconToCard(shadowRect);

    Bitmap bitmap = stack.getMessageThumb(stack.conversationCursor.getCurrent(), 0, dI);

    srcRect.left = 0;
    srcRect.top = 0;
    srcRect.right = bitmap.getWidth();
    srcRect.bottom = bitmap.getHeight();


    stack.itemPaint.setAlpha(255);
    canvas.drawBitmap(bitmap, srcRect, shadowRect, stack.itemPaint);

    float prevTop = shadowRect.top;
    float prevBottom = shadowRect.bottom;
    // A positive offset lets one more strip in at the top: with hvI 3 and offset 0.4, i = 3 gives
    // dI 2.6 and a top of 0.4 × distance.
    int vI = stack.getLayoutConfig().getHalfVisibleItemsCount() + (stack.currentItemOffset > 0 ? 1 : 0);
    for (int i = 1; i < vI; i++)
    {
      dI = i - stack.currentItemOffset;

      // Stops when the cursor has no more newer items.
      if (i > stack.conversationCursor.getNextCount())
        break;

      // At rest with hvI 3 and distance 20, the strips for i = 1 and 2 have tops at 40 and 20.
      shadowRect.top = hh - (dI * iD + sy);

      shadowRect.bottom = prevTop;
      prevTop = shadowRect.top;


      shadowRect.left = (w - stack.layoutConfig.getItemWidth(dI)) * 0.5f;
      shadowRect.right = w - shadowRect.left;

      // Strips within hvI - 1 of rest stay opaque; farther ones fade by getItemAlpha.
      stack.itemPaint.setAlpha((int) (255 * stack.layoutConfig.getItemAlpha(dI)));
      bitmap = stack.getMessageThumb(stack.conversationCursor.getItem(i), i, dI);

      // Positive dI keeps the top of the thumb, so each upper strip shows the head of its card.
      stack.layoutConfig.setBgrClipRect(srcRect, shadowRect, dI, bitmap);
      canvas.drawBitmap(bitmap, srcRect, shadowRect, stack.itemPaint);
      //draw card shadow   

      bitmap = stack.layoutConfig.topItemShadow;


      stack.layoutConfig.setFullClipRect(srcRect, bitmap);

      canvas.drawBitmap(bitmap, srcRect, shadowRect, stack.itemPaint);
    }

    float nextBottom = prevBottom;
    // A negative offset lets one more strip in at the bottom, mirroring vI.
    int vlI = stack.getLayoutConfig().getHalfVisibleItemsCount() + (stack.currentItemOffset < 0 ? 1 : 0);
    for (int i = -1; i > -vlI; i--)
    {

      dI = i - stack.currentItemOffset;

      // Returns rather than breaks: nothing follows this loop, so the effect is the same.
      if (-i > stack.conversationCursor.getPreviousCount())
        return;


      shadowRect.top = nextBottom;
      // The bottom is height - (hvI + dI) × distance: at rest, i = -1 ends at 520 - 40 = 480 for a
      // 520 px view.
      shadowRect.bottom = hh - (-sy + dI * iD);
      nextBottom = shadowRect.bottom;


      shadowRect.left = (w - stack.layoutConfig.getItemWidth(dI)) * 0.5f;
      shadowRect.right = w - shadowRect.left;

      stack.itemPaint.setAlpha((int) (255 * stack.layoutConfig.getItemAlpha(dI)));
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
