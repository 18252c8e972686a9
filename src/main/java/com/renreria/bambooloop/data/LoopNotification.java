/*
 * Stores a notification as an ORMLite row and carries it through Android Parcels. The set methods
 * other than setRecieveTime return the instance, so calls can be chained. timeStamp is the table's
 * id column, so two notifications with the same time stamp map to one row. Parceling writes type,
 * count, blid, messageId, userAlias and timeStamp. recieveTime is not parcelled, so a rebuilt
 * instance has 0 there.
 */
package com.renreria.bambooloop.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class LoopNotification implements Parcelable {


	public enum Type {

		/** New message of the conversation type. */
		NewCard,

		/** Delivery notification. */
		Delivery,

		/** Some user has become activated. */
		Activation,

		/** New local Feedback given*/
		NewFeedback,

		/** New local Contact given*/
		NewContact
	
	}

	/**
	 * ORMLite names each column after its field by default, so these strings match the fields
	 * below. DB_FIELD_DISPLAY_NAME maps to userAlias.
	 */
	public static final String DB_FIELD_COUNT = "count";
	public static final String DB_FIELD_TIME_STAMP = "timeStamp";
	public static final String DB_FIELD_TYPE = "type";
	public static final String DB_FIELD_BLID = "blid";
	public static final String DB_FIELD_MESSAGE_ID = "messageId";
	public static final String DB_FIELD_DISPLAY_NAME = "userAlias";
	public static final String DB_FIELD_RECIEEVE_TIME = "recieveTime";


	@DatabaseField
	private Type type;

	@DatabaseField
	private int count;

	@DatabaseField
	private String blid;

	@DatabaseField
	private String messageId;

	@DatabaseField
	private String userAlias;

	@DatabaseField(id = true)
	private long timeStamp;

	/**
	 * Starts at 0 and changes only through setRecieveTime.
	 */
	@DatabaseField
	private long recieveTime = 0;

	public Type getType() {
		return type;
	}

	public LoopNotification setType(Type type) {
		this.type = type;
		return this;
	}

	public int getCount() {
		return count;
	}

	public LoopNotification setCount(int count) {
		this.count = count;
		return this;
	}

	public String getBlid() {
		return blid;
	}

	public LoopNotification setBlid(String blid) {
		this.blid = blid;
		return this;
	}

	public String getMessageId() {
		return messageId;
	}

	public LoopNotification setMessageId(String messageId) {
		this.messageId = messageId;
		return this;
	}

	public String getUserAlias() {
		return userAlias;
	}

	public LoopNotification setUserAlias(String displayName) {
		this.userAlias = displayName;
		return this;
	}

	public long getRecieveTime() {
		return recieveTime;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public LoopNotification setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
		return this;
	}

	/**
	 * System.nanoTime counts from an arbitrary origin, so this value only compares with other
	 * nanoTime readings in the same process run, not with timeStamp.
	 */
	public void setRecieveTime() {
		this.recieveTime = System.nanoTime();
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
		// Order must match readFromParcel; type must be set before parcelling.
		dest.writeInt(type.ordinal());
		dest.writeInt(count);
		dest.writeString(blid);
		dest.writeString(messageId);
		dest.writeString(userAlias);
		dest.writeLong(timeStamp);

	}

	final void readFromParcel(Parcel in) {
		// The type is stored by ordinal, so reordering or inserting Type constants changes how
		// parcelled values are read back. An out-of-range ordinal throws
		// ArrayIndexOutOfBoundsException.
		this.type = Type.values()[in.readInt()];
		this.count = in.readInt();
		this.blid = in.readString();
		this.messageId = in.readString();
		this.userAlias = in.readString();
		this.timeStamp = in.readLong();
	}

	public static final Parcelable.Creator<LoopNotification> CREATOR = new Creator<LoopNotification>() {

		@Override
		public LoopNotification[] newArray(int size) {
			return new LoopNotification[size];
		}

		@Override
		public LoopNotification createFromParcel(Parcel in) {
			// Builds an empty instance and then fills it field by field through readFromParcel.
			LoopNotification value = new LoopNotification();
			value.readFromParcel(in);
			return value;
		}
	};

	@Override
	public String toString() {
		// timeStamp and recieveTime are left out of the text.
		return "( Type: " + type 
				+ " | count: " + count 
				+ " | blid: "+ blid 
				+ " | messageId: " + messageId 
				+ " | userAlias: "+ userAlias + " ) ";
	}
}
