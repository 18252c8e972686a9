/*
 * Holds the sender, location and order number of a Facebook invitation response. The constructor
 * sets each value through its setter, and every value can be changed later.
 */
package com.renreria.bambooloop.data;

/** POJO class for Facebook invitation response data. */
public class FacebookInvitationMetadata {
    private String Location;
    private String Sender;
    private long OrderNo;

    public FacebookInvitationMetadata(String sender, String location, long orderNo) {
        setSender(sender);
        setLocation(location);
        setOrderNo(orderNo);
    }

	public String getLocation() { return Location; }
	public void setLocation(String location) { Location = location; }
	public String getSender() { return Sender; }
	public void setSender(String sender) { Sender = sender; }
	public long getOrderNo() { return OrderNo; }
	public void setOrderNo(long orderNo) { OrderNo = orderNo; }
}
