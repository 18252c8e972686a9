/*
 * Handler on the creating thread's Looper that fans each message out by its what value to every
 * Handler registered for it, calling their handleMessage directly. Unhandled messages with a what
 * in 0..33 are copied into a pending list. redispatchPending replays that list once handlers
 * exist, and discardPending prunes it; both drop the list when it empties.
 */
package com.renreria.bambooloop.dispatch;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class LoopDispatcher extends Handler
{

	private static final String TAG = LoopDispatcher.class.getSimpleName();

	public LoopDispatcher()
	{
		super();
	}

	private ArrayList<Message> pendingMessages;

	private HashMap<Integer, HashSet<Handler>> handlersByWhat = new HashMap<>();

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		HashSet<Handler> handlers = handlersByWhat.get(msg.what);
		if (handlers!=null && handlers.size() > 0)
		{
			// Snapshot, so handlers can change subscriptions while being called without disturbing
			// the set under iteration.
			Handler[] handlersArray = handlers.toArray(new Handler[0]);
			if (handlersArray.length == 1) {
				handlersArray[0].handleMessage(msg);
			} else {
				for (int j=0;j<handlersArray.length;j++) {
					handlersArray[j].handleMessage(msg);
				}
			}
		} else {
			// An unhandled message with what -1 prints the current stack trace.
			if (msg.what == -1) {
				(new RuntimeException()).printStackTrace();
			}
			// Unhandled messages in 0..33 are kept until a handler subscribes
			boolean pendingAppLifecycle = msg.what >= 0 && msg.what <= 33;
			if ( pendingAppLifecycle ) {
				if (pendingMessages == null) {
					pendingMessages = new ArrayList<>();
				}
				// A copy, because the Looper recycles a queued message once this call returns.
				pendingMessages.add(Message.obtain(msg));
			}
		}
	}
	public final void redispatchPending() {
		if ( pendingMessages != null ) {
			// i advances only when a message stays, since removal shifts the next one into slot i;
			// e.g. [what 5 now handled, what 7 unhandled] delivers 5 and keeps 7.
			for (int i = 0; i < pendingMessages.size(); ) {
				int what = pendingMessages.get(i).what;
				HashSet<Handler> handlers = handlersByWhat.get(what);
				if (handlers!=null && handlers.size() > 0) {
					Message pendingMsg = pendingMessages.remove(i);
					handleMessage(pendingMsg);
				} else {
					i++;
				}
			}
			if (pendingMessages.isEmpty()) {
				pendingMessages = null;
			}
		}
	}

	public final void discardPending(int what) {
		if (pendingMessages != null) {
			// Walks backwards so a removal never skips the following entry.
			for (int i = pendingMessages.size() - 1; i >= 0; i--) {
				Message message = pendingMessages.get(i);
				if ( message.what == what ) {
					pendingMessages.remove(i);
				}
			}
			if (pendingMessages.isEmpty()) {
				pendingMessages = null;
			}
		}
	}

	final void addHandler(int what, Handler handler) {
		synchronized(handlersByWhat) {
			HashSet<Handler> handlers = handlersByWhat.get(what);
			if (handlers == null) {
				handlers = new HashSet<>();
				handlersByWhat.put(what, handlers);
			}
			if (!handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
	}

	final void removeHandler(int what, Handler handler) {
		synchronized(handlersByWhat)
		{
			HashSet<Handler> handlers = handlersByWhat.get(what);
			if (handlers!=null && handlers.contains(handler))
			{
				handlers.remove(handler);
				// Dropping empty sets lets handleMessage treat the type as unhandled again and
				// pend it.
				if (handlers.isEmpty()) {
					handlersByWhat.remove(what);
				}
			}
		}
	}

	/**
	 * Goes through the Looper queue, so delivery happens later, unlike the synchronous
	 * dispatchMessage.
	 */
	public final void queueMessage(Message msg)
	{
		sendMessage(msg);
	}
}
