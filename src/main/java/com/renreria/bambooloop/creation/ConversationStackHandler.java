/*
 * Turns conversation-stack gestures into data-model changes and screen transitions. Gestures
 * arrive with what 11 and an action id in arg1. Forward, reply and new card build a fresh current
 * message through captureCard(), reset writing tools and dispatch a transition carrying the source
 * card's thumbnail. Deletion goes through a list dialog: the handler subscribes to the dialog's
 * id, and the answer re-enters handleMessageInContext as a what-11 delete action. Deleted messages
 * are flagged and added to the model's sending-pending list. On app resume the handler re-sorts
 * conversations if needed and issues a REST request for pending messages.
 */
package com.renreria.bambooloop.creation;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.View;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.analytics.Analytics;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.ContactConversation;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.LoopModelModifier;
import com.renreria.bambooloop.data.MessageImage;
import com.renreria.bambooloop.data.MessageTarget;
import com.renreria.bambooloop.data.cursor.EditableCursor;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.imageloading.DataStore;
import com.renreria.bambooloop.popup.DialogHandler;
import com.renreria.bambooloop.popup.PopupParams;
import com.renreria.bambooloop.rest.RestRequestManager;
import com.renreria.bambooloop.actioncallbacks.GetPendingMessagesActionCallback;
import com.renreria.bambooloop.views.adapter.MessageThumbProvider;

import java.lang.ref.WeakReference;

public class ConversationStackHandler extends LoopContextHandler {

    private static final String TAG = ConversationStackHandler.class.getSimpleName();
    /**
     * Held weakly, so this handler does not keep the DataStore reachable. Only the change-title
     * action uses it.
     */
    private WeakReference<DataStore> conversationView;

    /**
     * Packs the conversation and its new title into one Pair, which the conv_stack_change_title
     * case unpacks.
     */
    public static Message createChangeTitleMessage(Conversation c, String title) {
        Message msg = new Message();
        msg.what = 11;
        msg.arg1 = R.id.conv_stack_change_title;
        msg.obj  = new Pair<Conversation, String>(c, title);

        return msg;
    }

    public ConversationStackHandler(LoopHost context, DataStore conv) {
        super(context);
		conversationView = new WeakReference<DataStore>(conv);
    }

	@Override
	public void handleMessageInContext(LoopHost context, Message msg) {
		if (msg.what == 11) {
			switch (msg.arg1) {

				case R.id.home_screen_select_contact: {
					Analytics.logEvent("OpenChooseaFriendGesture");
					Bundle bundle = new Bundle();
					bundle.putInt("contactActionKey", R.id.choose_a_friend_create_message);
					// The bundle's contactActionKey names choose_a_friend_create_message, the
					// action ChooseFriendHandler handles by starting a new message.
					Message transitionMessage = TransitionController.createTransitionMessage(219, getLoopContext().asContext(), bundle);
					getLoopContext().getDispatcher().dispatchMessage(transitionMessage);
					break;
				}

                case R.id.conv_stack_send_a_smile: {
                    Conversation conv = context.getDataModel().getSelectedConversation();
                    // A smile is sent only when the stack has a current message and the target is
                    // a Contact with a non-null BLID. Otherwise the gesture does nothing.
                    if (!conv.getMessageCursor().isEmpty() && conv.getTarget() instanceof Contact && ((Contact)conv.getTarget()).getBLID() != null) {
                        context.getDispatcher().dispatchMessage(MessageManager.createSmileMessage(R.id.send_a_smile, (com.renreria.bambooloop.data.Message) conv.getMessageCursor().getCurrent()));
                        Analytics.logSmileSent(((com.renreria.bambooloop.data.Message) conv.getMessageCursor().getCurrent()).getStyleId());
                    }
                    break;
                }

				case R.id.conv_stack_forward_message: {
                    Analytics.logEvent("ForwardCardGesture");
                    // Forward copies the current card without a target. captureCard also installs
                    // the copy as the current message before the transitions below.
                    Bitmap snapshot = captureCard(true, false);
					Message m = new Message();
					m.what = 22;
					// The what-22 message marks sending mode as entered from the browser, and it
					// is dispatched before transition 45.
					m.arg1 = R.id.sending_mode_entered_from_browser;
					context.getDispatcher().dispatchMessage(m);
					resetWritingTools();
					sendCardEvent(45, snapshot);
					break;
				}

				case R.id.conv_stack_reply_message: {
                    Analytics.logEvent("ReplyCardGesture");
                    // Reply copies the card and keeps the conversation's target.
                    Bitmap snapshot = captureCard(true, true);
					resetWritingTools();
					sendCardEvent(5, snapshot);
					break;
				}

                case R.id.conv_stack_new_message: {
                    // A new message keeps the conversation's target but copies nothing, so the
                    // snapshot is null.
                    Bitmap snapshot = captureCard(false, true);
                    resetWritingTools();
                    sendCardEvent(5, snapshot);
                    break;
                }

				case R.id.conv_stack_new_blank_message: {
                    Analytics.logEvent("NewCardGesture");
					// Unlike captureCard, this card gets no target and no snapshot, and transition
					// 4 carries no payload.
					com.renreria.bambooloop.data.Message localMessage = new com.renreria.bambooloop.data.Message();
					com.renreria.bambooloop.data.Message.setNewlyCreatedFlags(localMessage);

					if (localMessage.getStyleId() == null) {
						localMessage.setStyleId(getLoopContext().asContext().getResources().getString(R.string.style_id_basic));
					}

					getLoopContext().getDataModel().setCurrentMessage(localMessage);
					resetWritingTools();
					Message transitionMessage = TransitionController.createTransitionMessage(4, getLoopContext().asContext(), null);
					getLoopContext().getDispatcher().dispatchMessage(transitionMessage);

					break;
				}

				case R.id.conv_stack_delete_dialog: {
					// The dialog's answer arrives with what equal to this id, and the subscription
					// lets it reach this handler. It is removed when the answer comes in.
					addSubscription(R.id.conv_stack_delete_dialog);

					getLoopContext().getDispatcher().dispatchMessage(DialogHandler.createListDialogMessage(R.array.delete_dialog_items, -1, R.id.conv_stack_delete_dialog));
					break;
				}

				case R.id.conv_stack_share_message: {
                    Analytics.logEvent("Export");

					View view = (View) msg.obj;

					// The popup anchors to the view passed in msg.obj and lists export options
					// from the export manager's menu config.
					PopupParams params = new PopupParams(view);
					params.styleRes = R.style.ListPopup_Wrap;
					params.menuConfig = getLoopContext().getExportManager().getMenuConfig();

					getLoopContext().getDispatcher().queueMessage(DialogHandler.createPopupRequest(R.menu.export_chooser_item_menu, 27, params));

					break;
				}

				case R.id.conv_stack_do_delete_card: {
					EditableCursor<com.renreria.bambooloop.data.Message> messageCursor = getLoopContext().getDataModel().getSelectedConversation().getMessageCursor();

					// Counts the cards before and after the current one. Example: 0 next and 0
					// previous means this is the only card, so the whole conversation goes. 2 next
					// and 1 previous removes only the current card.
					int totalCards = messageCursor.getNextCount() + messageCursor.getPreviousCount();
					if (totalCards == 0) {
						// if we delete all the message then we will delete the conversation as well
						deleteConversation();
					} else {
						// otherwise only the current card is removed
						EditableCursor<com.renreria.bambooloop.data.Message> messageCursor1 = getLoopContext().getDataModel().getSelectedConversation().getMessageCursor();
						// The delete event is dispatched with the current message before it is
						// removed from the cursor.
						getLoopContext().getDispatcher().dispatchMessage(Message.obtain(null, R.id.loop_event_message_delete, messageCursor1.getCurrent()));
						com.renreria.bambooloop.data.Message removedMessage = messageCursor1.removeCurrentItem();

						// The removed card is not discarded: it is flagged and added to the
						// pending list.
						markMessageDeleted(removedMessage);
					}
					break;
				}

				case R.id.conv_stack_do_delete_conversation: {
					deleteConversation();
					break;
				}

				case R.id.conv_stack_change_title: {
					@SuppressWarnings("unchecked")
					Pair<Conversation, String> actionData = (Pair<Conversation, String>) msg.obj;
					Conversation conversation = actionData.first;
					String title = actionData.second;

					ContactConversation cc = null;
					if (conversation instanceof ContactConversation) {
						cc = (ContactConversation) conversation;
					}

					// Only contact conversations are renamed, and null or empty titles are
					// ignored. The renamed contact is saved through the DataStore.
					if (cc != null && title != null && !title.isEmpty()) {
						Contact c = cc.getContact();
						c.setDisplayName(title);
						conversationView.get().saveContact(c);
					}

					break;
				}

			}
		} else if (msg.what == R.id.conv_stack_delete_dialog) {
			// The delete list dialog reports the index of the chosen item of delete_dialog_items:
			// 0 deletes the card, 1 the whole conversation.
			removeSubscription(R.id.conv_stack_delete_dialog);
			// Any other index only unsubscribes.
			if (msg.arg1 == 0 || msg.arg1 == 1) {
				Message delete = new Message();
				delete.what = 11;
				// Re-enters this method directly with a what-11 message instead of dispatching it.
				delete.arg1 = msg.arg1 == 0 ? R.id.conv_stack_do_delete_card : R.id.conv_stack_do_delete_conversation;
				handleMessageInContext(context, delete);
			}
		}

	}

    @Override
    public void handleAppLifecycleMessageInContext(LoopHost context, Message msg) {
        // Only the resume event is handled.
        switch (msg.arg1) {
            case R.id.loop_event_app_lifecycle_resume:
                // The sort runs before the pending-messages request, and the host is passed to the
                // request's callback.
                LoopModelModifier.applyConversationsSortIfDirty(context.getDataModel());
                context.getDispatcher().dispatchMessage(
                        RestRequestManager.createRequestMessage(R.id.rest_getWhatsToreceive, null, new GetPendingMessagesActionCallback(context)));
                break;
        }
    }

    /**
     * Builds the new current message: forward copies with no target, reply copies with the target,
     * and a new card has the target only. Copying reads the selected conversation's current card.
     * Returns that card's thumbnail, or null when nothing is copied.
     */
    private Bitmap captureCard(boolean copy, boolean reply) {
        Bitmap snapshot = null;

        LoopDataModel dataModel = getLoopContext().getDataModel();
        Conversation selectedConversation = dataModel.getSelectedConversation();
        com.renreria.bambooloop.data.Message localMessage;
        com.renreria.bambooloop.data.Message selectedMessage = null;
        if (selectedConversation != null) {
            MessageTarget target = null;
            if (reply) {
                target = selectedConversation.getTarget();
            }
            // With reply false the target is null, so a forwarded card starts without a recipient.
            localMessage = com.renreria.bambooloop.data.Message.toTarget(target);
            if (copy) {
                selectedMessage = (com.renreria.bambooloop.data.Message) selectedConversation.getMessageCursor().getCurrent();
                localMessage.setVectorWritingPath(selectedMessage.getVectorWritingPath());
                localMessage.setHandWritingBlobName(localMessage.getHandWritingBlobName());
                // FLAG_SERVER_HAS_WRITING is added unless the copy is not incoming and the source is still pending
                // send. FLAG_SERVER_HAS_IMAGE below follows the same condition.
                if (localMessage.isIncoming() || !selectedMessage.getFlagValue(com.renreria.bambooloop.data.Message.FLAG_SENDING_PENDING)) {
                    localMessage.addFlag(com.renreria.bambooloop.data.Message.FLAG_SERVER_HAS_WRITING);
                }

                //a pending outgoing message only passes on its image uri, others pass on the image itself
                if (selectedMessage.getImage() != null) {
                    if (localMessage.isIncoming() || !selectedMessage.getFlagValue(com.renreria.bambooloop.data.Message.FLAG_SENDING_PENDING)) {
                        localMessage.addFlag(com.renreria.bambooloop.data.Message.FLAG_SERVER_HAS_IMAGE);
                        localMessage.setImage(selectedMessage.getImage());
                    } else {
                        MessageImage image = new MessageImage();
                        image.setImageUri(selectedMessage.getImage().getImageUri());
                        localMessage.setImage(image);
                    }
                }

                // Every copy gets FLAG_FROM_EXISTING, whatever the source state.
                localMessage.addFlag(com.renreria.bambooloop.data.Message.FLAG_FROM_EXISTING);

                // The thumbnail provider is looked up as a named system service on the host
                // context and cast to MessageThumbProvider.
                MessageThumbProvider loopMsgThumbProvider = (MessageThumbProvider) getLoopContext().asContext().getSystemService("bm_loop_msg_thumb_provider");
                snapshot = loopMsgThumbProvider.getMessageThumb(selectedMessage);

                // The copy takes the source's style, so the basic-style fallback below only
                // applies when no style was set.
                localMessage.setStyleId(selectedMessage.getStyleId());
            }
        } else {
            localMessage = new com.renreria.bambooloop.data.Message();
        }

        // Applied on every path, after any flags copied above.
        com.renreria.bambooloop.data.Message.setNewlyCreatedFlags(localMessage);

        if (localMessage.getStyleId() == null) {
            localMessage.setStyleId(getLoopContext().asContext().getResources().getString(R.string.style_id_basic));
        }

        dataModel.setCurrentMessage(localMessage);

        // Sets the snapshot and original message on the current model message, which is
        // localMessage after the line above.
        dataModel.getCurrentMessage().setSnapshot(snapshot);
        if (copy) {
            dataModel.getCurrentMessage().setOriginalMessage(selectedMessage);
        }
        return snapshot;
    }

    /**
     * Messages are flagged only when the conversation was in the list; if remove returns false,
     * nothing is marked.
     */
    private void deleteConversation() {
        LoopDataModel dataModel = getLoopContext().getDataModel();
        Conversation conversation = dataModel.getSelectedConversation();

        //deleted only if we can
        if (dataModel.getConversations().remove(conversation)) {
            for (com.renreria.bambooloop.data.Message message : conversation.getMessages()) {
                //set deleted flag for each message and queue them as pending deletions
                markMessageDeleted(message);
            }
        }
    }

	/**
	 * Marks the message deleted and pending deletion, then adds it to the sending-pending list, so
	 * the deletion is queued alongside outgoing sends.
	 */
	private void markMessageDeleted(com.renreria.bambooloop.data.Message message) {
		message.addFlag(com.renreria.bambooloop.data.Message.FLAG_DELETED);
		message.addFlag(com.renreria.bambooloop.data.Message.FLAG_DELETION_PENDING);
		getLoopContext().getDataModel().getSendingPendingMessages().add(message);
	}

    /**
     * snapshot may be null, as in the new-message case, and becomes the transition's payload.
     */
    private void sendCardEvent(int eventId, Bitmap snapshot) {
        Message transitionMessage = TransitionController.createTransitionMessage(eventId, getLoopContext().asContext(), snapshot);
        getLoopContext().getDispatcher().dispatchMessage(transitionMessage);
    }

    /**
     * Uses the same defaults as ChooseFriendHandler's create action.
     */
    private void resetWritingTools() {
        LoopDataModel dm = getLoopContext().getDataModel();
        dm.getWritingToolsModel().setSelectedTool(dm.getDefaultTool());
        dm.getWritingToolsModel().setSelectedToolColor(dm.getDefaultColor());
    }
}
