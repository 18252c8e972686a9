/*
 * Closes the store details on a back-button tap, passing a null pack id where the purchase path
 * passes the bought pack's id.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.View;

final class StoreBackListener implements View.OnClickListener {
	private StoreDetailsFragment fragment;

	StoreBackListener(StoreDetailsFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View v) {
		fragment.closeDetails(null);
	}
}
