/*
 * Receives push messages from the push service and either hands them to in-app listeners or turns
 * them into a status-bar notification. Each message is checked against the device's accounts: with
 * exactly one account it is parsed into a LoopNotification and broadcast locally, and only when no
 * local receiver picks it up is it saved in NotificationStore and shown. The notification's text,
 * count and inbox lines are rebuilt from everything in the store, so the store and the posted
 * notification are kept in step, and cancelNotifications clears both together. Registration
 * results are also published over the local broadcast channel.
 */
package com.renreria.bambooloop;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.renreria.bambooloop.data.LoopNotification;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.notifications.NotificationStore;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String		TAG	= GCMIntentService.class.getSimpleName();
	private static final int		BEE	= 2;

	public GCMIntentService()
	{
		super("YOUR_GCM_SENDER_ID");
	}

	private static final String ACTION_REGISTRATION_RESULT = "com.renreria.bambooloop.GCMRegistrationResult";

	/**
	 * Built from the runtime package name, while the extra keys always use the fixed prefix; both
	 * only agree while the package is com.renreria.bambooloop.
	 */
	public static final String getRegistrationResultAction(Context context)
	{
		return context.getPackageName() + ".GCMRegistrationResult";
	}

	private static final String REGISTRATION_RESULT_REG_ID_EXTRA = ACTION_REGISTRATION_RESULT + ".regId";

	private static final String ACTION_MESSAGE_RECEIVED = "com.renreria.bambooloop.GCMMessageRecieved";

	public static final String getMessageReceivedAction(Context context)
	{
		return context.getPackageName() + ".GCMMessageRecieved";
	}

	/**
	 * The key is built from the fixed prefix, not from the runtime package name, so receivers must
	 * read the extra with this same constant.
	 */
	private static final String MESSAGE_RECIEVED_MESSAGE_EXTRA = ACTION_MESSAGE_RECEIVED + ".message";

	// Handles an incoming push message
	@Override
	protected final void onMessage(Context context, Intent intent)
	{
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType(UserPreferences.getAccountType());
		// With zero or several accounts of this type the message is dropped, notifications are
		// cleared and the device unregisters; onUnregistered then registers again only once
		// exactly one account exists.
		if (accounts.length != 1)
		{
			cancelNotifications(context);
			GCMRegistrar.unregister(context);
		}
		else
		{
			// valueOf throws when the type extra is missing or does not name a Type constant, and
			// this happens outside the try block below.
			LoopNotification.Type type = LoopNotification.Type.valueOf((String) intent.getExtras().get("type"));
			// -1 marks a message that carried no count extra.
			int count = -1;
			if (intent.getExtras().get("count") != null)
			{
				count = Integer.valueOf((String) intent.getExtras().get("count"));
			}
			// The time stamp extra is required; a missing or non-numeric value makes Long.valueOf
			// throw.
			long tstamp = Long.valueOf((String) intent.getExtras().get("timeStamp"));
			String blid = (String) intent.getExtras().get("blid");
			String mid = (String) intent.getExtras().get("messageId");
			String alias = (String) intent.getExtras().get("userAlias");
			LoopNotification message = new LoopNotification();
			message.setType(type).setCount(count).setTimeStamp(tstamp).setBlid(blid).setMessageId(mid).setUserAlias(alias).setRecieveTime();
			Intent locintent = new Intent();
			locintent.putExtra(MESSAGE_RECIEVED_MESSAGE_EXTRA, message);
			locintent.setAction(getMessageReceivedAction(context));

			// LocalBroadcastManager returns true when at least one registered receiver matched, so
			// a status-bar notification is built only when no in-app listener handled the message.
			if (!broadcastLocally(context, locintent))
			{
				NotificationStore.init(context.getApplicationContext());
				NotificationStore noman = NotificationStore.getInstance();
				switch (message.getType())
				{
					// No break here: NewContact sets the contact-sync flag and then falls through
					// to be stored like NewFeedback and Delivery.
					case NewContact:
						UserPreferences.setPreferencesFlag(context, "com.renreria.bambooloop.useraction.contactsyncneeded", true);
					case NewFeedback:
					case Delivery:
						// A message already in the store is not shown again.
						if (!noman.insertIfAbsent(message))
						{
							return;
						}
						break;
					// Activation and NewCard keep at most the latest message per type, gated by a
					// time stamp saved in preferences.
					case Activation:
						if (!shouldShowNotification(context, noman, message, "com.renreria.bambooloop.preferences.notifications.activationTimeStamp"))
						{
							return;
						}
						break;
					case NewCard:
						if (!shouldShowNotification(context, noman, message, "com.renreria.bambooloop.preferences.notifications.newCardTimeStamp"))
						{
							return;
						}
						break;
				}

				try
				{
					Intent intt = new Intent(context, MainActivity.class);
					intt.putExtra(MESSAGE_RECIEVED_MESSAGE_EXTRA, message);
					intt.setAction(getMessageReceivedAction(context));
					intt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

					NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context);
					configureNotification(context, noman, notifBuilder);

					// Using the fixed request code BEE with FLAG_UPDATE_CURRENT reuses one pending
					// intent and replaces its extras with this message.
					notifBuilder.setContentIntent(PendingIntent.getActivity(this, BEE, intt, PendingIntent.FLAG_UPDATE_CURRENT));
					Notification notification = notifBuilder.build();

					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.defaults |= Notification.DEFAULT_SOUND;

					notification.ledARGB = Color.GREEN; //green LED
					notification.ledOnMS = 300;
					notification.ledOffMS = 1000;
					notification.flags |= Notification.FLAG_SHOW_LIGHTS;

					notification.vibrate = new long[] { 0, //start the sequence immediately
							150, 50, 50, 50, 50, 50, 50, 150, 50, 50, 150, 50, 50, 50, 50
					};

					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// The fixed id 1 makes each new notification replace the previous one, which
					// is why its content summarizes the whole store.
					notificationManager.notify(1, notification);
				}
				catch (Exception e)
				{
					// A failure while building or posting the notification is only printed, so the
					// message stays in the store without being shown.
					e.printStackTrace();
				}
			}
		}
	}

	// Publishes the registration id to local receivers
	@Override
	protected final void onRegistered(Context context, String regId)
	{
		Intent intent = new Intent();
		intent.putExtra(REGISTRATION_RESULT_REG_ID_EXTRA, regId);
		intent.setAction(getRegistrationResultAction(context));

		// The result of the broadcast is ignored; if no receiver is registered, the id is not
		// delivered anywhere else here.
		broadcastLocally(context, intent);
	}

	// Registers again while exactly one account exists
	@Override
	protected final void onUnregistered(Context context)
	{
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType(UserPreferences.getAccountType());
		if (accounts.length == 1)
		{
			cancelNotifications(context);
			GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
		}
	}

	private static boolean broadcastLocally(Context context, Intent intent)
	{
		return LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Sets the title, icon, text and count from the stored notifications, adding inbox lines when
	 * the store holds other than one entry.
	 */
	private void configureNotification(Context context, NotificationStore noman, NotificationCompat.Builder notifBuilder)
	{
		String title = context.getString(R.string.app_name);

		notifBuilder.setSmallIcon(R.drawable.icon_notification).setContentTitle(title);

		List<LoopNotification> notifications = noman.queryOrdered("recieveTime");
		int count = notifications.size();
		List<LoopNotification> cardNotifications = noman.queryByType(LoopNotification.Type.NewCard, null);
		if (!cardNotifications.isEmpty())
		{
			// The first NewCard entry's own count replaces its single slot; for example 3 stored
			// entries with a card count of 5 give 3 + 5 - 1 = 7.
			count += cardNotifications.get(0).getCount() - 1; // -1 because of
																// the notification
																// already
																// counted among
																// the "notifications"
		}
		// The ticker and text come from the first entry of the list ordered by receive time; an
		// empty store makes get(0) throw, which the catch in onMessage absorbs.
		String content = getNotificationText(notifications.get(0));

		notifBuilder.setContentText(content).setTicker(content).setNumber(count);

		if (notifications.size() != 1)
		{
			NotificationCompat.InboxStyle inboxBuilder = new NotificationCompat.InboxStyle();
			// At most seven lines are added; when more than seven entries are stored, the summary
			// text signals the rest.
			for (int i = 0; i < 7; i++)
			{
				if (i < notifications.size())
				{
					inboxBuilder.addLine(getNotificationText(notifications.get(i)));
				}
			}

			if (notifications.size() > 7)
			{
				inboxBuilder.setSummaryText(getResources().getString(R.string.notifications_summary_more));
			}
			notifBuilder.setStyle(inboxBuilder);
		}
	}

	/**
	 * Builds the display text for one notification from string resources, using the user alias for
	 * person-related types and the count for NewCard; it returns null for a type not handled here.
	 */
	private String getNotificationText(LoopNotification notification)
	{
		String result = null;
		switch (notification.getType())
		{
			case NewContact:
				result = getResources().getString(R.string.notifications_new_contact, notification.getUserAlias());
				break;
			case Delivery:
				result = getResources().getString(R.string.notifications_delivery, notification.getUserAlias());
				break;
			case NewFeedback:
				result = getResources().getString(R.string.notifications_new_feedback, notification.getUserAlias());
				break;
			case Activation:
				result = getResources().getString(R.string.notifications_activation);
				break;
			case NewCard:
				if (notification.getCount() == 1)
				{
					result = getResources().getString(R.string.notifications_new_card);
				}
				else
				{
					result = getResources().getString(R.string.notifications_new_cards, notification.getCount());
				}
				break;
		}

		return result;
	}

	/**
	 * Replaces the stored notifications of the message's type with the message
	 * when none are stored or the message is newer than the time stamp kept
	 * under prefTsKey.
	 * 
	 * @return true if the message was stored, otherwise false.
	 */
	private boolean shouldShowNotification(Context context, NotificationStore noman, LoopNotification message, String prefTsKey)
	{
		boolean result = false;
		// The preferences file name is derived from the package name and kept private to the app.
		SharedPreferences prefs = getSharedPreferences(context.getApplicationInfo().packageName + ".preferences.notifications", MODE_PRIVATE);
		List<LoopNotification> notifications = noman.queryByType(message.getType(), "timeStamp");
		// An empty store for this type always accepts the message; otherwise it must be newer than
		// the saved stamp, e.g. saved 1000 and message 1200 is accepted, message 900 is rejected.
		if (notifications.isEmpty() || prefs.getLong(prefTsKey, 0) < message.getTimeStamp())
		{
			// Old entries of this type are deleted first, so the store holds only this message for
			// the type.
			noman.deleteAll(notifications);
			noman.insertIfAbsent(message);
			prefs.edit().putLong(prefTsKey, message.getTimeStamp()).commit();
			result = true;
		}

		return result;
	}

	/**
	 * Removes every notification this app has posted and empties the store, so later counts start
	 * from zero.
	 */
	public static void cancelNotifications(Context context)
	{
		NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyManager.cancelAll();
		NotificationStore.init(context.getApplicationContext());
		NotificationStore.getInstance().clearAll();
	}
}
