/*
 * Carries a Message across Android Parcel boundaries by writing selected fields in a fixed order
 * and rebuilding a new Message from them. writeToParcel and the private Parcel constructor must
 * use the same sequence, with FIELD_AVAILABLE or FIELD_NOT_AVAILABLE ints marking optional blocks.
 * The original of an edited message is not rebuilt. Only its BLID travels, exposed through
 * getOriginalMessageBLID.
 */
package com.renreria.bambooloop.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ParcelableMessage implements Parcelable {
	private static final int FIELD_AVAILABLE = 1;
	private static final int FIELD_NOT_AVAILABLE = 0;
	private Message message;
	/**
	 * BLID of the message this one edits, or null when there is none; the receiving side gets only
	 * this id.
	 */
	private String originalMessageBLID;
	
	/**
	 * Looks up the original through the editable decorator at construction, so the BLID reflects
	 * the message's state at this moment.
	 */
	public ParcelableMessage(Message message) {
		this.message = message;
		EditableMessage editableMessage = Message.EditableMessageDecorator.decorate(message);
		if (editableMessage.getOriginalMessage() != null) {
			originalMessageBLID = editableMessage.getOriginalMessage().getBLID();
		}
	}

	public Message getMessage() {
		return message;
	}
	
	public String getOriginalMessageBLID() {
		return originalMessageBLID;
	}

	public static final Parcelable.Creator<ParcelableMessage> CREATOR = new Parcelable.Creator<ParcelableMessage>() {
		public ParcelableMessage createFromParcel(Parcel parcel) {
			return new ParcelableMessage(parcel);
		}

		@Override
		public ParcelableMessage[] newArray(int size) {
			return new ParcelableMessage[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(message.getBLID());
		// getTimeCreated must not be null, and the Date travels as epoch milliseconds.
		parcel.writeLong(message.getTimeCreated().getTime());
		parcel.writeInt(message.getFlags());
		parcel.writeInt(message.getTarget_id());
		parcel.writeString(message.getStyleId());
		// The marker int tells the reader whether a blob name and vector path follow; the vector
		// path is written only when a blob name exists.
		if (message.getHandWritingBlobName() != null) {
			parcel.writeInt(FIELD_AVAILABLE);
			parcel.writeString(message.getHandWritingBlobName());
            parcel.writeString(message.getVectorWritingPath());
		} else {
			parcel.writeInt(FIELD_NOT_AVAILABLE);
		}

		parcel.writeInt(message.getLastHandwritingStrokeIndx());

		if (message.getImage() != null) {
			parcel.writeInt(FIELD_AVAILABLE);
			
			// write image
			parcel.writeString(message.getImage().getBLID());
			parcel.writeString(message.getImage().getBlobName());
			parcel.writeString(message.getImage().getImagePath());
			
		} else {
			parcel.writeInt(FIELD_NOT_AVAILABLE);
		}
		parcel.writeString(message.getSnapshotPath());

		EditableMessage editableMessage = Message.EditableMessageDecorator.decorate(message);
		if (editableMessage.getOriginalMessage() != null) {
			parcel.writeInt(FIELD_AVAILABLE);
			parcel.writeString(editableMessage.getOriginalMessage().getBLID());
		} else {
			parcel.writeInt(FIELD_NOT_AVAILABLE);
		}
	}

	private ParcelableMessage(Parcel parcel) {

		String blid = parcel.readString();
		long timeInMs = parcel.readLong();
		Date timeCreated = new Date(timeInMs);
		
		Message message = new Message(blid, timeCreated);

		message.setFlags(parcel.readInt());
		message.setTarget_id(parcel.readInt());
		message.setStyleId(parcel.readString());

		// Must mirror the marker written in writeToParcel; skipping or adding a read here would
		// shift every later value.
		if (parcel.readInt() == FIELD_AVAILABLE) {
			
			message.setHandWritingBlobName(parcel.readString());
            message.setVectorWritingPath(parcel.readString());
		}

		// retreive last stroke index
		message.setLastHandwritingStrokeIndx(parcel.readInt());

		// retreive image
		if (parcel.readInt() == FIELD_AVAILABLE) {
			
			// The image BLID was written first, so it is read first and passed to the constructor
			// before the blob name and path.
			MessageImage messageImage = new MessageImage(parcel.readString());
			
			messageImage.setBlobName(parcel.readString());
			messageImage.setImagePath(parcel.readString());
			
			message.setImage(messageImage);
		}
		
		// Snapshot path
		message.setSnapshotPath(parcel.readString());
		
		if (parcel.readInt() == FIELD_AVAILABLE) {
			originalMessageBLID = parcel.readString();
		} else {
			originalMessageBLID = null;
		}
		
		this.message = message;
	}
	

}
