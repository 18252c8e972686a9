/*
 * Holds a contact candidate as an alias plus one contact string, and classifies that string as an
 * email, a Facebook email, or valid when it is an email or the alias is exactly the Facebook
 * marker.
 */
package com.renreria.bambooloop.data.gson;

import java.util.Locale;

public class Candidate {
    public static final String FACEBOOK_USER_ALIAS = "Facebook";

    String alias;
    String contactInformation;

    public Candidate(String alias, String contactInformation) {
        this.alias = alias;
        this.contactInformation = contactInformation;
    }

    /**
     * Copies both references; Strings are immutable, so the copy shares no mutable state with the
     * source.
     */
    public Candidate(Candidate other) {
        this.alias = other.alias;
        this.contactInformation = other.contactInformation;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getContactInformation() {
        return contactInformation;
    }

    public void setContactInformation(String contactInformation) {
        this.contactInformation = contactInformation;
    }

    /**
     * Any '@' anywhere counts; a null contact string gives false.
     */
    public boolean isEmailInfo() {
        return contactInformation != null && contactInformation.indexOf("@") != -1;
    }

    public boolean isFacebookEmailInfo() {
        return contactInformation.toLowerCase(Locale.US).indexOf("@facebook.com") > 0;
    }

    public boolean hasValidContactInfo() {
        return isFacebookUserAlias() || isEmailInfo();
    }

    public boolean isFacebookUserAlias() {
        return FACEBOOK_USER_ALIAS.equals(alias);
    }
}
