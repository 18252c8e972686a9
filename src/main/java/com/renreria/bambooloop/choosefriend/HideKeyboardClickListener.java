/*
 * Back-button handler for EnterEmailFragment: it hides the soft keyboard using the email field's
 * window token, then sends message 226 through the fragment.
 */
package com.renreria.bambooloop.choosefriend;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class HideKeyboardClickListener implements View.OnClickListener {
	private EnterEmailFragment fragment;

	HideKeyboardClickListener(EnterEmailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		Context context = fragment.getLoopHost().asContext();
		fragment.getLoopHost().asContext();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With HIDE_NOT_ALWAYS, the keyboard stays up if it was shown forced.
		imm.hideSoftInputFromWindow(fragment.emailInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		fragment.sendMessage(226);
	}
}
