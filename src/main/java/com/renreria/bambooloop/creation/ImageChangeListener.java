/*
 * Reacts to changes of the bound message's "image" property. It queues the handler's
 * editableMessage for removal and sets the writing tools' image-type flag to whether the new image
 * exists.
 */
package com.renreria.bambooloop.creation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ImageChangeListener implements PropertyChangeListener {
	
	private CreationModeHandler owner;
	
	ImageChangeListener(CreationModeHandler handler) {
		this.owner = handler;
	}
	
	@Override
	public final void propertyChange(PropertyChangeEvent event) {
		owner.getMessageTaskRunner().queueMessageRemoval(owner.editableMessage);

		boolean hasImage = event.getNewValue() != null;
		owner.getLoopModel().getWritingToolsModel().setImageTypeSelected(hasImage);
	}
}
