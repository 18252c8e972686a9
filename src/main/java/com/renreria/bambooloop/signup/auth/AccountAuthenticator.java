/*
 * Adds this app's device account from the Bundle that AccountManager passes to addAccount, and
 * refuses requests that lack the nested user data or come from another uid. String values with the
 * ud. prefix are copied into account user data, the account is named by the username or e-mail
 * entry, and the token becomes its password. When the account already exists, its password and
 * user data are overwritten instead. Of the other operations, some throw, some return null, and
 * hasFeatures answers false.
 */
package com.renreria.bambooloop.signup.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Authenticator of the app's account type. UserPreferences.createAccount hands it the result of
 * a sign-up, sign-in or password reset: the token becomes the account password and every ud.*
 * value of the nested user data becomes account user data. No activity is involved, so the
 * account is added here directly.
 */
final class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Key of the nested Bundle in the options; a request without it is refused.
     */
    private static final String USER_DATA = "com.renreria.bambooloop.user.data";
    /**
     * Key of the token in the options; it is stored as the account password, not as an auth token.
     */
    private static final String AUTH_TOKEN = "com.renreria.bambooloop.auth.token";
    /**
     * Keys keep this prefix in the account user data, e.g. "com.renreria.bambooloop.ud.email" is
     * stored under that full key.
     */
    private static final String USER_DATA_PREFIX = "com.renreria.bambooloop.ud.";

    /**
     * Kept to read the app's own uid and to get the AccountManager.
     */
    private final Context context;

    AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Bundle userData = options.getBundle(USER_DATA);
        // A missing caller uid reads as -1, which no app uid equals, so such a request is refused
        // as well.
        if (userData == null
                || options.getInt(AccountManager.KEY_CALLER_UID, -1) != context.getApplicationInfo().uid) {
            Bundle error = new Bundle();
            error.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_REQUEST);
            error.putString(AccountManager.KEY_ERROR_MESSAGE, "Accounts of this type are added from the app");
            return error;
        }
        Bundle accountData = new Bundle();
        for (String key : userData.keySet()) {
            // setUserData takes strings only, so other values are dropped; instanceof also skips
            // null values.
            if (key.startsWith(USER_DATA_PREFIX) && userData.get(key) instanceof String) {
                accountData.putString(key, userData.getString(key));
            }
        }
        // The user name the request was made with: the e-mail, or the Facebook address.
        String name = userData.getString(USER_DATA_PREFIX + "username");
        // With neither key present, name stays null.
        if (name == null) {
            name = userData.getString(USER_DATA_PREFIX + "email");
        }
        Account account = new Account(name, accountType);
        String token = options.getString(AUTH_TOKEN);
        AccountManager accountManager = AccountManager.get(context);
        // addAccountExplicitly returns false when an account of this name and type exists. The
        // update path then writes only the keys copied now, so keys that only the old account had
        // keep their old values.
        if (!accountManager.addAccountExplicitly(account, token, accountData)) {
            // The account is there already: it takes the new token and user data.
            accountManager.setPassword(account, token);
            for (String key : accountData.keySet()) {
                accountManager.setUserData(account, key, accountData.getString(key));
            }
        }

        // Only name and type are returned; callers read the token back with getPassword.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        // Reports false for any feature list, an empty one included.
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
