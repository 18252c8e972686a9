/*
 * Base for messages between users, holding an id, a creation time in whole seconds, a delivery
 * state, the sender, the receiver and how the receiver is referenced. It also holds the template
 * strings and keys that subclasses use to build location text.
 */
package com.renreria.bambooloop.data.gson;

import java.util.Date;

public abstract class LoopMessage {

    /**
     * Both formats use the keys country and locality; for coordinates, latitude is stored under
     * country and longitude under locality.
     */
    protected static final String LOCATION_FORMAT = "{locality}, {country}";
    protected static final String LOCATION_LOCALITY = "locality";
    protected static final String LOCATION_COUNTRY = "country";
    protected static final String LOCATION_COORDINATES_FORMAT = "{country}, {locality}";
    protected static final String LOCATION_COORDINATES_LATITUDE = "country";
    protected static final String LOCATION_COORDINATES_LONGITUDE = "locality";

    public static final int MESSAGE_DELETING_STATE_NOT_DELETED = 0;
    public static final int MESSAGE_DELETING_STATE_DELETED_BY_SENDER = 1;
    public static final int MESSAGE_DELETING_STATE_DELETED_BY_RECEIVER = 2;

    public String id;

    /**
     * Seconds since the epoch, not milliseconds.
     */
    public long clientTimeCreated;

    public MessageDeliveryState deliveryState;

    private String from;

    private String to;

    private UserReferenceType toType;

    private boolean isFTE;

    public LoopMessage() {
    }

    public boolean isFTE() {
        return isFTE;
    }

    public Date getCreationDateTime() {
        return new Date(clientTimeCreated * 1000);
    }

    /**
     * Integer division drops the milliseconds: a Date at 1500 ms stores 1 and reads back as 1000
     * ms. A null date throws NullPointerException.
     */
    public void setCreationDateTime(Date date) {
        clientTimeCreated = date.getTime() / 1000;
    }

    public String getSender() {
        return from;
    }

    public void setSender(String sender) {
        this.from = sender;
    }

    public String getReceiver() {
        return to;
    }

    public void setReceiver(String receiver) {
        this.to = receiver;
    }

    public UserReferenceType getToType() {
        return toType;
    }

    public void setToType(UserReferenceType toType) {
        this.toType = toType;
    }

    public enum MessageDeliveryState {
        NotDelivered,
        Delivered
    }

    public enum UserReferenceType {
        BLID,
        ContactInformation
    }

}
