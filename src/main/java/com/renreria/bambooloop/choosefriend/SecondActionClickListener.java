/*
 * Click listener that passes every click to the account fragment's handleAction with code 221; it
 * does not look at which view was clicked.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.View;

final class SecondActionClickListener implements View.OnClickListener {

    //
    //	data
    //
    private AccountFragment fragment;


    //
    //	methods
    //
    @Override
    public final void onClick(View v) {
        fragment.handleAction(221);
    }


    //
    //	constructor
    //

    SecondActionClickListener(AccountFragment fragment) {
        this.fragment = fragment;
    }
}
