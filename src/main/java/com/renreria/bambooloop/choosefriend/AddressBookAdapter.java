/*
 * List adapter for the address-book picker. Until item models are set it shows a single preloader
 * row, with an empty set it shows one centered message row, and otherwise it shows ordinary rows,
 * each padded by the fragment's extra padding. createListItemModel turns each address-book
 * candidate into a row model, loading its photo through the content resolver and falling back to
 * the missing-photo drawable.
 */
package com.renreria.bambooloop.choosefriend;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.CandidateExtra;
import com.renreria.bambooloop.views.adapter.ChooseAFriendBaseAdapter;
import com.renreria.bambooloop.views.adapter.ListItemModel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

final class AddressBookAdapter extends ChooseAFriendBaseAdapter<CandidateExtra> {

	private ChooseAFriendAddressBookFragment fragment;

	public AddressBookAdapter(ChooseAFriendAddressBookFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (!itemsAreSet()) {
			return fragment.createPreloaderView();
		}

		boolean isNoEmailsInContacts = itemsAreSet() && getItemCount() == 0;
		if (isNoEmailsInContacts) {
			TextView msgView = (TextView) ((LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.info_text_view, null);
			msgView.setGravity(Gravity.CENTER);
			msgView.setText(fragment.getString(R.string.choose_contact_no_emails_in_contacts));
			return fragment.applyExtraPadding(msgView);
		}
		convertView = createOrConvert(position, convertView);
		return fragment.applyExtraPadding(convertView);
	}

	@Override
	public final int getItemViewType(int position) {
		// Before items arrive, the lone row is the preloader, reported as type 3 so it never
		// passes the type-0 check in ChooseAFriendAddressBookFragment.onItemClick.
		return itemsAreSet() ? super.getItemViewType(position) : 3;
	};

	@Override
	public final int getCount() {
		// Never returns 0: with no items yet, or with an empty list, there is still one row for
		// the preloader or the message; with 5 items it returns 5.
		return itemsAreSet() && getItemCount() > 0 ? getItemCount() : 1;
	};

	public final ListItemModel<CandidateExtra> createListItemModel(CandidateExtra candidate) {
		ContentResolver resolver = fragment.getActivity().getContentResolver();
		Drawable leftPicture = fragment.getActivity().getResources().getDrawable(R.drawable.img_send_friend_missing_photo);
		try {
			if (candidate.getPhotoUri() != null) {

				Uri uri = candidate.getPhotoUri();
				ContentResolver contentResolver = fragment.getActivity().getContentResolver();
				// The photo URI is first queried for the data15 column, and a stream is opened
				// only if the cursor has a row, so entries without stored photo data keep the
				// default picture.
				Cursor cursor = contentResolver.query(uri, new String[] { "data15" }, null, null, null);
				boolean avatarExist = cursor != null && cursor.moveToFirst();
				if (cursor != null) {
					cursor.close();
				}
				if (avatarExist) {
					InputStream avatarStream = resolver.openInputStream(candidate.getPhotoUri());
					try {
						BitmapDrawable avatar = (BitmapDrawable) Drawable.createFromStream(avatarStream, null);
						leftPicture = fragment.getAdapter().preparePicture(fragment.getMissingPhotoDrawable(), avatar, true);
					} finally {
						if (avatarStream != null) {
							try {
								avatarStream.close();
							} catch (IOException e) {
								Log.e("ChooseAFriend", candidate.getPhotoUri() + " " + e.getMessage(), e);
							}
						}
					}
				}
			}

		} catch (FileNotFoundException e) {

			// A missing photo file is only logged; leftPicture keeps the default drawable and the
			// row is still built.
			Log.e("ChooseAFriend", candidate.getPhotoUri() + " " + e.getMessage(), e);
		}
		return new ListItemModel<CandidateExtra>(candidate, leftPicture, candidate.getAlias(), null);

	}
}
