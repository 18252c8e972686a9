/*
 * Adapter for AddressDetailsFragment's list of contact entries: the base adapter builds each row,
 * the left image is hidden, and the fragment's extra padding is applied.
 */
package com.renreria.bambooloop.choosefriend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.views.ChooseAFriendListItemView;
import com.renreria.bambooloop.views.adapter.ChooseAFriendBaseAdapter;

final class DetailsAdapter extends ChooseAFriendBaseAdapter<String> {

	private AddressDetailsFragment fragment;

	public DetailsAdapter(AddressDetailsFragment addressDetailsFragment, Context activity) {
		super(activity);
		this.fragment = addressDetailsFragment;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		convertView = createOrConvert(position, convertView);

		// Only ChooseAFriendListItemView rows have the left image; other row views get the padding
		// alone.
		if (convertView instanceof ChooseAFriendListItemView) {
			convertView.findViewById(R.id.list_item_left_image).setVisibility(View.GONE);
		}

		return fragment.applyExtraPadding(convertView);
	}
}
