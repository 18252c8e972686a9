/*
 * Back-button click handler that sends the owning fragment's own action id, so each
 * ChooseAFriendBaseFragment subclass decides where back leads.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {
	private ChooseAFriendBaseFragment fragment;

	BackButtonListener(ChooseAFriendBaseFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v) {
		fragment.sendMessage(fragment.getActionId());
	}
}
