/*
 * Consumer passed with the address-book request. It narrows the delivered candidate list through
 * three LoopDataModel filters, groups what remains with ADDRESS_BOOK_CONTACTS_GROUPER, and leaves
 * the outcome in candidates for LoadAddressBookRunnable to read.
 */
package com.renreria.bambooloop.choosefriend;

import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.CandidateExtra;
import com.renreria.bambooloop.data.LoopDataModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class AddressBookCandidatesCallback implements Consumer {
	/**
	 * Stays null until call runs; LoadAddressBookRunnable reads it right after dispatching the
	 * request.
	 */
	List<CandidateExtra> candidates;
	

	AddressBookCandidatesCallback(ChooseAFriendAddressBookFragment chooseAFriendAddressBookFragment) {
	}

	@Override
	public final void call(Object value) {
		List<CandidateExtra> addressBookContacts = (List<CandidateExtra>) value;
		addressBookContacts = android.support.v4.app.LoopUtils.filter(addressBookContacts, LoopDataModel.ADDRESS_BOOK_CONTACT_NOT_FB_MAIL_FILTER);
		addressBookContacts = android.support.v4.app.LoopUtils.filter(addressBookContacts, LoopDataModel.ADDRESS_BOOK_VALID_EMAIL);
		// Each filter runs on the previous filter's result; this one is obtained by a method call
		// rather than a shared constant.
		addressBookContacts = android.support.v4.app.LoopUtils.filter(addressBookContacts, LoopDataModel.addressBookUniqueEmailsFilter());
		Collection<CandidateExtra> grouped = LoopDataModel.ADDRESS_BOOK_CONTACTS_GROUPER.transform(addressBookContacts);
		ArrayList<CandidateExtra> groupedList = new ArrayList<CandidateExtra>();
		for (CandidateExtra candidate : grouped) {
			groupedList.add(candidate);
		}
		candidates = groupedList;
	}
}
