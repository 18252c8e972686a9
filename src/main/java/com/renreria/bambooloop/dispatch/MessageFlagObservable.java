/*
 * Observable that forwards each flag change of a data Message to every registered
 * MessageFlagListener in registration order; dispose unregisters them all.
 */
package com.renreria.bambooloop.dispatch;

import android.database.Observable;

import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.data.Message;

public final class MessageFlagObservable extends Observable<MessageFlagListener> implements Disposable
{

	public static void notifyImageLoaded(){}
	
	public final void notifyFlagChanged(Message message, int flagMask)
	{
		for (MessageFlagListener listener : mObservers)
		{
			listener.onMessageFlagChanged(message, flagMask);
		}
	}

	@Override public final void dispose() { unregisterAll(); }
}
