/*
 * Reacts to content completion for one message action. On success, onResult hands the action's
 * message to the callback given at construction and passes this object as the consumer that
 * reports back. The callback later invokes call with the message and a delivered flag. On
 * delivery, call enables the action, records analytics, marks the contact as conversed with, flags
 * the message content as initialised and saves it, and may play the delivery sound. The action and
 * callback references are then dropped.
 */
package com.renreria.bambooloop.actioncallbacks;

import android.util.Log;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.analytics.Analytics;
import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageAction;
import com.renreria.bambooloop.data.Style;
import com.renreria.bambooloop.data.StylePack;
import com.renreria.bambooloop.network.rest.ResultListener;
import com.renreria.bambooloop.sound.SoundPlayer;

import java.lang.ref.WeakReference;

/**
 * Handles a delivered message once its content is available.
 * 
 */
public final class MessageContentCompletionHandler implements BiConsumer, ResultListener {
	private WeakReference<LoopHost> contextRef;
	private MessageAction messageAction;
	private BiConsumer<Message, BiConsumer<Message, Boolean>> callback;
	
	public MessageContentCompletionHandler(final LoopHost aContext, final MessageAction aAction, final BiConsumer<Message, BiConsumer<Message, Boolean>> aCallback) {
		super();
		
		this.contextRef = new WeakReference<LoopHost>(aContext);
		this.messageAction = aAction;
		this.callback = aCallback;
	}
	
	@Override
	public final void call(final Object aObject, final Object aData) {
		final Message message = (Message)aObject;
		final Boolean delivered = (Boolean)aData;
		
		final LoopHost ctx = this.contextRef.get();
		if (ctx != null && !ctx.isBusy()) {
			if (delivered) {
				// take care: do not risk to play sound or little pop-up for already running action!
				// (disabled action already)
				boolean playNow = false;
				
				// playNow is true only when the action was still disabled before this call, so a
				// repeat delivery for an already enabled action stays silent.
				if (!messageAction.isEnabled()) {
					playNow = true;
				}
				
				messageAction.setEnabled(true);

                Analytics.logCardReceived(message);

                // first card from a contact not conversed with yet
                Contact contact = message.getContact();
                // Only the first card from a contact logs a stack creation; the contact is saved
                // so later cards skip this branch.
                if (!contact.isConversedWith()){
                    Analytics.logStackCreated();
                    contact.setConversedWith(true);
                    ctx.getViewportController().saveContact(contact);
                }
                final Style style = ctx.getStylePackManager().getStyle(message.getStyleId());
				final StylePack stylePack = ctx.getStylePackManager().getStylePack( style );
				// This is only logged; processing goes on the same way for bought and free styles.
				if(stylePack.isPaid() && !stylePack.isPurchased()){
					Analytics.logEvent("CardWithNonPurchasedStyleReceived");
				}
                message.addFlag(Message.FLAG_CONTENT_INITED);
                ctx.getViewportController().updateMessage(message);
				
				// play delivery sound if this action is the current pending one
				final MessageAction currentPendingAction = ctx.getDataModel().getCurrentPendingAction();
				
				// The sound needs all three conditions: the action was just enabled, a pending
				// action exists, and it is this action.
				if (playNow && currentPendingAction != null && currentPendingAction.equals(messageAction)) {
					// play delivered sound
					SoundPlayer.playSound(ctx.asContext(), R.raw.delivery_sound);
				}
			}
			
			// Cleared after one call, whether or not the message was delivered.
			this.messageAction = null;
			this.callback = null;	
		} else {
			Log.w("APPLIFECYCLE", "MessageContentCompletionHandler->thumb generation callback: context is null ");
		}
	}

	@Override
	public final void onResult(final Object aResult, boolean aOk) {
		if (aOk) {
			this.callback.call(this.messageAction.getMessage(), this);
		}
	}
}
