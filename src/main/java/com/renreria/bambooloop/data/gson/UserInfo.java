/*
 * Holds an alias and a nested profile with BLID, contact information and photo URL; the profile is
 * read through getProfile.
 */
package com.renreria.bambooloop.data.gson;

import android.net.Uri;

@SuppressWarnings("UnusedDeclaration")
public class UserInfo {
    private UserProfile userProfile;
    public String alias;

    public UserProfile getProfile() {
        return userProfile;
    }

    public class UserProfile {
        public String BLID;
        public String contactInformation;
        public Uri photoUrl;
    }
}
