/*
 * Drives card creation from messages on the loop dispatcher. Mode-change messages (12) pick an
 * action by arg1: fetch a location, close, discard, save, or save and send the current message.
 * Sending-mode entry (22) queues a recipient chooser. The current message lives in the shared
 * LoopDataModel: ModelChangeObserver, registered in the constructor, binds it into editableMessage
 * and messageBound, and ImageChangeListener follows its image. SendCallback finishes a send once
 * savePhoto reports. When closing from writing mode, a 500 ms delayed message 35 falls back to the
 * no-bitmap close, and CloseNoticeRequest cancels it when the thumbnail arrives.
 */
package com.renreria.bambooloop.creation;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.analytics.Analytics;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.AbstractConversation;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.EditableMessage;
import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.LoopModelModifier;
import com.renreria.bambooloop.data.LoopModelObserver;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageTarget;
import com.renreria.bambooloop.data.ParcelableMessage;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.imageloading.DataStore;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.imageloading.MessageTaskRunner;
import com.renreria.bambooloop.popup.ConversationLookup;
import com.renreria.bambooloop.viewmodels.ViewModelsFactory;
import com.renreria.bambooloop.viewmodels.browser.ConversationBrowserViewModel;

import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

/**
 * Handles the creation mode: binds the message being written, saves it, sends
 * it and closes the writing mode.
 */
public class CreationModeHandler extends LoopContextHandler {
	/**
	 * Message the image listener is attached to; ModelChangeObserver sets and clears it, and
	 * ImageChangeListener queues it for removal.
	 */
	EditableMessage editableMessage;

	/**
	 * True from the moment a non-null current message is bound until the model's current message
	 * is null again, so ModelChangeObserver binds and unbinds once per such change.
	 */
	boolean messageBound = false;

	/**
	 * Builds a what-12 message that handleMessageInContext routes by arg1; for
	 * updateMessageLocation a caller may put a specific Message in obj, otherwise the current
	 * message is used.
	 */
	public static android.os.Message newModeMessage(int newDrawingMode) {
		android.os.Message msg = new android.os.Message();
		msg.what = 12; // creation mode change
		msg.arg1 = newDrawingMode;
		return msg;
	}

	/**
	 * Registered with the data model in the constructor, so it sees every model change from then
	 * on.
	 */
	private LoopModelObserver modelObserver = new ModelChangeObserver(this);

	/**
	 * Listens for changes of the image of the bound message
	 */
	PropertyChangeListener imageChangeListener = new ImageChangeListener(this);

	/**
	 * Only weak references are held, so getDataStore and getMessageTaskRunner return null once
	 * these objects are no longer strongly reachable elsewhere.
	 */
	private WeakReference<DataStore> messageStoreRef;

	private WeakReference<MessageTaskRunner> messageSenderRef;

	/**
	 * One shared instance is handed to savePhoto on every send; it finishes the send and clears
	 * the current message.
	 */
	private Consumer<Boolean> sendCallback = new SendCallback(this);

	/**
	 * Derives blob file names and URIs for vector writing, photos and thumbnails on both the send
	 * path and the state-save path.
	 */
	private FileUriResolver uriResolver;

	public CreationModeHandler(LoopHost activity, DataStore messageStore, MessageTaskRunner messageSender, 
							   FileUriResolver uriResolver) {
		super(activity);
		this.messageStoreRef = new WeakReference<DataStore>(messageStore);
		this.messageSenderRef = new WeakReference<MessageTaskRunner>(messageSender);
		this.uriResolver = uriResolver;
		getLoopModel().registerObserver(modelObserver);
		addSubscription(22); // sending mode entered
	}

	final ConversationLookup getConversationLookup() {
		return getLoopContext().getConversationLookup();
	}

	final MessageTaskRunner getMessageTaskRunner() {
		return messageSenderRef.get();
	}

	final DataStore getDataStore() {
		return messageStoreRef.get();
	}

	/**
	 * Only what values 35, 22 and 12 are acted on; any other message is ignored.
	 */
	@Override
	public void handleMessageInContext(LoopHost activity, android.os.Message msg) {
		switch (msg.what) {
		case 35: // close from writing mode without a bitmap
			// Runs when the 500 ms timer armed by scheduleCloseNotice(false) expires before
			// CloseNoticeRequest removes it, so the close goes ahead without a thumbnail.
			scheduleCloseNotice(true);
			break;

		case 22: // sending mode entered
			// A card without a recipient, such as a forwarded one, gets its recipient chosen once
			// the transition to the sending screen has ended.
			if (getLoopModel().getCurrentMessage() != null && getLoopModel().getCurrentMessage().getTarget() == null) {
				android.os.Message chooseRecipient = new android.os.Message();
				chooseRecipient.what = 34; // run at the end of the current transition
				chooseRecipient.obj = new Runnable() {
					@Override
					public void run() {
						Bundle bundle = new Bundle();
						bundle.putInt("contactActionKey", R.id.choose_a_friend_change_recipient);
						getLoopContext().getDispatcher().dispatchMessage(
								TransitionController.createTransitionMessage(235, getLoopContext().asContext(), bundle));
					}
				};
				activity.getDispatcher().dispatchMessage(chooseRecipient);
			}
			break;

		case 12: // creation mode change

			switch (msg.arg1) {
			case R.id.creation_mode_updateMessageLocation:
				Message m = null;

				if (msg.obj instanceof Message) {
					m = (Message) msg.obj;
				} else {
					m = getLoopModel().getCurrentMessage();
				}
				// Incoming messages get a location whatever the preference says; others only when
				// the location preference flag is set. In both cases the task starts only if
				// coordinates are not yet set.
				if (m != null && (m.isIncoming()
						|| ((UserPreferences.getPreferencesFlag(activity.asContext(),
								"com.renreria.bambooloop.userpreferences.location.enabled"))))) {
					if (m != null && !m.areLocationCoordinatesSet()) {
						// Runs as an AsyncTask, so the message is changed off this thread and no
						// result comes back here.
						new LocationUpdateTask(this).execute(m);
					}
				}

				break;

			case R.id.creation_mode_close_from_sending_message:
				// Requires a current message; the snapshot is read before clearCurrentMessage so
				// the close transition still carries the image after the model drops the message.
				Bitmap snapshot = getLoopModel().getCurrentMessage().getSnapshot();

				android.os.Message msg1 = TransitionController
						.createTransitionMessage(44, getLoopContext().asContext(), snapshot);
				getLoopContext().getDispatcher().dispatchMessage(msg1);
				clearCurrentMessage();
				break;
			case R.id.creation_mode_close_from_writing_message:

				// The fallback timer is armed before the thumbnail load starts, so even a load
				// that completes at once finds a pending message 35 for CloseNoticeRequest to
				// remove.
				scheduleCloseNotice(false);
				CloseNoticeRequest c = new CloseNoticeRequest(this, getLoopContext(), 33);
				// Uses the loop context's task runner, not the weakly held one from the
				// constructor.
				getLoopContext()
						.getMessageTaskRunner()
						.loadThumbnail(getLoopModel().getCurrentMessage(), c);

				break;
			case R.id.creation_mode_discard_current:
				clearCurrentMessage();
				break;
			case R.id.creation_mode_just_safe_current:
				// No callback is passed and the current message stays in place, unlike the close
				// and discard actions.
				getMessageTaskRunner().loadThumbnail(getLoopModel().getCurrentMessage(), null);
				break;
			case R.id.creation_mode_save_and_send_message:
				saveAndSendCurrentMessage();
				// saveAndSendCurrentMessage does not clear the current message itself
				// (SendCallback does), so its snapshot is read here for the send transition.
				Bitmap bitmap = getLoopModel().getCurrentMessage().getSnapshot();
				android.os.Message sendMsg = TransitionController.createTransitionMessage(
						43, getLoopContext().asContext(),
						bitmap);
				getLoopContext().getDispatcher().dispatchMessage(sendMsg);
				break;
			case R.id.creation_mode_save_unsent_message:

				throw new RuntimeException(
						"Deprecated method. Try sending to My Stack (use message.setTarget(model.getMyStack))");
			}
		}

	}

	@Override
	public void handleAppLifecycleMessageInContext(LoopHost host, android.os.Message m) {
		// Only the save-state lifecycle event is handled: the current message gets names and URIs
		// filled in, its location stored and its snapshot saved, then it is parceled under
		// currentMessage into the message's data bundle.
		if (m.arg1 == R.id.loop_event_app_lifecycle_save_state) {
			Bundle bundle = m.getData();
			DataStore store = this.getDataStore();
			EditableMessage message = this.getLoopModel().getCurrentMessage();
			if (message != null) {

				// A vector file name is assigned only when strokes were drawn, unlike the send
				// path, which always assigns one.
				if (message.getHandWritingBlobName() == null
						&& (getLoopModel().hasNewDrawingStrokeInCurrentMessage())) {
					message.setHandWritingBlobName(uriResolver.vectorFileName(message.getBLID()));
				}
				message.setVectorWritingUri(uriResolver.vectorUri(message));
				if (message.getEditableImage() != null) {
					// An id of zero or below marks an image not yet stored, so it gets a fresh
					// blob name and URI; stored images keep theirs.
					if (message.getEditableImage().getId() <= 0) {
						message.getEditableImage().setBlobName(uriResolver.photoFileName(message.getImage().getBLID()));
						message.getEditableImage().setImageUri(uriResolver.messagePictureUri(message.getImage()));
					}
				}
				message.setSnapshotUri(uriResolver.thumbnailUri(message));
				if (message.getLocation() != null) {
					// The location returned by saveLocation replaces the message's own.
					message.setLocation(store.saveLocation(message.getLocation()));
				}

				if (message.getSnapshot() != null) {
					// Uses a no-op callback, so saving state neither waits for nor reacts to the
					// photo save result.
					getMessageTaskRunner().savePhoto(message, false, new Consumer<Boolean>() {
						@Override
						public void call(Boolean value) {
							// nothing to do once saved
						}
					});
				}
				bundle.putParcelable("currentMessage", new ParcelableMessage(message));
			}
		}
	}

	/**
	 * With noBitmap, finish transition 102 is dispatched at once. Otherwise message 35 is queued
	 * for 500 ms, and finish 101 is dispatched only if queuing succeeded. Example: if the
	 * thumbnail arrives at 200 ms, CloseNoticeRequest removes the 35 and no 102 follows; if it
	 * arrives at 600 ms, both 101 and 102 have already gone out.
	 */
	private void scheduleCloseNotice(boolean noBitmap) {
		if (noBitmap) {
			getLoopContext().getDispatcher().dispatchMessage(
					TransitionController.createFinishMessage(getLoopContext().asContext(), 102));
		} else {
			if (sendEmptyMessageDelayed(35, 500L)) {
				getLoopContext().getDispatcher().dispatchMessage(
						TransitionController.createFinishMessage(getLoopContext().asContext(), 101));
			}
		}

	}

	/**
	 * Only the model's reference is dropped; detaching the image listener and resuming the task
	 * runner are left to ModelChangeObserver.
	 */
	final void clearCurrentMessage() {
		getLoopContext().getDataModel().setCurrentMessage(null);
	}

	final LoopDataModel getLoopModel() {
		return getLoopContext().getDataModel();
	}

	/**
	 * Requires a current message with a contact and a target the conversation lookup resolves. It
	 * logs the send and fills in names and URIs. It then stores the message and starts savePhoto
	 * with sendCallback. Finally it moves the target conversation to the end of the ordering,
	 * re-sorts, selects it, and advances its cursor to the last message.
	 */
	private void saveAndSendCurrentMessage() {
		EditableMessage currentMessage = getLoopModel().getCurrentMessage();
		MessageTarget target = currentMessage.getTarget();
		Analytics.logCardSent(currentMessage);
		final Contact contact = currentMessage.getContact();
		// A contact not yet conversed with counts as a new stack; the flag is set and saved, so
		// this branch runs once per contact.
		if (!contact.isConversedWith()) {
			Analytics.logStackCreated();
			contact.setConversedWith(true);
			getLoopContext().getViewportController().saveContact(contact);
		}

		AbstractConversation transientConversation = getConversationLookup()
				.findConversationForTarget(target);
		Message.setOutgoingFlags(currentMessage, true); // Mark as outgoing
		Consumer<Boolean> callback = this.sendCallback;
		DataStore store = getDataStore();

		// Unlike the state-save path, a vector file name is assigned before sending even when
		// nothing was drawn.
		if (currentMessage.getHandWritingBlobName() == null) {
			currentMessage.setHandWritingBlobName(uriResolver.vectorFileName(currentMessage.getBLID()));
		}
		currentMessage.setVectorWritingUri(uriResolver.vectorUri(currentMessage));
		if (currentMessage.getEditableImage() != null) {
			if (currentMessage.getEditableImage().getBlobName() == null) {
				currentMessage.getEditableImage().setBlobName(
						uriResolver.photoFileName(currentMessage.getEditableImage().getBLID()));
			}
			currentMessage.getEditableImage().setImageUri(uriResolver.messagePictureUri(currentMessage.getEditableImage()));
		}

		currentMessage.setSnapshotUri(uriResolver.thumbnailUri(currentMessage));
		if (currentMessage.getLocation() != null) {
			currentMessage.setLocation(store.saveLocation(currentMessage.getLocation()));
		}

		if (currentMessage.getContact() != null) {
			// A contact with no BLID is marked inactive before it is saved.
			if (currentMessage.getContact().getBLID() == null) {
				currentMessage.getContact().setInactive(true);
				store.saveContact(currentMessage.getContact());
			}
		}
		// An image with no backing bitmap is removed, so the stored message carries no image.
		if (currentMessage.getImageBitmap() == null) {
			currentMessage.setImage(null);
		}
		store.insertNewMessage(currentMessage);
		getMessageTaskRunner().savePhoto(currentMessage, callback);

		transientConversation.setTimestamp(currentMessage.getTimeCreated());
		// Ordering the conversation last and then marking the sort dirty makes
		// applyConversationsSort recompute with the new timestamp.
		AbstractConversation.setOrderedLast(transientConversation, getLoopModel().getConversations());
		LoopModelModifier.markConversationsSortDirty(getLoopModel());
		LoopModelModifier.applyConversationsSort(getLoopModel());
		getLoopModel().setSelectedConversation(transientConversation);
		
		ViewModelsFactory factory = (ViewModelsFactory) getLoopContext().asContext().getSystemService("loop_vmdls_factory");
		// Flushes the browser view model's postponed events after the conversation order and
		// selection have changed.
		factory.getViewModel(ConversationBrowserViewModel.class.getName()).firePostponedEvents();
		
		// Steps the cursor until getNextCount is zero, leaving it on the last message; with 3
		// messages after the cursor, the loop runs 3 times.
		while (transientConversation.getMessageCursor().getNextCount() > 0) {
			transientConversation.getMessageCursor().moveToNext();
		}
	}
}
