/*
 * Reports that an alert dialog closed without a button press by dispatching result -4 under the
 * dialog's request code.
 */
package com.renreria.bambooloop.popup;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class AlertDismissHandler implements DialogInterface.OnDismissListener {

	private int dialogId;
	private DialogHandler owner;
	
	AlertDismissHandler(DialogHandler p, int dialogId) {
		owner=p;
		this.dialogId=dialogId;
	}

	public final void onDismiss(DialogInterface dialog) {
		// Detaches itself so that this dialog sends no further dismissal result through it.
		if (dialog instanceof AlertDialog)
			((AlertDialog)dialog).setOnDismissListener(null);
		owner.sendResultWithWhat(-4, dialogId);
	}
}
