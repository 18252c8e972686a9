/*
 * Runs on the UI thread after LoadAddressBookRunnable: it turns each candidate into a row model
 * through AddressBookAdapter.createListItemModel, sorts the models with
 * ChooseAFriendBaseAdapter.sort and hands them to the adapter.
 */
package com.renreria.bambooloop.choosefriend;

import com.renreria.bambooloop.data.CandidateExtra;
import com.renreria.bambooloop.views.adapter.ChooseAFriendBaseAdapter;
import com.renreria.bambooloop.views.adapter.ListItemModel;

import java.util.ArrayList;
import java.util.List;

final class PopulateItemsRunnable implements Runnable {

	private List candidates;
	private LoadAddressBookRunnable outer;

	PopulateItemsRunnable(LoadAddressBookRunnable outer, List candidates) {
		this.outer = outer;
		this.candidates = candidates;
	}
	
	@Override
	public final void run() {
		ArrayList<ListItemModel<CandidateExtra>> models = new ArrayList<ListItemModel<CandidateExtra>>();
		for (CandidateExtra candidate : (List<CandidateExtra>) candidates) {
			// The cast holds because ChooseAFriendAddressBookFragment.createAdapter returns an
			// AddressBookAdapter.
			models.add(((AddressBookAdapter) outer.fragment.getAdapter()).createListItemModel(candidate));
		}

		outer.fragment.getAdapter().setItemModels(ChooseAFriendBaseAdapter.sort(models));
	}
}
