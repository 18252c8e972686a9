/*
 * Forwards a tap on the account button to the preferences fragment as action code 207 through
 * sendAction.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.View;

final class AccountClickListener implements View.OnClickListener {
	private PreferencesFragment outer;

	AccountClickListener(PreferencesFragment fragment) {
		this.outer = fragment;
	}

	public final void onClick(View v) {
		PreferencesFragment.sendAction(outer, 207);
	}
}
