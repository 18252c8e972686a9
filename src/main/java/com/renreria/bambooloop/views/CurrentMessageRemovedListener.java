/*
 * Responds to the cursor removing the current card or the one after it. It picks the removal
 * direction, optionally plays the remove overlay, switches to CardRemovalDrawMethod and animates
 * the offset from ±1 back to 0 after a delay, then plays the delete sound.
 */
package com.renreria.bambooloop.views;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.cursor.CollectionItemChangeListener;

class CurrentMessageRemovedListener implements CollectionItemChangeListener<Message>
{
  final ConversationStack stack;

  CurrentMessageRemovedListener(ConversationStack stack)
  {
    this.stack = stack;
  }

  @Override
  public void onCollectionItemChanged(int itemIndex, final Message message)
  {
    stack.updateInteractionAllowed();
    
    // The offset must be 0 here; the direction logic assumes the stack rests on a card.
    assert stack.currentItemOffset == 0;

    // Removing the current card gives -1 and removing the one right after it gives +1; any other
    // index throws.
    if (itemIndex == stack.getConversationCursor().getCurrentIndex())
    {
      stack.cardRemovalDirection = -1;
    }
    else if (itemIndex - stack.getConversationCursor().getCurrentIndex() == 1)
    {
      stack.cardRemovalDirection = + 1;
    }
    else
      throw new UnsupportedOperationException("something is wrong");

    
    if (stack.getOverlayAnimationsEnabled())
      stack.playCardOverlayAnim(message, stack.layoutConfig.itemRemoveAnim);

    stack.setDrawMethod(stack.cardRemovalMethod);
    // The removal direction doubles as the starting offset, so the strips slide one card into
    // place over the animation.
    stack.animateCurrentItemOffset(stack.cardRemovalDirection, 100);
    
    stack.getSoundManager().play(R.raw.delete_card);
  }
}
