/*
 * Reads the app's manifest meta-data once and exposes it as final fields on a single shared
 * instance. initialize(Context) must run before getInstance(), which throws IllegalStateException
 * until then. Later initialize calls ignore their context and return the first instance. When no
 * meta-data can be read, each flag takes its default: ASTL off, store not disabled, debug on.
 */
package com.renreria.bambooloop.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Configuration utilities
 * Configuration values provided from app (stored in app manifest within 'metadata' tag)
 *
 */
public final class Configuration2 {

    /**
     * Set by the first initialize call and never cleared afterwards.
     */
    private static Configuration2 instance;

    public final boolean astlEnabled;
    public final boolean storeDisabled;
    public final boolean debugEnabled;

    public final String accountPackage;

    private Configuration2(Context app) {
        ApplicationInfo appInfo = null;
        try {
            PackageManager pm = app.getPackageManager();
            appInfo = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }

        boolean hasAppInfo = appInfo != null && appInfo.metaData != null;

        if (hasAppInfo) {
            //CHECK IF ASTL IS ENABLED
            final int enableASTLForApp = appInfo.metaData.getInt("com.renreria.bambooloop.astl", -1);
            // ASTL is on only when the integer meta-data value is exactly 5005; a missing key
            // reads as -1 and leaves it off.
            astlEnabled = enableASTLForApp == 5005;
        } else {
            astlEnabled = false;
        }

        if (hasAppInfo) {
            //CHECK IF THE STORE IS DISABLED
            final boolean storeEnabledForApp = appInfo.metaData.getBoolean("com.renreria.bambooloop.store", true);
            // A missing key counts as enabled, so storeDisabled is true only when the manifest
            // sets the value to false explicitly.
            storeDisabled = !storeEnabledForApp;
        } else {
            storeDisabled = false;
        }

        // Debug is on by default both when the key is absent and when no meta-data is available.
        if (hasAppInfo) {
            //CHECK IF THE DEBUG IS ENABLED
            debugEnabled = appInfo.metaData.getBoolean("com.renreria.bambooloop.deb", true);
        } else {
            debugEnabled = true;
        }

        // Formed by appending ".acc" to the package name, so "com.example.app" gives
        // "com.example.app.acc".
        accountPackage = appInfo.packageName+".acc";
    }

    public static Configuration2 initialize(Context app) {
        if (instance == null) {
            instance = new Configuration2(app);
        }

        return instance;
    }


    public static Configuration2 getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Configuration not initialized!!!");
        }

        return  instance;
    }

}
