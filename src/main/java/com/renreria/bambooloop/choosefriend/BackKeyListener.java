/*
 * Handles the hardware Back key for an account fragment. It consumes both the down and up events
 * so nothing else sees Back, and hides the fragment only on key-up, so one press hides it once.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {

    //
    //	data
    //
    private AccountFragment fragment;


    //
    //	methods
    //
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                fragment.hideFragment();
            }
            return true;
        }
        return false;
    }


    //
    //	constructor
    //

    BackKeyListener(AccountFragment fragment) {
        this.fragment = fragment;
    }
}
