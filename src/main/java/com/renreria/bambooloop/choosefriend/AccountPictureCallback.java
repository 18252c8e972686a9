/*
 * Camera callback for the account screen that hands each saved photo to the app dispatcher instead
 * of storing it itself.
 */
package com.renreria.bambooloop.choosefriend;

import android.graphics.Bitmap;
import android.os.Message;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.viewmodels.creationmode.CameraPictureCallback;

final class AccountPictureCallback extends CameraPictureCallback {

    AccountPictureCallback(AccountTakePictureFragment fragment, LoopHost context, int width, int height, float aspectRatio, int camId) {
        super(context, width, height, aspectRatio, camId);
        this.fragment = fragment;
    }

    private AccountTakePictureFragment fragment;

    @Override
    protected final void onPhotoSaved(Bitmap bitmap) {
        // overwrite the existing picture with the new one
        Message message = new Message();
        // A what of 8 with this arg1 selects the camera branch of PictureSaveHandler, which writes
        // the file and thumbnail and then transitions with 218.
        message.what = 8;
        message.arg1 = R.id.take_picture_from_account_settings;
        message.obj = bitmap;
        fragment.getLoopHost().getDispatcher().dispatchMessage(message);
    }

}
