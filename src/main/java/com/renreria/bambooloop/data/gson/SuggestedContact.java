/*
 * Holds one suggested contact's BLID, display name, Facebook id and email.
 */
package com.renreria.bambooloop.data.gson;

public class SuggestedContact {
    public String BLID;
    public String Displayname;
    public String FacebookID;
    public String Email;
}
