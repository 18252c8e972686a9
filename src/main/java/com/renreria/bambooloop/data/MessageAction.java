/*
 * Pairs an action type with a message and tracks whether the action is enabled and whether its
 * effect has played. Observers are registered lazily and told about each change of the enabled
 * state. dispose releases the message and the observer list.
 */
package com.renreria.bambooloop.data;

import com.renreria.bambooloop.callbacks.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MessageAction implements Disposable {

	private static final boolean DEBUG = false;

	Message message;
	Type type;
	boolean enabled = false;
	boolean effectPlayed = false;
	List<MessageActionObserver> observers;

	public MessageAction(Type type, Message message) {

		this.type = type;
		this.message = message;
	}

	public Message getMessage() {

		return message;
	}

	public Type getType() {

		return type;
	}

	@Override
	public boolean equals(Object o) {

		boolean result;
		if (o instanceof MessageAction) {
			MessageAction ma = (MessageAction) o;
			// Actions match on type and on message equality, so one message can have a distinct
			// FEEDBACK action and NEW action.
			result = type == ma.type && message.equals(ma.message);
		} else {
			result = super.equals(o);
		}
		return result;
	}

	@Override
	public int hashCode() {

		int result = type == null ? 0 : type.hashCode();
		result = 31 * result + (message == null ? 0 : message.hashCode());
		return result;
	}

	public boolean isEnabled() {

		return enabled;
	}

	public void setEnabled(boolean enabled) {

		// Only a real change notifies observers; setting the same value twice calls nobody.
		if (isEnabled() != enabled) {
			this.enabled = enabled;

			notifyObserver();
		}
	}

	/**
	 * Iterates by index so that observers may remove themselves during onActionChanged.
	 */
	private void notifyObserver() {

		if (observers == null || observers.isEmpty()) {
			return;
		}
		int count = observers.size();
		for (int i = 0; i < observers.size(); i++) {
			MessageActionObserver observer = observers.get(i);
			observer.onActionChanged();

			// A callback may dispose this action, which nulls the list, so iteration stops there.
			if (observers == null) {
				return;
			}

			// the observer removed itself: stay at the same index
			if (count > observers.size()
					&& observers.indexOf(observer) == -1) {
				count = observers.size();
				// Example: with [A, B, C], if A removes itself at i = 0, the list becomes [B, C].
				// i drops to -1, and the loop increment brings it back to 0, so B is not skipped.
				i--;
			}
		}
	}

	public void addObserver(MessageActionObserver observer) {

		if (observers == null) {
			observers = new ArrayList<MessageActionObserver>();
		} else {
			// Duplicates are ignored, so each observer is called at most once per change.
			if (observers.contains(observer)) {
				return;
			}
		}

		observers.add(observer);
	}

	@Override
	public void dispose() {

		// After this, setEnabled still changes the state but notifies nobody.
		message = null;
		if (observers != null) {
			observers.clear();
			observers = null;
		}
	}

	public boolean isEffectPlayed() {
		return effectPlayed;
	}

	public void setEffectPlayed(boolean effectPlayed) {
		this.effectPlayed = effectPlayed;
	}

	/**
	 * Interface definition for a callback to be invoked when action state has been
	 * changed.
	 */
	public interface MessageActionObserver {

		/**
		 * Called when action is enabled or disabled.
		 * */
		public void onActionChanged();
	}

	public enum Type {
		FEEDBACK,

		NEW;
	}
}
