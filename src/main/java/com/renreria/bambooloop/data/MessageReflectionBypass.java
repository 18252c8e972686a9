/*
 * Reads and writes a Message's fields by name through two if-else chains, so callers can address
 * fields with a string key instead of Java reflection. getValue and setValue recognise the same
 * fifteen keys, held in the static strings below. Both throw UnsupportedOperationException for any
 * other key, including null. snapshotPath and vectorWritingPath go through the Message accessors,
 * and every other key reads or assigns the field directly. A new field needs a branch in both
 * methods, with a matching key and cast.
 */
package com.renreria.bambooloop.data;

import java.util.Date;

/**
 * This will allow us to get values from objects w/o reflection.
 */
public class MessageReflectionBypass extends Message {

	/**
	 * Keys are compared with equals, so a caller's field name must match these strings exactly,
	 * case included.
	 */
	private static String timeCreated = "timeCreated";
	private static String snapshotPath = "snapshotPath";
	private static String vectorWritingPath = "vectorWritingPath";
	private static String location = "location";
	private static String flags = "flags";
	private static String styleId = "styleId";
	private static String blid = "blid";
	private static String handWritingBlobName = "handWritingBlobName";
	private static String lastHandwritingStrokeIndx = "lastHandwritingStrokeIndx";
	private static String feedbackBLID = "feedbackBLID";
	private static String image = "image";
	private static String target_id = "target_id";
	private static String id = "id";
	private static String locationLatitude = "locationLatitude";
	private static String locationLongitude = "locationLongitude";

	/**
	 * The result comes back as a plain Object, with primitive fields autoboxed, and the first key
	 * that matches wins.
	 */
	public static Object getValue(Message message, String field) throws UnsupportedOperationException{
		Object ret = null;

		// Calling equals on the constant rather than on field lets a null field fall through every
		// branch to the exception instead of failing with NullPointerException.
		if (timeCreated.equals(field)) {
			ret = message.timeCreated;
		} else if (snapshotPath.equals(field)) {
			ret = message.getSnapshotPath();
        } else if (vectorWritingPath.equals(field)) {
			ret = message.getVectorWritingPath();
		} else if (location.equals(field)) {
			ret = message.location;
		} else if (flags.equals(field)) {
			ret = message.flags;
		} else if (styleId.equals(field)) {
			ret = message.styleId;
		} else if (blid.equals(field)) {
			ret = message.blid;
		} else if (handWritingBlobName.equals(field)) {
			ret = message.handWritingBlobName;
		} else if (lastHandwritingStrokeIndx.equals(field)) {
			ret = message.lastHandwritingStrokeIndx;
		} else if (feedbackBLID.equals(field)) {
			ret = message.feedbackBLID;
		} else if (image.equals(field)) {
			ret = message.image;
		} else if (target_id.equals(field)) {
			ret = message.target_id;
		} else if (id.equals(field)){
			ret = message.id;
		} else if (locationLatitude.equals(field)){
			ret = message.locationLatitude;
		} else if (locationLongitude.equals(field)){
			ret = message.locationLongitude;
		} else {
			throw new UnsupportedOperationException();
		}

		return ret;
	}

	/**
	 * Casts o to the type each key expects, so an object of another type fails with
	 * ClassCastException before anything is stored.
	 */
	public static final void setValue(Message message, String field, Object o) throws UnsupportedOperationException {
		if (timeCreated.equals(field)) {
			message.timeCreated = (Date)o;
		} else if (snapshotPath.equals(field)) {
			// The two path keys use the setters, as getValue uses the getters, so whatever those
			// setters do runs here too.
			message.setSnapshotPath((String)o);
        } else if (vectorWritingPath.equals(field)) {
            message.setVectorWritingPath((String)o);
        } else if (location.equals(field)) {
			message.location = (Location)o;
		} else if (flags.equals(field)){
			message.flags = (Integer)o;
		} else if (styleId.equals(field)){
			message.styleId = (String)o;
		} else if (blid.equals(field)){
			message.blid = (String)o;
		} else if (handWritingBlobName.equals(field)){
			message.handWritingBlobName = (String)o;
		} else if (lastHandwritingStrokeIndx.equals(field)){
			message.lastHandwritingStrokeIndx = (Integer)o;
		} else if (feedbackBLID.equals(field)){
			message.feedbackBLID = (String)o;
		} else if (image.equals(field)){
			message.image = (MessageImage)o;
		} else if (target_id.equals(field)){
			message.target_id = (Integer)o;
		} else if (id.equals(field)){
			message.id = (Integer)o;
		} else if (locationLatitude.equals(field)){
			message.locationLatitude = (Double)o;
		} else if (locationLongitude.equals(field)){
			message.locationLongitude = (Double)o;
		} else {
			throw new UnsupportedOperationException();
		}
	}
	
}
