package com.renreria.bambooloop;

import android.content.Context;

public class GCMBroadcastReceiver extends com.b.a.a.b_2 {
   
	// Name of the service that handles the GCM intents
	@Override
	protected final String a(Context context)
	{
		// Uses the fully qualified class name, so renaming the service class keeps the receiver
		// pointing at it.
		return GCMIntentService.class.getName();
	}
	
}
