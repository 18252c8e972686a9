/*
 * Broadcast receiver that reads a LoopNotification from the intent and reacts by its type. New
 * cards and feedback dispatch a REST request for pending messages, a new contact dispatches a
 * contacts request, and activation and delivery show short toasts. The host is held weakly, so the
 * receiver does not keep it alive and skips requests once it is collected.
 */
package com.renreria.bambooloop.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.actioncallbacks.GetPendingMessagesActionCallback;
import com.renreria.bambooloop.creation.BlidMessageFactory;
import com.renreria.bambooloop.data.LoopNotification;
import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.rest.RestRequestManager;

import java.lang.ref.WeakReference;

public final class NotificationReceiver extends BroadcastReceiver
{

	private WeakReference<LoopHost> loopContextRef;
	
	public NotificationReceiver(LoopHost loopHost)
	{
		super();
		loopContextRef = new WeakReference<>(loopHost);
	}
	
	@Override
	public final void onReceive(Context c, Intent i) {
		LoopNotification loopNotification = i.getParcelableExtra("com.renreria.bambooloop.GCMMessageRecieved.message");

		switch (loopNotification.getType()) {
			case NewCard:
			case NewFeedback:
				LoopHost loopContext = loopContextRef.get();
				if (loopContext != null) {
					Message message = RestRequestManager.createRequestMessage(R.id.rest_getWhatsToreceive, null, new GetPendingMessagesActionCallback(loopContext));
					// dispatchMessage hands the request to the dispatcher's handlers
					// synchronously, within onReceive.
					loopContext.getDispatcher().dispatchMessage(message);
				}
				break;
			case Activation:
				Toast.makeText(c, c.getResources().getString(R.string.notifications_activation), Toast.LENGTH_SHORT).show();
				break;
			case NewContact:
				loopContext = loopContextRef.get();
				// Unlike the card and feedback branch, the contacts request is also skipped while
				// the host is busy.
				if (loopContext != null && !loopContext.isBusy()) {
					loopContext.getDispatcher().dispatchMessage(BlidMessageFactory.createContactsRequest(null));
				}
				break;
			case Delivery:
				String userAlias = loopNotification.getUserAlias();
				// The user alias fills the delivery string's placeholder; any other type does
				// nothing.
				Toast.makeText(c, String.format(c.getResources().getString(R.string.notifications_delivery), userAlias ),Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}
	
}
