/*
 * Click listener that forwards every click to the held picture fragment by sending message code
 * 210.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    private AccountPictureFragment fragment;
    
	BackClickListener(AccountPictureFragment pictureFragment) {
	    this.fragment = pictureFragment;
	}

    @Override
	public final void onClick(View v) {
        fragment.sendMessage(210);
	}
}
