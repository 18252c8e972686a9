/*
 * Reports a list dialog that closed without a choice as result -4 under dialogId, and clears the
 * handler's dialog reference.
 */
package com.renreria.bambooloop.popup;

import android.content.DialogInterface;

final class ListDismissHandler implements DialogInterface.OnDismissListener {

	private DialogHandler owner;

	ListDismissHandler(DialogHandler p) { owner=p; }

	public final void onDismiss(DialogInterface dialog) {
		owner.dialog.setOnDismissListener(null);
		owner.dialog = null;
		owner.sendResultWithWhat(-4, owner.dialogId);
	}
}
