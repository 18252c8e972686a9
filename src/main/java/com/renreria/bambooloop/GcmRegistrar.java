/*
 * Wraps GCM registration. registerSender asks GCM for an id, and the result is broadcast locally
 * under the action that GCMIntentService names. That broadcast only reaches the
 * RegistrationReceiver while register() has it attached, and unregister() detaches it again.
 * getRegistrationId checks that the device can use GCM before it reads the stored id.
 */
package com.renreria.bambooloop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gcm.GCMRegistrar;

public class GcmRegistrar {
	private static final String TAG = GcmRegistrar.class.getSimpleName();

	public static Message buildRegistrationMessage(String regId) {
		// Built with new Message() rather than Message.obtain, so the message is not taken from
		// the shared pool.
		Message initMessage = new Message();
		initMessage.what = 9;
		initMessage.arg1 = R.id.gcm_registration_id_changed;
		initMessage.obj = regId;
		return initMessage;
	}

	public static void unregisterFromGcm(Context context) {
		GCMRegistrar.unregister(context);
	}

	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver receiver;
	private final IntentFilter intentFilter;

	private final Context context;

	public GcmRegistrar(Context context) {
		this.context = context;
		this.receiver = new RegistrationReceiver(this);
		this.broadcastManager = LocalBroadcastManager.getInstance(context);
		this.intentFilter = new IntentFilter(GCMIntentService.getRegistrationResultAction(context));
	}

	public final void unregister() {
		broadcastManager.unregisterReceiver(this.receiver);
	}

	public final void register() {
		broadcastManager.registerReceiver(this.receiver, intentFilter);
	}

	public final void registerSender() {
		GCMRegistrar.register(context.getApplicationContext(), "YOUR_GCM_SENDER_ID");
	}

	public final String getRegistrationId() {
		Context context = this.context;
		// These checks fail fast with UnsupportedOperationException instead of returning a value.
		// Below API 8, or without the com.google.android.gsf package, the caller gets the
		// exception.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		} else {
			PackageManager packageFacade = context.getPackageManager();

			try {
				packageFacade.getPackageInfo("com.google.android.gsf", 0);
			} catch (PackageManager.NameNotFoundException e) {
				throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
			}

			// checkManifest throws if the manifest lacks what the GCM library needs, so a bad
			// manifest shows up before the id is read.
			GCMRegistrar.checkManifest(this.context);
			return GCMRegistrar.getRegistrationId(this.context);
		}
	}
}
