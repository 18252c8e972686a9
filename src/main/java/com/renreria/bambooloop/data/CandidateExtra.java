/*
 * Extends the candidate with a user id, a photo URI and a list of contact strings, and lets it
 * pass through an Android Parcel. writeToParcel writes the alias, user id, photo URI string and
 * list. The Parcel constructor reads them back in that order and makes the first list entry the
 * contact information again.
 */
package com.renreria.bambooloop.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.renreria.bambooloop.data.gson.Candidate;

import java.util.ArrayList;
import java.util.List;

public class CandidateExtra extends Candidate implements Parcelable {

	/**
	 * The Android framework uses this to rebuild instances, and each call hands the Parcel to the
	 * package-private constructor.
	 */
	public static Parcelable.Creator<CandidateExtra> CREATOR = new Parcelable.Creator<CandidateExtra>() {
		@Override
		public final CandidateExtra createFromParcel(Parcel in) {
			return new CandidateExtra(in);
		}

		@Override
		public final CandidateExtra[] newArray(int size) {
			return new CandidateExtra[size];
		}
	};

	/**
	 * Must read in the same order writeToParcel writes: the alias, userId, the photo URI string,
	 * then the list.
	 */
	CandidateExtra(Parcel in) {
		super(in.readString(), null);
		userId = in.readString();
		String photo = in.readString();
		// A null URI is written as a null string, so it comes back as null and is not parsed.
		photoUri = photo == null ? null : Uri.parse(photo);
		contactInformationList = new ArrayList<>();
		in.readList(contactInformationList, null);
		// The superclass was given null contact information above, so the first restored entry
		// takes its place. An empty list leaves it null.
		if (!contactInformationList.isEmpty()) {
			setContactInformation(contactInformationList.get(0));
		}
	}

	private final String userId;

	private final Uri photoUri;

	private final List<String> contactInformationList;

	public CandidateExtra(String name, String contactInfo, Uri photoUri, String userId) {
		super(name, contactInfo);
		this.photoUri = photoUri;
		this.userId = userId;
		contactInformationList = new ArrayList<>();
		// The given contact info is always the first entry, even when it is null.
		contactInformationList.add(contactInfo);
	}

	public void addContactInformation(String info) {
		contactInformationList.add(info);
	}

	public Uri getPhotoUri() {
		return photoUri;
	}

	public String getUserId() {
		return userId;
	}

	public List<String> getContactInformationList() {
		return contactInformationList;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getAlias());
		dest.writeString(userId);
		dest.writeString(photoUri == null ? null : photoUri.toString());
		dest.writeList(contactInformationList);
	}
}
