/*
 * Refreshes the stack's feedback icon for the message the cursor reports as newly current.
 */
package com.renreria.bambooloop.views;

import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.cursor.CollectionItemChangeListener;

class CurrentMessageChangeListener implements CollectionItemChangeListener<Message>
{
  final ConversationStack stack;

  CurrentMessageChangeListener(ConversationStack stack)
  {
    this.stack = stack;
  }

  @Override
  public void onCollectionItemChanged(int index, Message message)
  {
    stack.updateFeedbackIcon(message);
    stack.refreshFeedbackIcon();
  }
}
