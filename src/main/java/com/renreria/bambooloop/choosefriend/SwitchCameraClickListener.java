/*
 * Switch-camera button: each tap asks PictureHandler for the next camera id and hands it to the
 * preview, which the fragment wires up only when a front camera exists.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.View;

import com.renreria.bambooloop.creation.PictureHandler;
import com.renreria.bambooloop.views.creationmode.CameraPreview;

final class SwitchCameraClickListener implements View.OnClickListener {
    private PictureHandler pictureHandler;
    private CameraPreview preview;

    SwitchCameraClickListener(AccountTakePictureFragment pictureFragment, PictureHandler pictureHandler, CameraPreview cameraPreview) {
        this.pictureHandler = pictureHandler;
        this.preview = cameraPreview;
    }

    @Override
    public final void onClick(View v) {
        // switch to the next camera
        int nextCamera = pictureHandler.getNextCameraId();

        // set the next camera as id for the preview
        preview.setCameraId(nextCamera);
    }
}
