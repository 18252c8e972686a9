package com.renreria.bambooloop.popup;

import com.renreria.bambooloop.popup2.ItemSelectListener;

final class PopupItemSelectHandler implements ItemSelectListener {

	private DialogHandler owner;
	
	PopupItemSelectHandler(DialogHandler p) {
		owner=p;
	}
	
	
	/**
	 * Sends the selected item as result and closes the popup.
	 */
	public final boolean onItemSelected(int which) {

		// The result must be sent before closePopup resets resultWhat to -1.
		owner.sendResult(which);
		owner.closePopup();
		// Returning true tells the relay the selection was handled, so it does not dismiss the
		// popup a second time.
		return true;
	}
}
