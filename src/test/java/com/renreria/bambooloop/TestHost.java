package com.renreria.bambooloop;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.signup.auth.AccountManager2;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.Map;
import java.util.function.BooleanSupplier;

import devicehost.Device;
import loopserver.LoopServer;

/**
 * What the tests share: the device set up, the server replacement in-process behind the app's
 * host names, time for the app's threads, a signed-in user, and GCM's delivery of the pushes the
 * server holds.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Sets up the device and starts the server replacement; stop it in @After. */
    public static LoopServer start() throws java.io.IOException {
        // ORMLite keeps the app's database helper in a static, which would outlive this test's
        // app and hand it the database of an earlier test.
        OpenHelperManager.setHelper(null);
        forgetLocalBroadcasts();
        Device.install();
        LoopServer server = LoopServer.start(0);
        server.useAsProxy();
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, frame by frame, for the given time while the app's worker threads go on. */
    public static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            frame();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper, frame by frame, until the condition holds or thirty seconds pass; returns the condition. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            frame();
        }
        return condition.getAsBoolean();
    }

    /**
     * One frame: the clock moves on 16 ms and the main looper runs what is due then. The count is
     * bounded, since a view that posts itself again for the next frame (a fling) keeps it busy.
     */
    private static void frame() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        ShadowLooper looper = ShadowLooper.shadowMainLooper();
        for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        sleep();
    }

    /** Signs a new user up on the server and creates the device account, as the sign-up screen does. */
    public static Account signUp(String email, String password, String name) {
        final Bundle[] result = new Bundle[1];
        // Held until the answer comes: the request's callback keeps the manager only weakly.
        AccountManager2 manager = new AccountManager2(app());
        manager.signUp(email, password, name, new Consumer<Bundle>() {
            @Override
            public void call(Bundle bundle) {
                result[0] = bundle;
            }
        }, null);
        if (!await(() -> result[0] != null)) {
            throw new AssertionError("sign-up of " + email + " got no answer");
        }
        java.lang.ref.Reference.reachabilityFence(manager);
        final UserPreferences preferences = UserPreferences.getInstance(app());
        preferences.createAccount(result[0], null);
        if (!await(() -> preferences.getAccount() != null)) {
            throw new AssertionError("no device account for " + email);
        }
        return preferences.getAccount();
    }

    /** Delivers the pushes the server holds for a registration id, as GCM's RECEIVE intents. */
    public static int deliverPushes(LoopServer server, String registrationId) {
        int count = 0;
        for (Map<String, String> extras : server.takePushes(registrationId)) {
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName());
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
            app().sendBroadcast(intent);
            count++;
        }
        pump(200);
        return count;
    }

    /**
     * The support library's LocalBroadcastManager keeps one instance for the process, bound to the
     * Application of the test that first asked for it; dropping it binds the next one to this
     * test's Application (otherwise local broadcasts, such as GCM's registration result, reach the
     * handlers of an earlier test's app).
     */
    private static void forgetLocalBroadcasts() {
        try {
            java.lang.reflect.Field instance = Class.forName("android.support.v4.content.LocalBroadcastManager")
                    .getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
