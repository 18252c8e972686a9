/*
 * Opens the delete-picture popup menu anchored to the tapped view, with request code 24, the code
 * PictureSaveHandler handles for deletion.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.View;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.popup.DialogHandler;
import com.renreria.bambooloop.popup.PopupParams;

final class DeletePictureClickListener implements View.OnClickListener {

    DeletePictureClickListener(AccountPictureFragment accountPictureFragment) {
        fragment = accountPictureFragment;
    }

    private AccountPictureFragment fragment;

    @Override
	public final void onClick(View v) {
        PopupParams params = new PopupParams(v);
        params.styleRes = R.style.ListPopup_Wrap;
        fragment.getLoopHost().getDispatcher().sendMessage(DialogHandler.createPopupRequest(R.menu.account_picture_delete_menu, 24, params));
	}
}
