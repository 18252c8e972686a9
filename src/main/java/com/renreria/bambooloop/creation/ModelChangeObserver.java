/*
 * Keeps the handler bound to the model's current message. When a message appears and none is
 * bound, it moves the image listener onto it, pauses the task runner, gives it the basic style if
 * it has none, and queues an update. When the current message becomes null, it detaches the
 * listener and resumes the runner. The owner's messageBound flag makes each branch run once per
 * change.
 */
package com.renreria.bambooloop.creation;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.EditableMessage;
import com.renreria.bambooloop.data.LoopModelObservable;
import com.renreria.bambooloop.data.LoopModelObserver;

final class ModelChangeObserver implements LoopModelObserver {
	
	private CreationModeHandler owner;

	ModelChangeObserver(CreationModeHandler handler) {
		this.owner = handler;
	}
	
	@Override
	public final void onModelChanged(LoopModelObservable model) {

		// Replacing one current message with another while bound does not rebind, since
		// messageBound stays true until the current message is null.
		if (owner.getLoopModel().getCurrentMessage() != null && !owner.messageBound) {
			EditableMessage currentMessage = owner.getLoopModel().getCurrentMessage();
			if (owner.editableMessage != null) {
				owner.editableMessage.removePropertyChangeListener("image", owner.imageChangeListener);
			}
			owner.editableMessage = currentMessage;
			owner.getMessageTaskRunner().setPaused(owner.editableMessage != null);
			if (owner.editableMessage != null) {
				if (owner.editableMessage.getStyleId() == null) {
					owner.editableMessage.setStyleId(owner.getLoopContext().asContext().getResources()
							.getString(R.string.style_id_basic));
				}
				owner.getMessageTaskRunner().queueMessageUpdate(owner.editableMessage);
				owner.editableMessage.addPropertyChangeListener("image", owner.imageChangeListener);
			}
			owner.messageBound = true;
		}
		if (owner.getLoopModel().getCurrentMessage() == null && owner.messageBound) {
			if (owner.editableMessage != null) {
				owner.editableMessage.removePropertyChangeListener("image", owner.imageChangeListener);
			}
			owner.editableMessage = null;
			owner.getMessageTaskRunner().setPaused(false);
			owner.messageBound = false;
		}
	}
}
