package com.renreria.bambooloop.signup.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Serves the app's AccountAuthenticator to the system's account manager (manifest action
 * android.accounts.AccountAuthenticator, res/xml/authenticator.xml).
 */
public final class AccountAuthenticatorService extends Service {

    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
