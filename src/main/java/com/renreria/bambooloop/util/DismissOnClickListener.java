package com.renreria.bambooloop.util;

import android.content.DialogInterface;

/**
 * Dismisses the dialog when a button is clicked.
 */
final class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes whatever button was clicked, regardless of which.
        dialog.dismiss();
    }
}
