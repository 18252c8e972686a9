/*
 * Runnable that EnterEmailFragment posts with a delay to give its email input focus; emailInput
 * must already be assigned when it runs.
 */
package com.renreria.bambooloop.choosefriend;

final class RequestEmailFocusRunnable implements Runnable {

	private EnterEmailFragment fragment;

	RequestEmailFocusRunnable(EnterEmailFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void run() {
		fragment.emailInput.requestFocus();
	}
}
