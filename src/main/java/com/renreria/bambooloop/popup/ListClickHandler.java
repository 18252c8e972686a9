/*
 * Reports the chosen list item under the handler's dialogId, first removing the dismiss listener
 * so that no -4 follows, and then clears the handler's dialog.
 */
package com.renreria.bambooloop.popup;

import android.content.DialogInterface;

final class ListClickHandler implements DialogInterface.OnClickListener {

	private DialogHandler owner;
	ListClickHandler(DialogHandler p) { owner = p; }

	public final void onClick(DialogInterface dialog, int which) {
		owner.dialog.setOnDismissListener(null);
		owner.dialog.dismiss();
		owner.dialog = null;
		owner.sendResultWithWhat(which, owner.dialogId);
	}

}
