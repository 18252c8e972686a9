package com.renreria.bambooloop.data;

/** Wrapper class for a {@link Message} that identifies its {@link Contact} recipient */
public class Feedback {
	/** Message that is sent */
	private Message message;
	/** Contact recipient of this message */
	private Contact contact;

	/** @return The message. */
	public Message getMessage() {
		// No setter or constructor assigns these fields, so both getters return null unless the
		// fields are set some other way.
		return message;
	}
	
	/** @return The contact. */
	public Contact getContact() {
		return contact;
	}
}
