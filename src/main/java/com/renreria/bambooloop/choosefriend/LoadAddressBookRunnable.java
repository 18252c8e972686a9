/*
 * Background step of loading the address book. It dispatches the address-book request with an
 * AddressBookCandidatesCallback and reads the filtered candidates back from it. It then posts
 * PopulateItemsRunnable to the content view, so the rows are built on the UI thread.
 */
package com.renreria.bambooloop.choosefriend;

import android.os.Message;

import com.renreria.bambooloop.creation.BlidMessageFactory;

import java.util.List;

final class LoadAddressBookRunnable implements Runnable {
	final ChooseAFriendAddressBookFragment fragment;

	LoadAddressBookRunnable(ChooseAFriendAddressBookFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {

		AddressBookCandidatesCallback callback = new AddressBookCandidatesCallback(fragment);
		Message message = BlidMessageFactory.createAddressBookMessage(callback);

		fragment.getLoopHost().getDispatcher().dispatchMessage(message);

		// Read immediately after dispatch, so the consumer must have run before dispatchMessage
		// returned.
		List results = callback.candidates;
		fragment.getContentView().post(new PopulateItemsRunnable(this, results));
	}
}
