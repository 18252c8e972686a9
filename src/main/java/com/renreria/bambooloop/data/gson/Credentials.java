/*
 * Base for login credentials: subclasses keep their identifier in key and their secret in secret,
 * and each instance carries a BLID.
 */
package com.renreria.bambooloop.data.gson;

public abstract class Credentials {
    protected String key;
    protected String secret;
    private String BLID;

    public String getBLID() {
        return BLID;
    }

    public void setBLID(String BLID) {
        this.BLID = BLID;
    }
}
