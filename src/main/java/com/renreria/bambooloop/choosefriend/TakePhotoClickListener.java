package com.renreria.bambooloop.choosefriend;

import android.view.View;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.creation.PictureHandler;
import com.renreria.bambooloop.resources.AnimationFactory;

final class TakePhotoClickListener implements View.OnClickListener {

    TakePhotoClickListener(AccountTakePictureFragment accountTakePictureFragment, PictureHandler pictureHandler) {
        this.fragment = accountTakePictureFragment;
        this.pictureHandler = pictureHandler;
    }

    private PictureHandler pictureHandler;

    private AccountTakePictureFragment fragment;

    @Override
    public final void onClick(View v) {
        // The callback is built once per fragment. Sizes are captured at the first tap; the camera
        // id is updated on every later tap, so shots use the camera that is active now.
        if (fragment.pictureCallback == null) {
            AnimationFactory animationFactory = (AnimationFactory) fragment.getLoopHost().asContext().getSystemService("loop_app_resources");

            // get the corresponding sizes
            PictureHandler pictureHandler = (PictureHandler) fragment.getLoopHost().asContext().getSystemService("loop_picture_provider");
            int scaledWidth = animationFactory.getDimen(R.id.dimen_account_take_picture_camera_preview_width);
            int croppedWidth = animationFactory.getDimen(R.id.dimen_cm_card_width);
            // Fraction of the card width beyond the preview width. A card of 600 and a preview of
            // 450 give (600 - 450) / 600 = 0.25. The float cast avoids integer division to 0.
            float cropRatioToSquare = (float) (croppedWidth - scaledWidth) / croppedWidth;

            // get the current camera id
            int currentCamera = pictureHandler.getCamera().getCameraId();

            // get a new cameraPictureCallback
            fragment.pictureCallback = new AccountPictureCallback(fragment, fragment.getLoopHost(), scaledWidth, scaledWidth, cropRatioToSquare, currentCamera);
            // Gallery saving is off, so the shot only reaches the profile through the callback.
            fragment.pictureCallback.setSaveInGalleryEnabled(false);
        } else {
            fragment.pictureCallback.setCameraId(pictureHandler.getCamera().getCameraId());
        }

        // capture a picture and handle the callback
        pictureHandler.takePicture(fragment.pictureCallback);
    }
}
