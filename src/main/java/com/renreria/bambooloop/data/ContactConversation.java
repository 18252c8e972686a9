package com.renreria.bambooloop.data;

import com.renreria.bambooloop.data.collections.ObservableList;
import com.renreria.bambooloop.data.collections.ObservableListCollection;

import java.util.List;

/** Represents a non-group conversation with a single contact. */
public final class ContactConversation extends AbstractConversation  {
	/**
	 * Changing this value makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = 4003035076250519929L;

	/** The contact with whom this conversation is held. */
	private Contact contact;
	
	/**
	 * The message list is created on the first addMessage or getMessageCursor call; until then
	 * getMessages returns null.
	 */
	public ContactConversation(Contact target) { contact = target; }

	/** Creates the conversation with existing messages. */
	public ContactConversation(final Contact target, List<Message> messages) {
		// An empty list gives a timestamp of the current time.
		super(new ObservableListCollection<Message>(messages));
		contact = target;
	}
	
	/** {@inheritDoc}. */
	@Override
	protected final ObservableList<Message> createEmptyMessagesList() { return new ObservableListCollection<Message>(); }
	
	/** @return The underlying contact. */
	public final Contact getContact() { return contact; }

	/** @return True if conversation's title can be edited, false otherwise. */
	@Override
	public final boolean titleEditAllowed() { return contact.isEditNameEnabled(); }

	/** @return The title of the contact conversation which is actually the contact name. */
	@Override
	public final String getTitle() { return contact.getName(); }
	
	/** Sets the title of the conversation, which is the contact name.
	 * @param name The name (or title) which is being set.
	 */
	@Override
	public final void setTitle(String name) { contact.setName(name); }

	/** @return The target of the conversation. */
	@Override
	public final MessageTarget getTarget() { return contact; }
	
	/**
	 * Follows the contact's inactive flag, which Contact.update sets from whether a BLID is
	 * present.
	 */
	@Override
	public final boolean isActive() { return !contact.isInactive(); }

	/** {@inheritDoc}. */
	@Override
	public final boolean getActive() { return isActive(); }
}
