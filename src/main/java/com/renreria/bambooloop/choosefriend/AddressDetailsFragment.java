/*
 * Second step of the address-book picker, for a friend with several contact entries: it lists the
 * strings passed in its arguments under a header showing the friend's alias. Tapping one sends an
 * AddNotSuggestedPartner request for that entry. When the reply arrives, sendContactAction fills
 * in the chosen string as the contact's email before forwarding.
 */
package com.renreria.bambooloop.choosefriend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.gson.Candidate;
import com.renreria.bambooloop.views.SignUpHeaderLayout;
import com.renreria.bambooloop.views.adapter.ChooseAFriendBaseAdapter;
import com.renreria.bambooloop.views.adapter.ListItemModel;

import java.util.ArrayList;

public class AddressDetailsFragment extends ChooseAFriendBaseFragment<String> {

	private String friendAlias;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		Bundle arguments = getArguments();
		// Both keys match the ones ChooseAFriendAddressBookFragment puts into the bundle it sends
		// with message 231.
		friendAlias = arguments.getString("friendAlias");

		ArrayList<String> arrayList = arguments.getStringArrayList("key_information_list");

		SignUpHeaderLayout header = (SignUpHeaderLayout) root.findViewWithTag(getResources().getString(R.string.tag_header));
		String headingText = friendAlias;
		header.setHeadingText(headingText);

		ArrayList<ListItemModel<String>> models = new ArrayList<ListItemModel<String>>();
		for (String information : arrayList) {
			models.add(new ListItemModel<String>(information, null, information, null));
		}

		getAdapter().setItemModels(models);

		return root;
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);

		// super.onItemClick must run first, because the selection it stores is what
		// sendContactAction later reads.
		Candidate candidate = new Candidate(friendAlias, getAdapter().getItem(position).getItem());

		sendAddNotSuggestedPartner(candidate);
	}

	@Override
	protected final int getActionId() {
		// BackButtonListener sends this id when the back button is tapped.
		return 232;
	}

	@Override
	protected final ChooseAFriendBaseAdapter<String> createAdapter() {
		return new DetailsAdapter(this, getActivity());
	};

	@Override
	protected final int getLayoutResId() {
		return R.layout.choose_a_friend_details;
	};

	@Override
	protected final void sendContactAction(Contact pContact) {
		// Uses the entry selected at click time, not any email the returned contact already
		// carries.
		pContact.setEmail(getSelectedItem().getItem());
		super.sendContactAction(pContact);
	}
}
