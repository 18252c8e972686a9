/*
 * When a popup closes, reports -1 and then closes and clears the popup, and finally runs any popup
 * request that was queued while it was closing.
 */
package com.renreria.bambooloop.popup;

import android.content.DialogInterface;

final class PopupDismissHandler implements DialogInterface.OnDismissListener {

	private DialogHandler owner;
	PopupDismissHandler(DialogHandler p) { owner = p; }

	public final void onDismiss(DialogInterface dialog) {
		owner.dismissed = true;
		// Must come before closePopup, which resets resultWhat and activePopup.
		owner.sendResult(-1);
		owner.closePopup();
		owner.deferring = false;
		if (owner.pendingAction != null) {
			owner.pendingAction.run();
			owner.pendingAction = null;
		}
	}
}
