/*
 * Passes changes of a message's bitmap properties to the presenter, which acquires the new bitmap
 * and releases the old one.
 */
package com.renreria.bambooloop.popup;

import android.graphics.Bitmap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class BitmapChangeListener implements PropertyChangeListener {
					
	private MessageSnapshotPresenter presenter;

	BitmapChangeListener(MessageSnapshotPresenter p) { 
		presenter=p; 
	}

	public final void propertyChange(PropertyChangeEvent ev) {
		// Both values are cast to Bitmap, so this listener must only be registered for properties
		// that hold bitmaps.
		Bitmap old = (Bitmap)ev.getOldValue();
		Bitmap $new = (Bitmap)ev.getNewValue();
		presenter.replaceBitmaps(old, $new);
	}
	
};
