/*
 * Forwards a tap on the preferences back button to the fragment as action code 206 through
 * sendAction.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.View;

final class PreferencesBackListener implements View.OnClickListener {
	private PreferencesFragment outer;

	PreferencesBackListener(PreferencesFragment fragment) {
		this.outer = fragment;
	}

	public final void onClick(View v) {
		PreferencesFragment.sendAction(outer, 206);
	}
}
