package com.renreria.bambooloop.data;

import com.renreria.bambooloop.binding.Bindable;
import com.renreria.bambooloop.data.collections.ObservableList;
import com.renreria.bambooloop.data.cursor.CollectionItemChangeListener;
import com.renreria.bambooloop.data.cursor.EditableCursor;
import com.renreria.bambooloop.data.cursor.ListCursor;

import java.beans.PropertyChangeSupport;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * @brief Data model for Conversations.
 */
public abstract class AbstractConversation extends PropertyChangeSupport implements Bindable, Conversation {
	/** Comparator used in conversations sort. */
	public static Comparator<Conversation> CONVERSATIONS_COMPARATOR = new Comparator<Conversation>() {
		@Override
		public final int compare(Conversation lhs, Conversation rhs) {
			// Sorts ascending by order; both arguments must be AbstractConversation instances, or
			// the cast throws ClassCastException.
			return ((AbstractConversation)lhs).order - ((AbstractConversation)rhs).order;
		}
	};
	
	/** User defined order. */
	public int order;
	
	/** If invoked sets new order id to be last in the list. */
	public static void setOrderedLast(final AbstractConversation conv, List<Conversation> sorted) { conv.order = getMaxOrder(sorted) + 1; };
	
	/** Calculates maximum order id in a sorted list. */
	private static int getMaxOrder(List<Conversation> sorted) {
		// Starting at 0 means an empty list, or one with only negative orders, gives 0, so the new
		// conversation gets order 1. For orders 3, 7 and 5 the maximum is 7 and the new order is
		// 8.
		int maxOrder = 0;
		// Every element is scanned instead of reading the last one, so the list does not have to
		// be sorted.
		for (Conversation c : sorted)
			maxOrder = Math.max(maxOrder, ((AbstractConversation)c).order);
		return maxOrder;
	}
	
	/** Moves the message cursor of the conversation step by step onto the given message. */
	public static final void selectMessage(Conversation conversation, Message message) {
		// A message not in the list (-1), or one that is already current, leaves the cursor
		// unchanged.
		int index = conversation.getMessages().indexOf(message);
		if (index >= 0 && index != conversation.getMessageCursor().getCurrentIndex()) {
			// Each loop depends on every moveToPrevious or moveToNext call changing
			// getCurrentIndex by one; otherwise it never ends.
			if (index < conversation.getMessageCursor().getCurrentIndex()) {
				while (index < conversation.getMessageCursor().getCurrentIndex())
					conversation.getMessageCursor().moveToPrevious();
			} else {
				while (index > conversation.getMessageCursor().getCurrentIndex())
					conversation.getMessageCursor().moveToNext();
			}
		}
	}
	
	/** Holds all the messages in this conversation. */
	protected ObservableList<Message> messages;
	
	/** Selected message cursor. */
	protected ListCursor<Message> messageCursor;
	
	/** When selected message changes we need to recalculate time stamp. */
	private CollectionItemChangeListener<Message> messageSelectionChangeListener = new CollectionItemChangeListener<Message>() {		
		@Override
		public void onCollectionItemChanged(int index, Message item) {
			// Clearing the stored stamp makes getTimestamp use the newly selected message's
			// creation time.
			timeStamp = null;
			fireSelectedMessageChange();
		}
	};
	
	/** Time stamp of last received message in the conversation. */
	protected Date timeStamp = new Date();
	
	/** Default constructor. */	
	public AbstractConversation() {
		// PropertyChangeSupport rejects a null source, so an empty string is passed as the event
		// source.
		super("");
	}
	
	/** Constructor with an existing message collection. */
	public AbstractConversation(ObservableList<Message> messageCollection) {
		this();
		this.messages = messageCollection;
		// Uses the creation time of the last message, or the current time when the collection is
		// empty.
		this.timeStamp = !messageCollection.isEmpty() ? messageCollection.get(messageCollection.size()-1).getTimeCreated() : new Date();
	}
	
	/** Creates the empty message list. */
	protected abstract ObservableList<Message> createEmptyMessagesList();
	
	/** Attempts to add the message to the conversation, but does not send it effectively. */
	public void addMessage(Message message) {
		timeStamp = message.getTimeCreated();
		if ( messages == null )
			messages = createEmptyMessagesList();
		// Called only to create messageCursor, which selectLast below needs to be non-null.
		getMessageCursor();
		messages.add(messages.size(), message);
		messageCursor.selectLast();
	}
	
	/** Gets the Cursor over the messageList and creates it if necessary. */
	@Override
	public EditableCursor<Message> getMessageCursor() {
		if (messageCursor == null) {
			if ( messages == null ) messages = createEmptyMessagesList();
			// The last message starts selected; with an empty list the starting index is -1.
			messageCursor = new ListCursor<Message>(messages, messages.size()-1);
			messageCursor.addOnSelectionChangeListener(messageSelectionChangeListener);
		}
		return messageCursor;
	}
	
	/** Fires change of the selected message. */
	final void fireSelectedMessageChange() { firePropertyChange("selectedMessage", null, getSelectedMessage()); }

	/** Getter for the selected message. */
	public Message getSelectedMessage() { return getMessageCursor().isEmpty() ? null : getMessageCursor().getCurrent(); }

	/** Getter for the timeStamp property. */
	@Override
	public Date getTimestamp() {
		// A stored stamp takes priority. Without one, the current message's creation time is used.
		// With an empty cursor the stored value is returned, even if it is null.
		return getMessageCursor().isEmpty() || timeStamp != null ? timeStamp : getMessageCursor().getCurrent().getTimeCreated();
	}
	
	/** Explicitly sets time stamp. */
	public void setTimestamp(final Date timeStamp) { this.timeStamp = timeStamp; }
	
	/** Override. {@inheritDoc} */
	public boolean equals(Object object) {
		// Equality depends only on the target. A conversation with a null target equals nothing,
		// not even itself.
		return object instanceof AbstractConversation && getTarget() != null ? getTarget().equals(((AbstractConversation)object).getTarget()) : false; 
	}
	
	/** @return The messages in this conversation. */
	@Override
	public ObservableList<Message> getMessages() { return messages; }

	/** Getter for conversation active flag. */
	public abstract boolean getActive();
}
