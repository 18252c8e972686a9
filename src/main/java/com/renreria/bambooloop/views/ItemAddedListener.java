/*
 * Responds to the cursor reporting an inserted message. It moves the cursor onto the new item,
 * then either plays the add overlay while a draw method hides the new card, or with overlays
 * disabled just plays the flip sound and repaints. The overlay's thumb is held in the
 * BitmapRefCounter from before the animation until its completion action restores the default draw
 * method and releases it. The animation is started on the UI thread.
 */
package com.renreria.bambooloop.views;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.LoopUtils;

import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.cursor.CollectionItemChangeListener;

class ItemAddedListener implements CollectionItemChangeListener<Message>
{
  final ConversationStack stack;

  ItemAddedListener(ConversationStack stack)
  {
    this.stack = stack;
  }

  @Override
  public void onCollectionItemChanged(int index, final Message message)
  {
    stack.updateInteractionAllowed();
    
    if (stack.getConversationCursor() != null)
    {
      // Steps the cursor to the inserted item one move at a time: index 7 while on 5 gives two
      // moveToNext calls.
      int offset = (index - stack.getConversationCursor().getCurrentIndex());

      while (offset > 0)
      {
        stack.getConversationCursor().moveToNext();
        offset--;
      }

      while (offset < 0)
      {
        stack.getConversationCursor().moveToPrevious();
        offset++;
      }
    }

    if (stack.getOverlayAnimationsEnabled())
    {
      // The only card gets nothing drawn beneath the overlay; a new last card gets
      // FirstDrawMethod, which shows the previous card in its slot. Other positions keep the
      // current method.
      if (stack.getConversationCursor().getNextCount() + stack.getConversationCursor().getPreviousCount() == 0)
      {
        stack.setDrawMethod(stack.drawNothingMethod);
      }
      else if (stack.getConversationCursor().getNextCount() == 0)
      {
        stack.setDrawMethod(stack.addFirstDrawMethod);
      }

      // Acquired here and released in the completion action, so the thumb stays held for the whole
      // overlay.
      final Bitmap messageThumb = stack.getBitmapManager().acquire(stack.messageThumbProvider.getMessageThumb(message));
      Runnable playAddAnimation = new Runnable()
      {
        @Override
        public void run()
        {
          stack.playCardOverlayAnim(message, stack.getAppropriateAddAnim(message), new Runnable()
          {
            @Override
            public void run()
            {
              // The completion action plays the flip sound, restores interaction drawing and
              // releases the held thumb.
              stack.playFlipSoundIfAny();

              stack.setDrawMethod(stack.getDefaultDrawMethod());
              stack.getBitmapManager().release(messageThumb);
            }
          
          });
        }
      };

      // When the call returns false, the animation is posted to the stack's handler, or through
      // stack.post if there is no handler yet.
      if (!LoopUtils.runOnUiThreadIfActivity(stack.getContext(), playAddAnimation))
      {
        Handler handler = stack.getHandler();
        if (handler != null)
          handler.post(playAddAnimation);
        else
          stack.post(playAddAnimation);
      }
      
      // Repaints right away with whichever draw method was chosen, before the posted animation
      // starts.
      stack.invalidate();
    }
    else
    {
      stack.playFlipSoundIfAny();
      stack.invalidate();
    }
  }
}
