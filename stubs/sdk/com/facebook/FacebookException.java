// Stand-in for com.facebook.FacebookException of the Facebook Android SDK 3.x (not served by any
// registry here): the SDK's base exception.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
