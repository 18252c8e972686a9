// Stand-in for com.facebook.Settings of the Facebook Android SDK 3.x (process-wide SDK settings).
package com.facebook;

public final class Settings {
    private Settings() {
    }

    /**
     * In the SDK this lets logins and dialogs go through the native Facebook app; the stand-in
     * has no Facebook app to hand them to, so there is nothing to set.
     */
    public static void setPlatformCompatibilityEnabled(boolean enabled) {
    }
}
