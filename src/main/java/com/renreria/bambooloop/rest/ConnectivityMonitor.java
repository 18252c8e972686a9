/*
 * Tracks whether the device has an active, connected network and tells listeners when that
 * changes. The constructor takes an initial reading and registers this receiver for connectivity
 * broadcasts. Each broadcast re-queries ConnectivityManager rather than reading the intent, and
 * listeners are called only when the result differs from the cached value. dispose unregisters the
 * receiver and drops the listeners, balancing the registration made in the constructor.
 */
package com.renreria.bambooloop.rest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.binding.Consumer;

import java.util.ArrayList;
import java.util.List;


public final class ConnectivityMonitor extends BroadcastReceiver implements Disposable {

    private Context context;

    private boolean connected;

    private List<Consumer<Boolean>> listeners;

    /**
     * Stateless form of checkConnectivity for callers without a monitor; getActiveNetworkInfo
     * returns null when there is no active network, which counts as offline.
     */
    public static final boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        return (info != null && info.isAvailable() && info.isConnected());
    }

    public ConnectivityMonitor(final Context context) {
        this.context = context;
        this.connected = this.checkConnectivity();
        this.context.registerReceiver(this,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public final boolean isConnected() {
        return this.connected;
    }

    private boolean checkConnectivity() {
        final ConnectivityManager manager =
                (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        return (info != null && info.isAvailable() && info.isConnected());
    }

    public final void addListener(final Consumer<Boolean> listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }

        // Adding the same listener twice is ignored, so each listener is called at most once per
        // change.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final void removeListener(final Consumer<Boolean> listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {

        final boolean connected = this.checkConnectivity();
        if (this.connected != connected) {
            this.connected = connected;

            if (this.listeners != null) {
                final boolean value = this.connected;

                // Walking backwards by index lets a listener remove itself during its callback
                // without shifting the ones still to be called; a listener added mid-loop lands at
                // the end and is not called this round.
                for (int i = this.listeners.size() - 1; i >= 0; --i) {
                    listeners.get(i).call(value);
                }
            }
        }
    }

    @Override
    public final void dispose() {
        this.context.unregisterReceiver(this);
        this.context = null;

        if (this.listeners != null) {
            this.listeners.clear();
            this.listeners = null;
        }
    }
}
