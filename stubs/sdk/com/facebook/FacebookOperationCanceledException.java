// Stand-in for com.facebook.FacebookOperationCanceledException of the Facebook Android SDK 3.x:
// reported when a login or dialog ends without the user going through with it.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
