/*
 * First step of the address-book picker: it loads candidates off the main thread with
 * LoadAddressBookRunnable and shows them through AddressBookAdapter. A tap on a candidate with one
 * contact entry sends an AddNotSuggestedPartner request directly. With several entries it sends
 * message 231 carrying the alias and the entries, so AddressDetailsFragment can offer a choice.
 */
package com.renreria.bambooloop.choosefriend;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.CandidateExtra;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.views.ChooseAFriendContentWrapperView;
import com.renreria.bambooloop.views.adapter.ChooseAFriendBaseAdapter;

import java.util.ArrayList;

public class ChooseAFriendAddressBookFragment extends ChooseAFriendBaseFragment<CandidateExtra> {

	@Override
	protected final int getActionId() {
		return 228;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		// Let the content view fill its parent
		ChooseAFriendContentWrapperView cv = (ChooseAFriendContentWrapperView) root.findViewWithTag(getResources().getString(
				R.string.tag_choose_a_friend_content_view));
		cv.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

		// Loading runs on AsyncTask's shared executor; PopulateItemsRunnable later fills in the
		// rows on the UI thread.
		AsyncTask.execute(new LoadAddressBookRunnable(this));

		return root;
	};

	@Override
	protected final ChooseAFriendBaseAdapter<CandidateExtra> createAdapter() {
		return new AddressBookAdapter(this, getActivity());
	};

	@Override
	protected final int getLayoutResId() {
		return R.layout.choose_a_friend_address_book;
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		boolean shouldStartBlinker = getAdapter().getItemViewType(position) == 0;

		// Only type-0 rows react, so the preloader and message rows are ignored, and only while
		// nothing is selected. On the several-entries path the selection is not cleared here, so
		// later taps are ignored until sendContactAction clears it.
		if (shouldStartBlinker && getSelectedItem() == null) {
			super.onItemClick(parent, view, position, id);
			CandidateExtra candidate = getAdapter().getItem(position).getItem();
			
			if (candidate.getContactInformationList().size() > 1) {
				ArrayList<String> informationList = new ArrayList<String>();
				informationList.addAll(candidate.getContactInformationList());
				Bundle arguments = getArguments();
				arguments.putString("friendAlias", candidate.getAlias());
				arguments.putStringArrayList("key_information_list", informationList);
				sendMessage(231, arguments);
			} else {
			sendAddNotSuggestedPartner(candidate);
			}
		}
	}

	@Override
	protected final void sendContactAction(Contact contact) {
		contact.setEmail(getSelectedItem().getItem().getContactInformation());
		super.sendContactAction(contact);
		// Clearing the selection lets the next tap through the check in onItemClick.
		setSelectedItem(null);
	}
}
