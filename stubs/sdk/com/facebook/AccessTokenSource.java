// Stand-in for com.facebook.AccessTokenSource of the Facebook Android SDK 3.x: where a token came
// from.
package com.facebook;

public enum AccessTokenSource {
    FACEBOOK_APPLICATION_WEB
}
