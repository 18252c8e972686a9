/*
 * Follows the data model's current message: the first change with a message present hands that
 * message to the presenter, and a change back to no message releases it.
 */
package com.renreria.bambooloop.popup;

import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.LoopModelObservable;
import com.renreria.bambooloop.data.LoopModelObserver;

final class ModelChangeObserver implements LoopModelObserver {
	
	private MessageSnapshotPresenter presenter;
	ModelChangeObserver(MessageSnapshotPresenter p) { presenter=p; }

	public final void onModelChanged(LoopModelObservable observable) {
		LoopDataModel model = presenter.getLoopContext().getDataModel();
		// While observing, a switch to a different non-null message does not replace the held one;
		// only a change to null ends observation.
		if (model.getCurrentMessage() != null && ! presenter.observing) {
			presenter.setMessage(model.getCurrentMessage());
			presenter.observing = true;
		}
		
		if (model.getCurrentMessage() == null && presenter.observing) {
			presenter.setMessage(null);
			presenter.observing = false;
		}
	}
};
