/*
 * Completion callback given to savePhoto when sending. On true, it timestamps the target's
 * conversation and unwraps Decorator layers to the underlying message, which it flags outgoing. It
 * queues that message as pending when there is a contact or a target id above zero, dispatches
 * loop_event_message_sent, and adds it to the conversation. Whatever the result, the current
 * message is then cleared.
 */
package com.renreria.bambooloop.creation;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.callbacks.Decorator;
import com.renreria.bambooloop.data.AbstractConversation;
import com.renreria.bambooloop.data.EditableMessage;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageTarget;

final class SendCallback implements Consumer {
	
	private CreationModeHandler owner;
	
	SendCallback(CreationModeHandler handler) {
		this.owner = handler;
	}
	
	@Override
	public final void call(Object result) {
		if (((Boolean) result).booleanValue()) {
			EditableMessage currentMessage = owner.getLoopModel().getCurrentMessage();
			MessageTarget target = currentMessage.getTarget();
			AbstractConversation transientConversation =  (AbstractConversation) owner.getConversationLookup().findConversationByTarget(target);
			transientConversation.setTimestamp(currentMessage.getTimeCreated());
			Message msg = currentMessage;
			// Each Decorator layer is peeled off until a non-decorated message remains, so the
			// pending list and conversation hold that underlying object.
			while (msg instanceof Decorator) {
				msg = (Message) ((Decorator) msg).getDecorated();
			}
			Message.setOutgoingFlags(msg, true); // Mark as outgoing
			if (currentMessage.getContact() != null || currentMessage.getTarget_id() > 0) {
				owner.getLoopModel().getSendingPendingMessages().add(msg);
			}
			owner.getLoopContext().getDispatcher()
					.dispatchMessage(android.os.Message.obtain(null, R.id.loop_event_message_sent, currentMessage));
			transientConversation.addMessage(msg);
		}
		owner.getLoopModel().setCurrentMessage(null);
	}
}
