/*
 * Describes the signed-in user: ids, display name, photo, language, receipts and one Credentials
 * object that is either Facebook based or email based. fromBundle and toBundle move these values
 * to and from an Android Bundle under fixed string keys. setCredentials also derives
 * contactInformation, overwriting it with the credential key each time credentials are set.
 */
package com.renreria.bambooloop.data.gson;

import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;

public class User {
    private String BLID;
    private String contactInformation;

    private String DisplayName;

    private String locale;
    private Receipt[] receipts;
    private String photo;
    /**
     * Transient, so Gson skips it; it still travels through the Bundle methods.
     */
    private transient String username;

    private String secondaryContactInformation;
    private Uri photoUrl;

    private Credentials credentials;

    public User() {
    }

    /**
     * A Facebook credential wins when both its id and token are present. Otherwise an email
     * credential is built if an email exists, with a hash that may be null and the reset-password
     * code. With neither, the user has no credentials and contactInformation stays null.
     */
    public static User fromBundle(Bundle bundle) {
        User user = new User();

        String email = bundle.getString("com.renreria.bambooloop.ud.email");
        if (email != null) {
            // Lower-cased independently of the device locale before it becomes the key, so the
            // contact information ends up lower case as well.
            email = email.toLowerCase(Locale.ROOT);
        }

        user.setBLID(bundle.getString("com.renreria.bambooloop.ud.blid"));
        user.setDisplayName(bundle.getString("com.renreria.bambooloop.ud.display.name"));
        user.setPhotoName(bundle.getString("com.renreria.bambooloop.ud.photo.name"));
        user.setLanguage(bundle.getString("com.renreria.bambooloop.ud.locale"));

        final String fbId = bundle.getString("com.renreria.bambooloop.ud.fb.id");
        final String fbToken = bundle.getString("com.renreria.bambooloop.ud.fb.token");
        final String hash = bundle.getString("com.renreria.bambooloop.ud.hash");
        // Both id and token are required; with only one of them the email branch is tried instead.
        if (fbId != null && fbToken != null) {
            user.setCredentials(new FacebookCredentials(fbId, fbToken));
        } else if (email != null) {
            EmailCredentials emailCredentials = new EmailCredentials(email, hash);
            emailCredentials.setResetPasswordCode(bundle.getString("com.renreria.bambooloop.ud.reset.pass.code"));
            user.setCredentials(emailCredentials);
        }

        user.setUsername(bundle.getString("com.renreria.bambooloop.ud.username"));

        // Runs after setBLID so the credential gets the BLID just read; the credential's own BLID
        // has no Bundle key of its own.
        if (user.getCredentials() != null) {
            user.getCredentials().setBLID(user.getBLID());
        }
        return user;
    }

    /**
     * Writes under the same keys fromBundle reads. Only one of the Facebook and email groups can
     * be written, since credentials is a single object. The reset-password code and contact
     * information are not written; fromBundle rebuilds contact information from the credential
     * key.
     */
    public static Bundle toBundle(User user) {
        Bundle bundle = new Bundle();

        bundle.putString("com.renreria.bambooloop.ud.blid", user.getBLID());
        bundle.putString("com.renreria.bambooloop.ud.photo.name", user.getPhotoName());
        bundle.putString("com.renreria.bambooloop.ud.display.name", user.getDisplayName());
        if (user.getFacebookCredentials() != null) {
            bundle.putString("com.renreria.bambooloop.ud.fb.id", user.getFacebookCredentials().getFacebookId());
            bundle.putString("com.renreria.bambooloop.ud.fb.token", user.getFacebookCredentials().getFacebookAccessToken());
        }
        if (user.getEmailCredentials() != null) {
            bundle.putString("com.renreria.bambooloop.ud.email", user.getEmailCredentials().getEmail());
            bundle.putString("com.renreria.bambooloop.ud.hash", user.getEmailCredentials().getPasswordHash());
        }
        // Skipping null keeps the username key absent rather than present with a null value.
        if (user.getUsername() != null) {
            bundle.putString("com.renreria.bambooloop.ud.username", user.getUsername());
        }

        bundle.putString("com.renreria.bambooloop.ud.locale", user.getLanguage());

        return bundle;
    }

    public String getBLID() {
        return BLID;
    }

    @SuppressWarnings("WeakerAccess")
    public void setBLID(String BLID) {
        this.BLID = BLID;
    }

    public String getContactInformation() {
        return contactInformation;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setContactInformation(String contactInformation) {
        this.contactInformation = contactInformation;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the credentials only when they are Facebook based, and null for email credentials or
     * none.
     */
    public FacebookCredentials getFacebookCredentials() {
        FacebookCredentials result = null;
        if (credentials instanceof FacebookCredentials) {
            result = (FacebookCredentials) credentials;
        }
        return result;
    }

    public EmailCredentials getEmailCredentials() {
        EmailCredentials result = null;
        if (credentials instanceof EmailCredentials) {
            result = (EmailCredentials) credentials;
        }
        return result;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    /**
     * Keeps contactInformation in step with the credentials: it becomes the Facebook id or the
     * email, or null when credentials are cleared.
     */
    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
        this.contactInformation = credentials != null ? credentials.key : null;
    }

    public String getPhotoName() {
        return photo;
    }

    public void setPhotoName(String photo) {
        this.photo = photo;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public String getLanguage() {
        return locale;
    }

    @SuppressWarnings("WeakerAccess")
    public void setLanguage(String lang) {
        this.locale = lang;
    }

    public String getSecondaryContactInformation() {
        return secondaryContactInformation;
    }

    public void setSecondaryContactInformation(String secondaryContactInformation) {
        this.secondaryContactInformation = secondaryContactInformation;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(Uri photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Receipt[] getReceipts() {
        return receipts;
    }

    public void setReceipts(Receipt[] receipts) {
        this.receipts = receipts;
    }
}
