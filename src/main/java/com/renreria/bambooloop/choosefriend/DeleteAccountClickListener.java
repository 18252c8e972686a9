/*
 * Shows a confirmation alert before deleting an account. On click it joins the delete-account
 * title and the alert text with a blank line between them. It then dispatches a text alert message
 * through the host's dispatcher, with delete and cancel labels, the more_view_delete_account id
 * and the no-dim alert style.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.View;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.popup.DialogHandler;

final class DeleteAccountClickListener implements View.OnClickListener {

    //
    //	data
    //
    private AccountFragment fragment;


    //
    //	methods
    //
    @Override
    public final void onClick(View v) {
        final String title = fragment.getResources().getString(R.string.settings_delete_account_label);
        final String message = fragment.getResources().getString(R.string.accounts_delete_alert_text);
        fragment.getLoopHost().getDispatcher().dispatchMessage(DialogHandler.createTextAlertMessage(R.string.alert_delete_label,
                R.string.alert_cancel_label,
                null,
                title + "\n\n" + message,
                R.id.more_view_delete_account,
                R.style.AlertDialog_NoDim));
    }


    //
    //	constructor
    //

    DeleteAccountClickListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

}
