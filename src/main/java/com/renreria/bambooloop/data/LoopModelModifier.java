package com.renreria.bambooloop.data;

import java.util.Collections;
import java.util.List;

/** Helper for modifying the model. */
public class LoopModelModifier {
	
	/** This class is not supposed to be instantiated. */
	private LoopModelModifier() { }

	/** Applies sorting of conversations data structure. */
	public static final void applyConversationsSort(LoopDataModel model) {
		// Sorts in place, so the model's list must be mutable and hold only AbstractConversation
		// instances.
		Collections.sort(model.getConversations(), AbstractConversation.CONVERSATIONS_COMPARATOR);
		// Once the flag is cleared, applyConversationsSortIfDirty skips sorting until the list is
		// marked dirty again.
		model.setConversationsSortDirty(false); // Sorting has been applied onto the list.
		// Records the time of the change in wall-clock milliseconds.
		model.setLastConversationsListChange(System.currentTimeMillis());
	}
	
	/** Applies sorting to a conversations list. */
	public static final void sortConversations(List<Conversation> conversations) {
		// Same ordering, but the dirty flag and change time are left alone.
		Collections.sort(conversations, AbstractConversation.CONVERSATIONS_COMPARATOR);
	}
	
	/** Applies sorting of conversations data structure if data has been marked dirty.
	 * @return True if sorting has been applied.
	 */
	public static final boolean applyConversationsSortIfDirty(LoopDataModel model) {
		boolean sorted = false;
		if (model.isConversationsSortDirty()) {
			LoopModelModifier.applyConversationsSort(model);
			sorted = true;
		}
		return sorted;
	}
	
	/** Sets a flag that tells that conversations list should be reorganized. */
	public static final void markConversationsSortDirty(LoopDataModel model) {
		model.setConversationsSortDirty(true);
	}
	
	/** Reset the flag that has ever been dirty. */
	public static final void resetConversationsSortEverBeenDirty(LoopDataModel model) {
		// Only the ever-dirty flag is reset; the current dirty flag keeps its value.
		model.hasConversationsSortBeenEverDirty = false;
	}

}
