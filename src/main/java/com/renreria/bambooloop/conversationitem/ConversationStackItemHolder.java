/*
 * Extends the label holder with a stack view, a metadata view that swaps texts, and three watched
 * bindings that this class only declares. bindViews looks up the label through the parent first
 * and then the two extra views by their ids.
 */
package com.renreria.bambooloop.conversationitem;

import android.view.View;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.WatchedBinding;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.views.ConversationStack;
import com.renreria.bambooloop.views.SwapTextsView;

public class ConversationStackItemHolder extends ConversationItemHolder {
	public ConversationStack stack;
	public SwapTextsView metadataText;

	public WatchedBinding<String> texts;
	public WatchedBinding<Boolean> flags;
	public WatchedBinding<Message> messages;

	@Override
	public final void bindViews(View item) {
		super.bindViews(item);

		stack = (ConversationStack) item.findViewById(R.id.conversation_item_stack);
		metadataText = (SwapTextsView) item.findViewById(R.id.conversation_item_metadata_text);
	}
}
