/*
 * Paints the stack while a card removal animates, a DrawMethod that ConversationStack switches to
 * from animateRemoveCurrent and CurrentMessageRemovedListener. It leaves the current card's area
 * unpainted. It draws neighbour strips above it with the top shadow and below it with the bottom
 * shadow, all from one message's thumb on each side. stack.cardRemovalDirection picks which
 * message feeds each side and whether currentItemOffset shifts the strips. It shares the static
 * scratch rects and itemPaint with the other draw methods, so it must run on the same thread as
 * onDraw.
 */
package com.renreria.bambooloop.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

class CardRemovalDrawMethod implements DrawMethod
{
  final ConversationStack stack;

  CardRemovalDrawMethod(ConversationStack stack)
  {
    this.stack = stack;
  }
  
  @Override
  public String toString()
  {
    return "card removal";
  }

  @Override
  public void draw(Canvas canvas)
  {
    // Returns before touching any thumb; on an empty cursor, getCurrent, getNext and getPrevious
    // have nothing to return.
    if (stack.getConversationCursor().isEmpty())
      return;
    
    // Caps on how many strips each loop may draw, with one extra on the side the removal takes
    // from. For example, with direction -1 and a next count of 2, up to 3 upper strips are
    // allowed.
    int sbNext = stack.cardRemovalDirection == -1 ? stack.conversationCursor.getNextCount() + 1 : stack.conversationCursor.getNextCount();
    int sbPrevious = stack.cardRemovalDirection == -1 ? stack.conversationCursor.getPreviousCount() : stack.conversationCursor.getPreviousCount() + 1;
    
    // Shared static scratch rects; each use overwrites them completely, so nothing carries over
    // between draws.
    RectF shadowRect = ConversationStack.drawingRectF;
    Rect srcRect = ConversationStack.drawingRect;

    float w = stack.getWidth();

    float iD = stack.layoutConfig.getItemsDistance();
    float hvI = stack.getLayoutConfig().getHalfVisibleItemsCount();

    float hh = 0.5f * stack.getHeight();

    float sy = hh - hvI * iD;

    // dI is the current card's distance from rest, in cards; an offset of 0.25 gives dI = -0.25.
    float dI = -stack.currentItemOffset;

    shadowRect.top = hh - (dI * iD + sy);

    if (dI < 0f)
    {
      shadowRect.top += -2 * dI * iD;
    }

    shadowRect.top = Math.round(shadowRect.top);

    shadowRect.bottom = Math.round(shadowRect.top + stack.layoutConfig.getItemHeight(dI));

    shadowRect.left = (w - stack.layoutConfig.getItemWidth(dI)) * 0.5f;
    shadowRect.right = w - shadowRect.left;

    float hdY = hh - (dI * iD + sy);

    // prevTop starts at the current card's bottom, ignoring the dI < 0 correction, so the first
    // upper strip stretches down over the card area. With hvI 3, distance 20, card height 400 and
    // dI 0, it runs from 40 to 460.
    float prevTop = Math.round(hdY + stack.layoutConfig.getItemHeight(dI));
    // prevBottom starts at the current card's top, so the first lower strip also spans the card
    // area. In the example above it runs from 60 to 480, since the view height is 520.
    float prevBottom = Math.round(hh - (-sy + dI * iD) - stack.layoutConfig.getItemHeight(dI));

    // The offset adds an extra upper strip only for direction -1 with a positive offset; for
    // direction +1 the strips stay at whole-card positions.
    int vI = stack.getLayoutConfig().getHalfVisibleItemsCount() + ((stack.cardRemovalDirection == -1 ? stack.currentItemOffset : 0) > 0 ? 1 : 0) ;
    for (int i = 1; i < vI; i++)
    {      
      // Strip distance from rest: for direction -1 it slides with the offset (i 1, offset 0.4
      // gives 0.6); for direction +1 it is i itself.
      dI = i - (stack.cardRemovalDirection == -1 ? stack.currentItemOffset : 0);

      // Stops once the strip count passes sbNext, so a short cursor draws fewer strips than hvI
      // allows.
      if (i > sbNext) 
        break;
      
      shadowRect.top = Math.round(hh - (dI * iD + sy));

      shadowRect.bottom = prevTop;
      prevTop = shadowRect.top;


      shadowRect.left = (w - stack.layoutConfig.getItemWidth(dI)) * 0.5f;
      shadowRect.right = w - shadowRect.left;

      stack.itemPaint.setAlpha((int) (255 * stack.layoutConfig.getItemAlpha(dI)));
      // Every upper strip takes its thumb from the same message: the current one when removing
      // towards previous, otherwise the next one; i and dI are passed through to the provider.
      Bitmap bitmap = stack.getMessageThumb(stack.cardRemovalDirection == -1 ? stack.conversationCursor.getCurrent() : stack.conversationCursor.getNext() , i, dI);

      stack.layoutConfig.setBgrClipRect(srcRect, shadowRect, dI, bitmap);
      canvas.drawBitmap(bitmap, srcRect, shadowRect, stack.itemPaint);
      //draw card shadow   

      bitmap = stack.layoutConfig.topItemShadow;

      // The shadow bitmap is drawn whole, stretched over the strip rect.
      stack.layoutConfig.setFullClipRect(srcRect, bitmap);

      canvas.drawBitmap(bitmap, srcRect, shadowRect, stack.itemPaint);     
    }  

    // The lower loop runs after the upper one, so where the two stretched first strips overlap,
    // the lower strip is painted on top.
    float nextBottom = prevBottom;
    // The mirror of vI: an extra lower strip only for direction -1 with a negative offset.
    int vlI = stack.getLayoutConfig().getHalfVisibleItemsCount() + ((stack.cardRemovalDirection == -1 ? stack.currentItemOffset : 0) < 0 ? 1 : 0);
    for (int i = -1; i > -vlI; i--)
    {
      dI = i - (stack.cardRemovalDirection == -1 ? stack.currentItemOffset : 0);

      // Limits lower strips to sbPrevious, which for direction +1 includes one extra.
      if (-i > sbPrevious)
        break;


      shadowRect.top = nextBottom;
      shadowRect.bottom = Math.round(hh - (-sy + dI * iD));
      nextBottom = shadowRect.bottom;


      shadowRect.left = (w - stack.layoutConfig.getItemWidth(dI)) * 0.5f;
      shadowRect.right = w - shadowRect.left;

      stack.itemPaint.setAlpha((int) (255 * stack.layoutConfig.getItemAlpha(dI)));
      // Lower strips use the current message when removing towards next, otherwise the previous
      // message.
      Bitmap bitmap = stack.getMessageThumb(stack.cardRemovalDirection == 1 ? stack.conversationCursor.getCurrent() : stack.conversationCursor.getPrevious() , i, dI);

      stack.layoutConfig.setBgrClipRect(srcRect, shadowRect, dI, bitmap);
      canvas.drawBitmap(bitmap, srcRect, shadowRect, stack.itemPaint);
      //draw card shadow   
      
      bitmap = stack.layoutConfig.bottomItemShadow;


       stack.layoutConfig.setFullClipRect(srcRect, bitmap);

      canvas.drawBitmap(bitmap, srcRect, shadowRect, stack.itemPaint);     
    }  
  }
}
