/*
 * Drives messages through their server round-trips using two observable lists in the
 * LoopDataModel. Pending actions, meaning received messages and received smiles, are prepared by
 * processAction; one of them is kept as the model's current action, and a sound may play when each
 * is added. The sending-pending list is a queue that processSendingQueue works through one request
 * at a time, mapping a message's pending flag to a REST call and then waiting for ServerCallback
 * to reset sending and continue. The constructor builds the listeners and then registers them
 * through registerListeners, which also handles actions and messages already present.
 */
package com.renreria.bambooloop.creation;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageAction;
import com.renreria.bambooloop.data.cursor.CollectionItemChangeListener;
import com.renreria.bambooloop.data.gson.mapper.Mapper;
import com.renreria.bambooloop.rest.RestRequestManager;
import com.renreria.bambooloop.network.rest.RequestErrorHandler;
import com.renreria.bambooloop.actioncallbacks.MessageContentCompletionHandler;
import com.renreria.bambooloop.sound.SoundPlayer;
import com.renreria.bambooloop.imageloading.DataStore;
import com.renreria.bambooloop.storage.cache.ThumbCache;

import org.springframework.http.HttpStatus;

import java.util.Iterator;
import java.util.List;

public final class MessageManager implements Disposable {

    /**
     * Thumbnail cache set through setContentView; while it is null, loaded images are not cached.
     */
    ThumbCache contentView;

    LoopHost app;
    ActionHandler actionHandler;
    /**
     * True while one queue request is in flight; processSendingQueue starts nothing until
     * ServerCallback resets it.
     */
    boolean sending;
    DataStore persistence;
    BiConsumer<Message, Bitmap> imageLoadedListener;
    private CollectionItemChangeListener<Message> sendingPendingAddedListener;
    private CollectionItemChangeListener<MessageAction> pendingActionAddedListener;
    private CollectionItemChangeListener<MessageAction> pendingActionRemovedListener;
    /**
     * Time of the last notification sound in epoch milliseconds, used to keep sounds more than 300
     * ms apart.
     */
    long lastSoundTime;
    /**
     * Maps each pending flag to the REST call that reports it. SparseArray iterates in ascending
     * key order, so a message with several pending flags sends the smallest flag first and the
     * others in later rounds, once that flag is cleared.
     */
    private static SparseArray<Integer/*RestID*/> flagToRestId;

    static {
        flagToRestId = new SparseArray<Integer>();
        flagToRestId.put(Message.FLAG_SENDING_PENDING, R.id.rest_sendMessage);
        flagToRestId.put(Message.FLAG_SENDING_SMILE_PENDING, R.id.rest_sendFeedback);
        flagToRestId.put(Message.FLAG_RECEIVED_REPORT_PENDING, R.id.rest_messageReceivedReport);
        flagToRestId.put(Message.FLAG_RECEIVED_SMILE_REPORT_PENDING, R.id.rest_feedbackReceivedReport);
        flagToRestId.put(Message.FLAG_DELETION_PENDING, R.id.rest_deleteMessage);
    }

    /**
     * Starts the thumbnail load for a message and wraps the caller's completion callback in a
     * ContentFetchCallback that also feeds imageLoadedListener.
     */
    private BiConsumer<Message, BiConsumer<Message, Boolean>> contentFetcher;
    private RequestErrorHandler serverErrorHandler;

    /**
     * Maps an action to its message, for code that needs a list of messages from a list of
     * actions.
     */
    public static Mapper<MessageAction, Message> messageMapper() {
        return new Mapper<MessageAction, Message>() {
            @Override
            public Message map(MessageAction item) {
                return item.getMessage();
            }
        };
    }

    public MessageManager(DataStore persistence, LoopHost app) {
        sending = false;
        lastSoundTime = 0;
        // A 500 response for a Message payload marks that message broken, so processSendingQueue
        // skips it from then on; other statuses change nothing here.
        this.serverErrorHandler = new RequestErrorHandler() {
            @Override
            public boolean onError(HttpStatus code, int restId, Object payload) {
                if (HttpStatus.INTERNAL_SERVER_ERROR == code) {
                    if (payload instanceof Message) {
                        markCommunicationBroken((Message)payload);
                    }
                }

                return false;
            }
        };
        this.contentFetcher = new BiConsumer<Message, BiConsumer<Message, Boolean>>() {
            @Override
            public void call(Message message, BiConsumer<Message, Boolean> callback) {
                // imageLoadedListener is read from the field when the load starts, not when this
                // object is built, so it is already assigned even though it is created after this
                // fetcher.
                MessageManager.this.app.getMessageTaskRunner().loadMessageThumbnail(message, new ContentFetchCallback(message, callback, MessageManager.this.app.getMessageFlagObservable(), imageLoadedListener));
            }
        };

        this.imageLoadedListener = new BiConsumer<Message, Bitmap>() {
            @Override
            public void call(Message message, Bitmap decodedBitmap) {
                // Only the image of the current action goes into the cache; images loaded for
                // other actions are passed over.
                if (getModel().getCurrentPendingAction() != null && getModel().getCurrentPendingAction().getMessage().equals(message)) {
                    if (contentView != null && decodedBitmap != null) {
                        contentView.put(message, decodedBitmap);
                    }
                }
            }
        };

        this.sendingPendingAddedListener = new CollectionItemChangeListener() {
            @Override
			public void onCollectionItemChanged(int position, Object item) {
                Message message = (Message) item;
                // Every message entering the queue must carry one of the five flags that
                // flagToRestId maps; without one, processSendingQueue would find no request to
                // make for it.
                if (!hasPendingFlag(message)) {
                    throw new RuntimeException("need to raise some sending pending flag before putting message into SendingPendingMessages");
                }
                // if we just deleted the message
                if (message.getFlagValue(Message.FLAG_DELETED)) {
                    List/*<MessageAction>*/ pendingActions = getModel().getPendingActions();
                    // The list is walked backward because handleEnabledAction removes the FEEDBACK
                    // action from this same list, which would shift the indexes ahead of a forward
                    // walk.
                    for (int i = pendingActions.size() - 1; i >= 0; i--) {
                        MessageAction action = (MessageAction) pendingActions.get(i);
                        if (message.equals(action.getMessage())) {
                            if (action.getType() == MessageAction.Type.NEW)
                                throw new RuntimeException("WTF deleting not received message");
                            if (action.getType() == MessageAction.Type.FEEDBACK)
                                actionHandler.handleEnabledAction(MessageManager.this.app, MessageManager.this.persistence, action);
                        }
                    }
                }
                // An id of 0 is treated as a message that has no stored row yet, so it is inserted
                // instead of updated.
                if (message.getId() != 0)
                    MessageManager.this.persistence.updateMessage(message);
                else
                    MessageManager.this.persistence.insertNewMessage(message);
                // Every addition tries to start sending; while a request is in flight the call
                // does nothing and the message waits its turn.
                processSendingQueue();
            }
        };
        this.pendingActionAddedListener = new CollectionItemChangeListener() {
            @Override
			public void onCollectionItemChanged(int userContent, Object item) {
                MessageAction action = (MessageAction) item;
                MessageAction.Type addedType = action.getType();
                Message m = action.getMessage();
                int soundId = -1;
                // The action is first stored with its receiving flag: a smile updates the existing
                // row, while a new message has its location saved first and is then inserted as a
                // new row.
                switch (addedType) {
                    case FEEDBACK:
                        m.addFlag(Message.FLAG_RECEIVED_SMILE_PENDING);
                        MessageManager.this.persistence.updateMessage(m);
                        break;
                    case NEW:
                        m.addFlag(Message.FLAG_RECEIVING_PENDING);
                        if (m.getLocation() != null) {
                            m.setLocation(MessageManager.this.persistence.saveLocation(m.getLocation()));
                        }
                        MessageManager.this.persistence.insertNewMessage(m);
                        break;
                }
                processAction(action);
                // Becomes the current action only when none is set, so an action already on
                // display stays current.
                ensureCurrentPendingAction(getModel());
                switch (addedType) {
                    case FEEDBACK:
                        soundId = R.raw.liked;
                        break;
                    case NEW:
                        soundId = R.raw.system_notification;
                        break;
                }
                // A sound plays once per action and never within 300 ms of the previous one; with
                // lastSoundTime at 10000, an action at 10250 stays silent and keeps isEffectPlayed
                // false, while one at 10301 plays and sets it.
                if (soundId != -1 && !action.isEffectPlayed() && System.currentTimeMillis() - lastSoundTime > 300) {
                    SoundPlayer.playSound(MessageManager.this.app.asContext(), soundId);
                    lastSoundTime = System.currentTimeMillis();
                    action.setEffectPlayed(true);
                }
            }
        };
        this.pendingActionRemovedListener = new CollectionItemChangeListener() {
            @Override
			public void onCollectionItemChanged(int userContent, Object item) {
                MessageAction removedAction = (MessageAction) item;
                // The removed action is disposed, cleared if it was current, and the first
                // remaining action is promoted.
                removedAction.dispose();
                if (getModel().getCurrentPendingAction() != null && getModel().getCurrentPendingAction().equals(removedAction))
                    getModel().setCurrentPendingAction(null);
                ensureCurrentPendingAction(getModel());
            }
        };

        // registerListeners runs last because it already calls processAction and
        // processSendingQueue, and these need app, persistence and actionHandler to be assigned.
        this.app = app;
        this.persistence = persistence;
        this.actionHandler = new ActionHandler(app, persistence);
        this.registerListeners();
    }


    private static final boolean isLocalFile(Uri uri) {
        // A null URI is not local; only the file scheme counts.
        return uri == null ? false : "file".equals(uri.getScheme());
    }

    /**
     * Both factory methods set what to 18, the same code subscribe passes for the action handler,
     * and use arg1 to choose the case in ActionHandler.
     */
    public final static android.os.Message createSmileMessage(int actionType, Message dataMessage) {
        final android.os.Message m = new android.os.Message();
        m.what = 18;
        m.arg1 = R.id.send_a_smile;
        m.obj = dataMessage;
        return m;
    }

    public static final android.os.Message createNotificationMessage(MessageAction receivedAction) {
        final android.os.Message m = new android.os.Message();
        m.what = 18;
        m.arg1 = R.id.handle_notification;
        m.obj = receivedAction;
        return m;
    }

    /**
     * Rebuilds both model lists from stored flags. A message is added once for each flag it
     * carries, so it can sit in the sending queue several times, and ServerCallback later removes
     * every copy once no pending flag remains. RECEIVING_PENDING and RECEIVED_SMILE_PENDING become
     * new NEW and FEEDBACK actions.
     */
    public static final void distributePendingMessages(List<Message> messages, LoopDataModel dataModel) {
        if (messages == null || messages.isEmpty())
            return;

        for (Iterator iter = messages.iterator(); iter.hasNext(); ) {
            Message message = (Message) iter.next();
            if (message.getFlagValue(Message.FLAG_SENDING_PENDING))
                dataModel.getSendingPendingMessages().add(message);
            if (message.getFlagValue(Message.FLAG_RECEIVING_PENDING)) {
                dataModel.getPendingActions().add(new MessageAction(MessageAction.Type.NEW, message));
            }
            if (message.getFlagValue(Message.FLAG_RECEIVED_SMILE_PENDING))
                dataModel.getPendingActions().add(new MessageAction(MessageAction.Type.FEEDBACK, message));
            if (message.getFlagValue(Message.FLAG_SENDING_SMILE_PENDING)) {
                dataModel.getSendingPendingMessages().add(message);
            }
            if (message.getFlagValue(Message.FLAG_RECEIVED_REPORT_PENDING))
                dataModel.getSendingPendingMessages().add(message);
            if (message.getFlagValue(Message.FLAG_RECEIVED_SMILE_REPORT_PENDING))
                dataModel.getSendingPendingMessages().add(message);
            if (message.getFlagValue(Message.FLAG_DELETION_PENDING))
                dataModel.getSendingPendingMessages().add(message);
        }
        ensureCurrentPendingAction(dataModel);
    }

    /**
     * Promotes the first pending action only when none is current; an empty list leaves the
     * current action null.
     */
    private final static void ensureCurrentPendingAction(LoopDataModel dataModel) {
        if (dataModel.getCurrentPendingAction() == null) {
            if (!dataModel.getPendingActions().isEmpty()) {
                dataModel.setCurrentPendingAction((MessageAction) dataModel.getPendingActions().get(0));
            }
        }
    }


    public final boolean subscribe(final int state) {
        // Registers the action handler for code 18, the what value set by createSmileMessage and
        // createNotificationMessage.
        return actionHandler.addSubscription(18);
    }

    final LoopDataModel getModel() {
        return this.app.getDataModel();
    }

    private void registerListeners() {
        // Actions already in the list are processed before the listeners are attached, and the
        // queue is started at the end for messages already waiting.
        for (Iterator iter = getModel().getPendingActions().iterator(); iter.hasNext(); ) {
            MessageAction messageAction = (MessageAction) iter.next();
            processAction(messageAction);
        }
        this.getModel().getPendingActions().addOnItemAddListener(this.pendingActionAddedListener);
        this.getModel().getPendingActions().addOnItemRemoveListener(this.pendingActionRemovedListener);
        this.getModel().getSendingPendingMessages().addOnItemAddListener(this.sendingPendingAddedListener);

        ensureCurrentPendingAction(getModel());
        processSendingQueue();
    }

    /**
     * True while the message still needs a server call; these are exactly the five keys of
     * flagToRestId.
     */
    static boolean hasPendingFlag(Message message) {
        return (message.getFlagValue(Message.FLAG_SENDING_PENDING) ||
                message.getFlagValue(Message.FLAG_SENDING_SMILE_PENDING) ||
                message.getFlagValue(Message.FLAG_RECEIVED_REPORT_PENDING) ||
                message.getFlagValue(Message.FLAG_DELETION_PENDING) ||
                message.getFlagValue(Message.FLAG_RECEIVED_SMILE_REPORT_PENDING));
    }

    /**
     * Starts at most one request: it takes the first queued message that is not marked broken,
     * sends the call for its lowest mapped flag, and returns. If every entry is broken, the loop
     * ends with sending still false.
     */
    final void processSendingQueue() {
        if (!this.sending && getModel().getSendingPendingMessages().size() > 0) {
            for (int i = 0, n = getModel().getSendingPendingMessages().size(); i < n; i++) {
                final Message message = (Message) getModel().getSendingPendingMessages().get(i);
                //skip broken communications
                if (message.getFlagValue(Message.FLAG_SERVER_COMMUNICATION_BROKEN)) {
                    continue;
                }
                // The target contact is looked up before the request is built, so the request
                // carries it with the message.
                resolveTarget(message);

                // Set before dispatching and kept true until ServerCallback.onResult resets it.
                this.sending = true;
                for (int j = 0, p = flagToRestId.size(); j < p; j++) {
                    final int flagId = flagToRestId.keyAt(j);
                    final int restcallId = flagToRestId.valueAt(j).intValue();
                    if (message.getFlagValue(flagId)) {
                        app.getDispatcher().dispatchMessage(
                                RestRequestManager.createRequestMessageWithFilter(
                                        restcallId,
                                        message,
                                        new ServerCallback(this, message, flagId),
                                        this.serverErrorHandler
                                )
                        );
                        return;
                    }
                }
                // Reached only by a message that has none of the mapped flags; sending is reset
                // first so the queue is not left marked busy.
                sending = false;
                throw new RuntimeException("Dunno what tells server about this message, some pending flag needs handling !!!");
            }
        }
    }

    private void resolveTarget(Message message) {
        if (message.getTarget() == null) {
            message.setTarget(this.app.getConversationLookup().findContactByDbId(message.getTarget_id()));
        }
    }

    final void markCommunicationBroken(Message message) {
        // mark message that failed to send
        message.addFlag(Message.FLAG_SERVER_COMMUNICATION_BROKEN);
        // The flag is persisted as well, so the message is still skipped after the queue is
        // rebuilt from storage.
        this.persistence.updateMessage(message);
    }

    /**
     * FEEDBACK actions are enabled at once, as are NEW actions whose message has FLAG_CONTENT_INITED. Other NEW
     * actions start disabled and go through the content completion handler.
     */
    private void processAction(MessageAction action) {
        MessageAction.Type type = action.getType();
        MessageContentCompletionHandler completionHandler;
        resolveTarget(action.getMessage());
        switch (type) {
            case FEEDBACK:
                action.setEnabled(true);
                break;
            case NEW:
                if (action.getMessage().getFlagValue(Message.FLAG_CONTENT_INITED)) {
                    action.setEnabled(true);
                    break;
                }
                action.setEnabled(false);
                // Coordinates without a resolved place are sent to the creation-mode handler for a
                // location update.
                if (action.getMessage().areLocationCoordinatesSet() && action.getMessage().getLocation() == null) {
                    android.os.Message msg = CreationModeHandler.newModeMessage(R.id.creation_mode_updateMessageLocation);
                    msg.obj = action.getMessage();
                    app.getDispatcher().dispatchMessage(msg);
                }
                completionHandler = new MessageContentCompletionHandler(this.app, action, contentFetcher);
                // content that is already local needs no fetch from the server
                if (((action.getMessage().getHandWritingBlobName() == null || MessageManager.isLocalFile(action.getMessage().getVectorWritingUri())) && (action.getMessage().getImage() == null || MessageManager.isLocalFile(action.getMessage().getImage().getImageUri())))) {
                    completionHandler.onResult(action.getMessage(), true);
                } else {
                    this.app.getDispatcher().dispatchMessage(RestRequestManager.createRequestMessage(R.id.rest_fetchMessageContent, action.getMessage(), completionHandler));
                }
                break;
        }
    }

    public final void setContentView(ThumbCache ccache) {
        this.contentView = ccache;
    }

    @Override
    public final void dispose() {
        // Drops the references to the host, store, action handler and cache.
        this.app = null;
        this.persistence = null;
        this.actionHandler = null;
        this.contentView = null;
    }


}
