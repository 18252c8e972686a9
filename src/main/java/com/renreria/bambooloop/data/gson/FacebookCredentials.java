/*
 * Facebook login credentials that keep the Facebook id in the inherited key and the access token
 * in secret.
 */
package com.renreria.bambooloop.data.gson;

public class FacebookCredentials extends Credentials {

    public FacebookCredentials(String facebookId, String accessToken) {
        setFacebookId(facebookId);
        setFacebookAccessToken(accessToken);
    }

    /**
     * Leaves key and secret null until the setters run.
     */
    public FacebookCredentials() {
    }

    public void setFacebookId(String facebookId) {
        key = facebookId;
    }

    public String getFacebookId() {
        return key;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getFacebookAccessToken() {
        return secret;
    }

    @SuppressWarnings("WeakerAccess")
    public void setFacebookAccessToken(String accessToken) {
        secret = accessToken;
    }
}
