/*
 * Click listener that passes every click to the account fragment's handleActionConnect with code
 * 209; it does not look at which view was clicked.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.View;

final class FirstActionClickListener implements View.OnClickListener {

    //
    //	data
    //
    private AccountFragment fragment;


    //
    //	methods
    //
    @Override
    public final void onClick(View v) {
        fragment.handleActionConnect(209);
    }


    //
    //	constructor
    //

    FirstActionClickListener(AccountFragment fragment) {
        this.fragment = fragment;
    }
}
