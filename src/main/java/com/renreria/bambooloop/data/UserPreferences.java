/*
 * Keeps the user's settings in two stores. The first is the first account of the configured type
 * in AccountManager, which holds the auth token as its password plus keyed user data strings. The
 * second is a private SharedPreferences file named after the package, which holds boolean flags,
 * notification bit flags and string lists. Instance methods use the context given at construction,
 * while the static helpers fetch the shared instance through getSystemService and delegate to it.
 * createAccount writes default preferences, deleteUserPreferences clears the whole file, and
 * deleteUserAccount stores a deletion marker before asking AccountManager to remove the account.
 */
package com.renreria.bambooloop.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.renreria.bambooloop.config.Configuration2;
import com.renreria.bambooloop.imageloading.FileUriResolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class for manging user data settings in loop
 */
public class UserPreferences {

    public static final String TAG = "UserPreferences";
    private AccountManager accountManager;
    private Context context;
    /**
     * Name of the SharedPreferences file that every preference method opens. It is set once in the
     * constructor from the package name, so a package com.example gives
     * com.example.userpreferences.
     */
    private final String USER_PREFERENCES;
    public static final String AUTH_TOKEN_TYPE = "com.renreria.bambooloop.tk";
    public static final String BUNDLE_KEY_PHOTO_PATH = "com.renreria.bambooloop.acc.photo.path";
    public static final String BUNDLE_KEY_PHOTO_URI = "com.renreria.bambooloop.acc.photo.uri";
    public static final String BUNDLE_KEY_AUTH_TOKEN = "com.renreria.bambooloop.auth.token";
    public static final String BUNDLE_KEY_ACCOUNT_TYPE = "com.renreria.bambooloop.acc.type";
    public static final String BUNDLE_KEY_USER_DATA = "com.renreria.bambooloop.user.data";
    public static final String BUNDLE_KEY_NOTIFICATION_TOKEN = "gcm_notification_token";
    public static final String BUNDLE_KEY_JUST_SIGNED_IN = "lp_just_signed_in";
    public static final String BUNDLE_KEY_JUST_REGISTERED = "lp_just_regged";

    /**
     * Name the static helpers pass to getSystemService to reach the shared instance.
     */
    public static final String CONTEXT_SERVICE_NAME = "loop_user_preferences";

    /**
     * Action which set notification for first run
     */
    public static final String USER_ACTION_FIRST_RUN = "com.renreria.bambooloop.useraction.firstrun";

    public static final String USER_ACTION_UPDATE_ACCOUNT_REQUESTED = "com.renreria.bambooloop.useraction.updateaccrequested";

    /**
     * Action when user updated alias in the edit form
     */
    public static final String USER_ACTION_ALIAS_CHANGED = "com.renreria.bambooloop.useraction.aliaschanged";

    /**
     * Action when the user updates the photo in the profile form
     */
    public static final String USER_ACTION_PHOTO_CHANGED = "com.renreria.bambooloop.useraction.photochanged";
    /**
     * Action when setting new contact sync needed
     */
    public static final String USER_ACTION_CONTACT_SYNC_NEEDED = "com.renreria.bambooloop.useraction.contactsyncneeded";
    /**
     * Action which for delete account messages
     */
    public static final String USER_ACTION_DELETE_ACCOUNT = "com.renreria.bambooloop.useraction.deleteaccount";
    /**
     * Action which set notification for showing contact suggest alert
     */
    public static final String USER_ACTION_CONTACTS_SUGGESTED = "com.renreria.bambooloop.useraction.contactssuggested";

    public static final String USER_ACTION_NOTIFICATION_TOKEN_UPDATE_REQUESTED = "com.renreria.bambooloop.useraction.notificationtokenupdaterequested";

    public static final String USER_ACTION_FACEBOOK_FRIENDS_SUGGESTED = "com.renreria.bambooloop.useraction.facebookfriendssuggested";

    public static final String FLURRY_GET_MESSAGES = "com.renreria.bambooloop.flurry.getmessages";

    public static final String FLURRY_CONTACTS_SUGESTED = "com.renreria.bambooloop.flurry.contactssugested";
    public static final String USER_PREFERENCES_OS = "Android";

    //User data keys

    /**
     * Value is user blid
     */
    public static final String USER_DATA_BLID = "com.renreria.bambooloop.ud.blid";
    /**
     * Value is user e-mail
     */
    public static final String USER_DATA_EMAIL = "com.renreria.bambooloop.ud.email";
    /**
     * Value is user locale
     */
    public static final String USER_DATA_LOCALE = "com.renreria.bambooloop.ud.locale";

    public static final String USER_DATA_OS = "com.renreria.bambooloop.ud.os";
    /**
     * Value is user notification token
     */
    public static final String USER_DATA_NOTIFICATION_TOKEN = "com.renreria.bambooloop.ud.notification.token";

    public static final String USER_DATA_NOTIFICATION_FLAGS = "com.renreria.bambooloop.ud.notification.flags";

    /**
     * Value is photo thumb name
     */
    public static final String USER_DATA_PHOTO_NAME = "com.renreria.bambooloop.ud.photo.name";
    /**
     * Value is fb access token
     */
    public static final String USER_DATA_FB_ACCESS_TOKEN = "com.renreria.bambooloop.ud.fb.token";

    /**
     * Value is user facebook id
     */
    public static final String USER_DATA_FB_ID = "com.renreria.bambooloop.ud.fb.id";

    /**
     * Value is facebook account email
     */
    public static final String USER_DATA_FACEBOOK_EMAIL = "com.renreria.bambooloop.ud.fb.fbemail";

    /**
     * Value is facebook account permissions
     */
    public static final String PREFERENCES_FB_PERMISSIONS = "com.renreria.bambooloop.ud.fb.permissions";

    public static final String USER_DATA_USERNAME = "com.renreria.bambooloop.ud.username";

    public static final String USER_DATA_PWD = "com.renreria.bambooloop.ud.hash";

    public static final String USER_DATA_RESET_PASSWORD_CODE = "com.renreria.bambooloop.ud.reset.pass.code";

    public static final String USER_DATA_DISPLAY_NAME = "com.renreria.bambooloop.ud.display.name";

    /**
     * True if in-app sounds are enable, false otherwise.
     */
    public static final String PREFERENCES_IN_APP_SOUNDS_ENABLED = "com.renreria.bambooloop.userpreferences.in-appsounds.enabled";

    /**
     * True if the user has set in the options for sending the location, false otherwise
     */
    public static final String PREFERENCES_LOCATION_EBABLED = "com.renreria.bambooloop.userpreferences.location.enabled";

    public static final String PREFERENCES_NOTIFICATIONS_FLAGS = "com.renreria.bambooloop.userpreferences.notifications.flags";

    public static final String PREFERENCES_SAVE_PHOTOS_IN_GALLERY = "com.renreria.bambooloop.userpreferences.savephotosingallery";

    /**
     * Each notification flag is a single bit, so a combined value can hold any subset of them.
     */
    private static final int NOTIFICATION_FLAG_NONE = 0;
    private static final int NOTIFICATION_FLAG_NEW_MESSAGE = 1;
    private static final int NOTIFICATION_FLAG_DELIVERY = 2;
    private static final int NOTIFICATION_FLAG_FEEDBACK = 4;
    private static final int NOTIFICATION_FLAG_NEW_USER = 8;
    /**
     * Equals 15, the four bits 1, 2, 4 and 8 combined; it is the value used when no flags are
     * stored.
     */
    public static final int NOTIFICATION_FLAG_ALL =
            NOTIFICATION_FLAG_NEW_MESSAGE | NOTIFICATION_FLAG_NEW_USER |
                    NOTIFICATION_FLAG_FEEDBACK | NOTIFICATION_FLAG_DELIVERY;

    /**
     * Casts whatever getSystemService returns for CONTEXT_SERVICE_NAME; every static helper in
     * this class goes through it.
     */
    public static UserPreferences getInstance(Context context) {
        UserPreferences preferences = (UserPreferences) context.getSystemService(UserPreferences.CONTEXT_SERVICE_NAME);
        return preferences;
    }

    public UserPreferences(Context context) {
        this.context = context;
        accountManager = AccountManager.get(context);
        USER_PREFERENCES = context.getApplicationInfo().packageName + ".userpreferences";
    }

    public Account getAccount() {
        // When several accounts of the type exist, only the first one AccountManager returns is
        // used. With none, null is returned and getUserData and getAuthToken give null in turn.
        Account[] accounts = accountManager.getAccountsByType(getAccountType());
        if (accounts.length != 0) {
            return accounts[0];
        }
        return null;
    }

    public static String getAccountType() {
        // The account type is read from the Configuration2 instance's accountPackage field on
        // every call.
        Configuration2 configuration = Configuration2.getInstance();
        return configuration.accountPackage;
    }

    public void createAccount(Bundle data, AccountManagerCallback<Bundle> callback) {
        // With a null handler, AccountManager runs the callback on the main thread. Defaults are
        // written right after the request is made, without waiting for the account to exist.
        accountManager.addAccount(getAccountType(), AUTH_TOKEN_TYPE, null, data, null, callback, null);
        setDefaultPreferences();
    }

    public boolean updateAccountToken(String token) {
        Account[] accounts = accountManager.getAccountsByType(getAccountType());
        boolean result = false;
        // The token is saved as the account password only when exactly one account of the type
        // exists. With zero or several accounts, nothing is written and false is returned.
        if (accounts.length == 1) {
            accountManager.setPassword(accounts[0], token);
            result = true;
        }
        return result;
    }

    public String getAuthToken() {
        Account account = getAccount();
        // Reads back the password set by updateAccountToken, or null when there is no account.
        return account != null ? accountManager.getPassword(account) : null;
    }

    /**
     * Read the notification flags from shared preferences, all flags if none are stored
     */
    public int getNotificationsFlags() {
        SharedPreferences sh = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        // With nothing stored this returns 15, so every notification type counts as enabled.
        return sh.getInt(PREFERENCES_NOTIFICATIONS_FLAGS, NOTIFICATION_FLAG_ALL);
    }

    public void setNotificationFlags(int flags) {
        SharedPreferences sh = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putInt(PREFERENCES_NOTIFICATIONS_FLAGS, flags);
        // commit stores the value before returning, and every setter in this class follows the
        // same pattern.
        editor.commit();
    }

    /**
     * Like getNotificationsFlags, this reads a missing value as all flags. With
     * nothing stored, adding 2 saves 15.
     */
    public void addNotificationFlag(int flag) {
        SharedPreferences sh = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        int flags = sh.getInt(PREFERENCES_NOTIFICATIONS_FLAGS, NOTIFICATION_FLAG_ALL);
        // OR can only turn bits on, so a flag that is already set leaves the value unchanged. To
        // remove a bit, the whole value must be written through setNotificationFlags.
        flags |= flag;
        editor.putInt(PREFERENCES_NOTIFICATIONS_FLAGS, flags);
        editor.commit();
    }

    public boolean isSavePhotosInGalleryEnabled() {
        return getPreferencesFlag(PREFERENCES_SAVE_PHOTOS_IN_GALLERY);
    }

    public void setSavePhotosInGalleryEnabled(boolean value) {
        setPreferencesFlag(PREFERENCES_SAVE_PHOTOS_IN_GALLERY, value);
    }

    public boolean isInAppSoundEnabled() {
        return getPreferencesFlag(PREFERENCES_IN_APP_SOUNDS_ENABLED);
    }

    public void setInAppSoundEnabled(boolean value) {
        setPreferencesFlag(PREFERENCES_IN_APP_SOUNDS_ENABLED, value);
    }

    public boolean getLocationEnabled() {
        return getPreferencesFlag(PREFERENCES_LOCATION_EBABLED);
    }

    public void setLocationEnabled(boolean value) {
        setPreferencesFlag(PREFERENCES_LOCATION_EBABLED, value);
    }

    /**
     * Tells a stored false apart from a missing key, which getPreferencesFlag also reads as false.
     */
    public boolean hasSetPreferencesFlag(String key) {
        SharedPreferences sh = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        return sh.contains(key);
    }

    public boolean getPreferencesFlag(String key) {
        SharedPreferences sh = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        // Missing keys read as false. setDefaultPreferences stores true for location and in-app
        // sounds so that those two start enabled.
        return sh.getBoolean(key, false);
    }

    public void setPreferencesFlag(String key, boolean value) {
        SharedPreferences sh = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Retrieve the parameter from the AccountManager user data
     *
     * @param key parameter
     * @return parameter
     */
    public String getUserData(String key) {
        Account account = getAccount();
        return account != null ? accountManager.getUserData(account, key) : null;
    }

    /**
     * Set the parameter to account manager user data
     *
     * @param key        parameter
     * @param parameter_ to save
     */
    public void setUserData(String key, String parameter_) {
        Account account = getAccount();
        if (account != null) {
            // Without an account, nothing is written.
            accountManager.setUserData(account, key, parameter_);
        }
    }

    /**
     * Get the uri of the user's photo thumbnail
     *
     * @return photo uri
     */
    public Uri getUserPhotoThumbUri() {
        String photoName = getUserData(USER_DATA_PHOTO_NAME);
        Uri uri = null;
        if (photoName != null) {
            // The resolver is looked up through getSystemService under loop_path_resolver. The URI
            // is built under profile from the stored photo name, and null is returned when no name
            // is stored.
            FileUriResolver uriResolver = (FileUriResolver) context.getSystemService("loop_path_resolver");
            uri = uriResolver.buildBlobUri("profile", null, photoName);
        }
        return uri;
    }

    public void setDefaultPreferences() {
        // Overwrites these four settings in one commit, replacing any earlier choices for them;
        // other keys stay as they are.
        SharedPreferences sh = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putBoolean(PREFERENCES_LOCATION_EBABLED, true);
        editor.putInt(PREFERENCES_NOTIFICATIONS_FLAGS, NOTIFICATION_FLAG_ALL);
        editor.putBoolean(PREFERENCES_IN_APP_SOUNDS_ENABLED, true);
        editor.putBoolean(PREFERENCES_SAVE_PHOTOS_IN_GALLERY, false);
        editor.commit();
    }

    /**
     * Resets the update-requested, alias-changed and photo-changed markers, which are stored as
     * booleans under their USER_ACTION names.
     */
    public void clearProfileUpdateFlags() {
        SharedPreferences sh = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putBoolean(USER_ACTION_UPDATE_ACCOUNT_REQUESTED, false);
        editor.putBoolean(USER_ACTION_ALIAS_CHANGED, false);
        editor.putBoolean(USER_ACTION_PHOTO_CHANGED, false);
        editor.commit();
    }

    public static void setUserDataString(Context context, String key, String value) {
        UserPreferences preferences = getInstance(context);
        preferences.setUserData(key, value);
    }

    public static String getUserDataString(Context context, String key) {
        UserPreferences preferences = getInstance(context);
        return preferences.getUserData(key);
    }

    public void setPreferencesDataList(String key, List<String> value) {
        SharedPreferences sh = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        if (value != null) {
            // Stored as a set, so duplicates collapse and order is lost: a, b, a reads back as two
            // items in no set order.
            editor.putStringSet(key, new HashSet<>(value));
        } else {
            // Putting a null set removes the key, so getPreferencesList then returns null.
            editor.putStringSet(key, null);
        }
        editor.commit();
    }

    public List<String> getPreferencesList(String key) {
        SharedPreferences sh = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        Set<String> set = sh.getStringSet(key, null);
        // A new list is built from the stored set, so changing it does not touch the preferences.
        return set != null ? new ArrayList<>(set) : null;
    }

    public static void setPreferencesFlag(Context context, String key, boolean value) {
        UserPreferences preferences = getInstance(context);
        preferences.setPreferencesFlag(key, value);
    }

    /**
     * Reports whether the key exists at all, not what value it holds.
     */
    public static boolean getPreferencesFlagSet(Context context, String key) {
        UserPreferences preferences = getInstance(context);
        return preferences.hasSetPreferencesFlag(key);

    }

    public static boolean getPreferencesFlag(Context context, String key) {
        UserPreferences preferences = getInstance(context);
        return preferences.getPreferencesFlag(key);
    }

    public void deleteUserPreferences() {
        SharedPreferences sh = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        // Removes every key in the file, including the account-deletion marker and the
        // notification flags, which then read as 15 again.
        editor.clear();
        editor.commit();
    }

    public void deleteUserAccount(AccountManagerCallback<Boolean> callback) {
        // The deletion marker is committed before removal starts, so it is already stored when the
        // callback runs. Removal itself is asynchronous and reports its result through the
        // callback.
        setPreferencesFlag(USER_ACTION_DELETE_ACCOUNT, true);
        accountManager.removeAccount(getAccount(), callback, null);
    }
}
