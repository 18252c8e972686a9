package com.renreria.bambooloop.conversationitem;

import android.view.View;
import android.widget.TextView;

import com.renreria.bambooloop.R;

/**
 * Holder keeping the label view of a conversation item.
 */
public class ConversationItemHolder extends ConversationItemBase {
	public TextView label;

	public void bindViews(View view) {
		// Label is null when the view has no child with this id.
		label = (TextView) view.findViewById(R.id.conversation_item_label);
	}
}
