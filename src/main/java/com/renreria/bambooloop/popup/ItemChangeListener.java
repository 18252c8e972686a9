/*
 * A collection item change listener that takes a presenter and ignores every change.
 */
package com.renreria.bambooloop.popup;

import com.renreria.bambooloop.data.cursor.CollectionItemChangeListener;

final class ItemChangeListener implements CollectionItemChangeListener {
	
	ItemChangeListener(MessageSnapshotPresenter p) { }

	public final void onCollectionItemChanged(int position, Object item) {
	}
};
