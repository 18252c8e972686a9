/*
 * Paints only the current card at its offset-dependent slot, at full alpha, and binds the feedback
 * icon to it. ConversationStack.getSnapshot(DRAW_MODE_DRAW_SELECTED) swaps this method in to
 * capture the selected card alone.
 */
package com.renreria.bambooloop.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

class SelectedOnlyDrawMethod implements DrawMethod
{
  final ConversationStack stack;

  SelectedOnlyDrawMethod(ConversationStack stack)
  {
    this.stack = stack;
  }
  
  @Override
  public String toString()
  {
    return "selected only";
  }

  @Override
  public void draw(Canvas canvas)
  {
    // An empty cursor leaves the frame blank.
    if (stack.conversationCursor.isEmpty())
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

    // The same placement as InteractionDrawMethod, rounded to whole pixels: at rest with hvI 3 and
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

    // Keeps the icon positioned on the card in the snapshot.
    stack.bindFeedbackIconToCard(shadowRect);

    // Index 0 makes the provider always supply the thumb, never the default background.
    Bitmap bitmap = stack.getMessageThumb(stack.conversationCursor.getCurrent(), 0, dI);

    srcRect.left = 0;
    srcRect.top = 0;
    srcRect.right = bitmap.getWidth();
    srcRect.bottom = bitmap.getHeight();

    stack.itemPaint.setAlpha(255);
    canvas.drawBitmap(bitmap, srcRect, shadowRect, stack.itemPaint);
  }
}
