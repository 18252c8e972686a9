/*
 * Starts the library picker for the account photo; the chosen bitmap comes back under
 * select_picture_from_account_settings, which PictureSaveHandler saves and shows.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.View;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.creation.PictureHandler;
import com.renreria.bambooloop.resources.AnimationFactory;

final class LibraryPictureClickListener implements View.OnClickListener {

    LibraryPictureClickListener(AccountPictureFragment accountPictureFragment) {
        this.fragment = accountPictureFragment;
    }

    private AccountPictureFragment fragment;

    @Override
	public final void onClick(View v) {
        AnimationFactory animationFactory = (AnimationFactory) fragment.getLoopHost().asContext().getSystemService("loop_app_resources");
        int width = animationFactory.getDimen(R.id.dimen_account_take_picture_camera_preview_width);
        // The height also reads the width dimension, so the requested picture size is square,
        // matching the camera path.
        int height = animationFactory.getDimen(R.id.dimen_account_take_picture_camera_preview_width);
        PictureHandler.pickPicture(fragment.getLoopHost(), width, height, R.id.select_picture_from_account_settings);
	}
}
