/*
 * Click listener that hides the account fragment given to its constructor; every click calls that
 * fragment's hideFragment.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.View;

final class HeaderBackClickListener implements View.OnClickListener {

    //
    //	data
    //
    private AccountFragment fragment;


    //
    //	methods
    //
    @Override
    public final void onClick(View v) {
        fragment.hideFragment();
    }


    //
    //	constructor
    //

    HeaderBackClickListener(AccountFragment fragment) {
        this.fragment = fragment;
    }
}
