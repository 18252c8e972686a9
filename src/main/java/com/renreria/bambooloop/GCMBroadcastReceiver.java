package com.renreria.bambooloop;

import android.content.Context;

public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {
   
	// Name of the service that handles the GCM intents
	@Override
	protected final String getGCMIntentServiceClassName(Context context)
	{
		// Uses the fully qualified class name, so renaming the service class keeps the receiver
		// pointing at it.
		return GCMIntentService.class.getName();
	}
	
}
