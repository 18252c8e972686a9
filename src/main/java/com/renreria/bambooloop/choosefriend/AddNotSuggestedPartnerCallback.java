/*
 * Receives the result of the AddNotSuggestedPartner request sent by ContactActionFragment and
 * hands the first returned contact to that fragment's sendContactAction. It holds the fragment
 * only weakly, so a pending request does not keep it alive.
 */
package com.renreria.bambooloop.choosefriend;

import android.util.Log;

import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.network.rest.ResultListener;

import java.lang.ref.WeakReference;
import java.util.List;

final class AddNotSuggestedPartnerCallback implements ResultListener {
	private WeakReference<ContactActionFragment> fragmentRef;

	public AddNotSuggestedPartnerCallback(ContactActionFragment fragment) {
		fragmentRef = new WeakReference<ContactActionFragment>(fragment);
	}

	@Override
	public final void onResult(Object data, boolean success) {

		// Null here means the fragment was already collected, and then the result is only logged.
		final ContactActionFragment fragment = fragmentRef.get();
		if (fragment != null) {
			if (success) {
				Contact contact = null;
				if (data != null) {
					contact = ((List<Contact>) data).get(0);
				}
				if (fragment.isVisible()) {
					fragment.sendContactAction(contact);
				}
			} else {
				Log.e(ContactActionFragment.LOG_TAG, "Contact receiving failure");
			}
		} else {
			Log.w("APPLIFECYCLE", "AddNotSuggestedPartnerActionCallback - context is null!!!");
		}
	}
}
