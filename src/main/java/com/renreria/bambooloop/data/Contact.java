package com.renreria.bambooloop.data;

import android.net.Uri;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renreria.bambooloop.data.collections.FlagSet;


/** The core element within a stack. */
@DatabaseTable(tableName = "contacts")
public class Contact implements MessageTarget {
	
	/** @param contact The contact to update.
	 * @param flag See {@link FlagSet}.
	 * @param value The value to set.
	 */
	public static void setFlag(Contact contact, int flag, boolean value) { contact.flags = FlagSet.setFlag(contact.flags, flag, value); }

	/** Copies fields from incoming Contact to local one.
	 * @param contact The local contact to correct.
	 * @param moreLiberal The donator contact which should receive priority if available. Can be null.
	 */
	public static final void updateContact(Contact contact, Contact moreLiberal) {
		// The name is never copied here (updateName is false); a null on either side does nothing.
		if (contact != null && moreLiberal != null)
			contact.update(moreLiberal, false);
	}
	
	/** Flag for identifying if the contact is INACTIVE. */
	private static final int FLAG_INACTIVE = 1 << 0;

	/** Flag for identifying if the contact is blocked by the user. */
	private static final int FLAG_BLOCKED = 1 << 1;

	/** Flag for identifying if the contact is 'MY Stack' */
	public static final int FLAG_IS_MY_STACK = 1 << 2;
	
	/** Flag for identifying if the contact is a 'Social Networks' link.*/
	public static final int FLAG_IS_SOCIAL_NETWORKS = 1 << 3;

	/** Flag for identifying if the contact has been conversed with. */
	public static final int FLAG_COVERSED_WITH = 1 << 4;
	
	/** The ID which identify the contact in the local database. */
	@DatabaseField(generatedId = true)
	int id;
	
	/** Bit-Set of flags, see <em>FLAG_</em> constants. */
	@DatabaseField
	private int flags;

	/** The BLID which identifies the contact. */
	@DatabaseField(unique = true)
	protected String blid;

	/** What kind of linking information the user used to match the other party. */
	@DatabaseField
	private String linkingInfo;

	/**
	 * Stores the name that getName and getDisplayName both return.
	 */
	@DatabaseField(dataType = DataType.STRING)
	protected String name;

	/** The name of the stored photo. */
	@DatabaseField
	private String photoName;

	/** The device path of the photo saved on the device. */
	@DatabaseField(useGetSet = true)
	private String photoPath;

	/** The device path of the photo saved on the device. */
	private Uri photoUri;

	/** Facebook user ID associated with the Contact. */
	@DatabaseField
	private String fbId;

	/** Contact email address. */
	@DatabaseField
	private String email;

	/** The ormlite-used constructor. */
	public Contact() {
	}

	/** Construct a Contact with the provided BLID.
	 * @param blid The contact's BLID.
	 */
	public Contact(String blid) {
		this.blid = blid;
	}

	/** Get the ID which identify the contact in the local database. */
	public int getId() { return id; }

	/** @return True if the contact is marked as INACTIVE, false otherwise. */
	public boolean isInactive() { return FlagSet.getFlag(flags, FLAG_INACTIVE); }

	/** Decide if the contact is Inactive or not.
	 * @param value True if the contact is INACTIVE, false otherwise.
	 */
	public void setInactive(boolean value) { this.flags = FlagSet.setFlag(flags, FLAG_INACTIVE, value); }

	/** @return True if the user has blocked the contact. */
	public boolean isBlocked() { return FlagSet.getFlag(flags, FLAG_BLOCKED); }

	/** @param value Set block state.
	 */
	public void setBlocked(boolean value) { this.flags = FlagSet.setFlag(flags, FLAG_BLOCKED, value); }

	/** @return True if current user has received messages from this contact, false otherwise. */
	public boolean isConversedWith() { return FlagSet.getFlag(flags, FLAG_COVERSED_WITH); }

	/** @param conversed_with Set flag about received message.
	 */
	public void setConversedWith(boolean conversed_with) { this.flags = FlagSet.setFlag(flags, FLAG_COVERSED_WITH, conversed_with); }

	/** @return The contact's BLID. */
	public String getBLID() { return blid; }

	/**
	 * Reads the same field as getDisplayName, so setName and setDisplayName can be used
	 * interchangeably.
	 */
	public String getName() { return name; }

	/**
	 * Returns null when no name has been set.
	 */
	public String toString() { return getName(); }

	public void setName(String name) { this.name = name; }

	/** {@inheritDoc}. */
	public boolean equals(Object object) {
		// Contacts compare only by local database id, so two contacts that are not yet saved both
		// have id 0 and compare equal.
		boolean result = false;
		if (object instanceof Contact)
			result = ((Contact)object).id == this.id;
		else 
			result = super.equals(object);
		return result;
	}

	public String getDisplayName() { return name; }

	public void setDisplayName(String name) { this.name = name; }

	/** {@inheritDoc}. */
	@Override
	public int getDBId() { return id; }

	/** {@inheritDoc}. */
	@Override
	public boolean isEditNameEnabled() { return true; }
	
	/** @return The facebook id.
	 */
	public String getFbId() {	return fbId; }
	
	/** @param id The facebook ID.
	 */
	public void setFbId(String id) { this.fbId = id; }

	/** @return The Email.
	 */
	public String getEmail() {	return email;}
	
	/** @param value The Email to set.
	 */
	public void setEmail(String value) {	 this.email = value; }
	
	/** @return The photo name.
	 */
	public String getPhotoName() { return photoName; }
	
	/** @param photoName The photo name.
	 */
	public void setPhotoName(String photoName) { this.photoName = photoName; }

	/** Copies fields from incoming Contact to local one.
	 * @param moreLiberal The donator contact which should receive priority if available. Can be null.
	 * @param updateName Specify whether the name should be updated too.
	 */
	public void update(Contact moreLiberal, boolean updateName) {
		// A null donor leaves every field unchanged.
		if (moreLiberal != null) {
			// A donor BLID overwrites the local one and marks the contact active. Without one, a
			// contact lacking a BLID is marked inactive, and an existing BLID keeps its current
			// state.
			if (moreLiberal.getBLID()!= null) {
				blid = moreLiberal.getBLID();
				setInactive(false);
			} else if (blid == null)
				setInactive(true);
			
			// Copied even when null, so a donor without linking info clears the local value.
			setLinkingInfo(moreLiberal.getLinkingInfo());
			
			if (updateName && moreLiberal.getName() != null)
				setName(moreLiberal.getName());
			// These fields are copied only when non-null, so gaps in the donor do not erase local
			// data.
			if (moreLiberal.getPhotoName() != null)
				setPhotoName(moreLiberal.getPhotoName());
			// Goes through setPhotoPath, which also rebuilds photoUri.
			if (moreLiberal.getPhotoPath() != null)
				setPhotoPath(moreLiberal.getPhotoPath());
			if (moreLiberal.getEmail() != null)
				setEmail(moreLiberal.getEmail());
			if (moreLiberal.getFbId() != null)
				setFbId(moreLiberal.getFbId());
			// The blocked state always follows the donor.
			setBlocked(moreLiberal.isBlocked());
		}
	}

	/** Get the photo Uri.
	 * @return The path or null if there is not yet set.
	 */
	public Uri getPhotoUri() { return photoUri; }

	/** Sets photo Uri.
	 * @param photoUri The photo Uri, may be null.
	 */
	public void setPhotoUri(Uri photoUri) { this.photoUri = photoUri; }

	/** Get the photo path. (used by ormlite)
	 * @return The path or null if there is not yet set.
	 */
	public String getPhotoPath() {
		// Built from photoUri instead of the photoPath field, so setPhotoUri changes what ormlite
		// stores.
		String photoPath = null;

		if (photoUri != null) {
			photoPath = photoUri.toString();
		}
		return photoPath;
	}

	/** Set the photo path. (used by ormlite)
	 * @param filepath The file path of the image.
	 */
	public void setPhotoPath(String filepath) {
		// Keeps photoUri and photoPath in step; a null clears both.
		this.photoUri = (null != filepath) ? Uri.parse(filepath) : null;
		photoPath = filepath;
	}
	
	/** What kind of linking information the user used to match the other party. */
	public String getLinkingInfo() { return linkingInfo; }

	/** What kind of linking information the user used to match the other party. */
	public void setLinkingInfo(String linkingInfo) { this.linkingInfo = linkingInfo; }

	/** @return True if the contact is marked as MyStack contact, false if it is not. */
	public boolean isMyStack() { return FlagSet.getFlag(flags, FLAG_IS_MY_STACK); }
	
	/**
	 * Checks if is social networks.
	 *
	 * @return true, if is social networks
	 */
	public boolean isSocialNetworks() {
		return FlagSet.getFlag(flags, FLAG_IS_SOCIAL_NETWORKS);
	}
	
	/** Initializes the BLID field of a newly created contact; fails if it is already set.
	 * @param blid - The BLID id of the user's account.
	 */
	public void initBLID(final String blid) throws IllegalStateException {
		// Only one call is allowed: any later call throws IllegalStateException, even with the
		// same value.
		if (this.blid == null)
			this.blid = blid;
		else
			throw new IllegalStateException("BLID is already set");
	}
}
