// Stand-in for com.facebook.FacebookAuthorizationException of the Facebook Android SDK 3.x:
// reported when a login fails.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
