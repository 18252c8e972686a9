/*
 * Turns a button press in an alert dialog into a result message that carries the pressed button
 * index and the dialog's request code.
 */
package com.renreria.bambooloop.popup;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class AlertClickHandler implements DialogInterface.OnClickListener {

	private int dialogId;
	private DialogHandler owner;
	AlertClickHandler(DialogHandler p, int dialog) { owner=p; this.dialogId=dialog; }

	public final void onClick(DialogInterface dialog, int which) {
		// Removing the dismiss listener first stops the dismiss below from also sending the -4
		// dismissal result.
		if (dialog instanceof AlertDialog)
			((AlertDialog)dialog).setOnDismissListener(null);
		dialog.dismiss();
		owner.sendResultWithWhat(which, dialogId);
	}
}
