/*
 * Passes item selections from a PopupConfig's content to the controller's select listener; if no
 * listener is set or the listener returns false, the popup is dismissed.
 */
package com.renreria.bambooloop.popup;

import com.renreria.bambooloop.popup2.ItemSelectListener;

final class PopupItemSelectRelay implements ItemSelectListener {

	private ListPopupController controller;
	PopupItemSelectRelay(ListPopupController c) { controller = c; }

	public final boolean onItemSelected(int which) {
		boolean handled = false;
		if (controller.selectListener != null)
			handled = controller.selectListener.onItemSelected(which);
		if (! handled)
			controller.popup.dismiss();
		// The selection is always reported as handled.
		return true;
	}

}
