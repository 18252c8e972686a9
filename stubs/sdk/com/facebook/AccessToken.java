// Stand-in for com.facebook.AccessToken of the Facebook Android SDK 3.x: a token string with the
// permissions granted to it.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class AccessToken {
    private final String token;
    private final List<String> permissions;

    private AccessToken(String token, List<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    /** Like the SDK, takes the token as given (no expiry or refresh date means none known). */
    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
            Date lastRefreshTime, AccessTokenSource accessTokenSource, List<String> permissions) {
        return new AccessToken(accessToken, permissions == null
                ? Collections.<String>emptyList() : new ArrayList<String>(permissions));
    }

    public String getToken() {
        return token;
    }

    public List<String> getPermissions() {
        return permissions;
    }
}
