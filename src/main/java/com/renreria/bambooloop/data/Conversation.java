package com.renreria.bambooloop.data;

import com.renreria.bambooloop.data.collections.ObservableList;
import com.renreria.bambooloop.data.cursor.EditableCursor;

import java.util.Date;

/**
 * @brief Data model for Conversations.
 */
public interface Conversation {

	/** @return Gets the ORM messages collection. */
	ObservableList<Message> getMessages();
	
	/** Gets the selected message cursor. */
	EditableCursor<Message> getMessageCursor();

	/** Gets the timestamp. */
	Date getTimestamp();

	/** Gets the title of the conversation. */
	String getTitle();

	/**
	 * Implementations may write through to the target; ContactConversation renames its contact.
	 */
	void setTitle(String title);
	
	/**
	 * AbstractConversation.equals compares only this value, so it defines conversation identity.
	 */
	MessageTarget getTarget();

	/** Gets current active state.
	 * @return True if conversation is available for writing, false elsewhere.
	 */
	boolean isActive();

	/** If this conversation's title can be edited. */
	boolean titleEditAllowed();
}
