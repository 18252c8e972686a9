/*
 * Camera button of the picture screen: each tap sends transition 217 through the owning fragment,
 * and no other state is kept.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.View;

final class TakePictureClickListener implements View.OnClickListener {
    private AccountPictureFragment fragment;
    
	TakePictureClickListener(AccountPictureFragment pictureFragment) {
	    this.fragment = pictureFragment;
	}

    @Override
	public final void onClick(View v) {
        fragment.sendMessage(217);
	}
}
