/*
 * Cancel button of the camera screen: each tap sends transition 218 through the fragment, the same
 * id PictureSaveHandler uses after a photo.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
    private AccountTakePictureFragment fragment;

    CancelClickListener(AccountTakePictureFragment accountTakePictureFragment) {
        this.fragment = accountTakePictureFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.sendMessage(218);
    }
}
