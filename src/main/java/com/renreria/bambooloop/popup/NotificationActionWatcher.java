/*
 * Waits for the pending message action that matches a notification, then calls the observer once
 * that action is enabled. For new-card and new-feedback notifications, the constructor scans the
 * data model's pending actions; if none matches, it registers an item-add listener that reacts to
 * a matching action added later. A match that is not yet enabled gets this watcher as its
 * observer, and onActionChanged then rescans the list. dispose removes the listener and drops
 * every reference.
 */
package com.renreria.bambooloop.popup;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.data.LoopNotification;
import com.renreria.bambooloop.data.MessageAction;
import com.renreria.bambooloop.data.collections.ObservableList;
import com.renreria.bambooloop.data.cursor.CollectionItemChangeListener;

public final class NotificationActionWatcher implements MessageAction.MessageActionObserver, Disposable {

    private Consumer<NotificationActionWatcher> observer;

    /**
     * Matching takes two steps. First the action type must pair with the notification type:
     * FEEDBACK with NewFeedback, NEW with NewCard. Then the notification's message id is compared
     * with the message's BLID for cards, or with its like BLID for feedback. Any other action type
     * returns false.
     */
    static boolean matchesAction(LoopNotification notification, MessageAction action) {
        LoopNotification.Type notificationType = notification.getType();
        MessageAction.Type actionType = action.getType();
        boolean typesMatch = false;
        switch (actionType) {
            case FEEDBACK:
                if (notificationType == LoopNotification.Type.NewFeedback) {
                    typesMatch = true;
                }
                break;
            case NEW:
                if (notificationType == LoopNotification.Type.NewCard) {
                    typesMatch = true;
                }
                break;
            default:
                typesMatch = false;
                break;
        }
        if (!typesMatch) {
            return false;
        }
        // now check id matches
        boolean matches = false;
        if (notification.getType() == LoopNotification.Type.NewCard) {
            matches = notification.getMessageId().equals(action.getMessage().getBLID());
        } else if (notification.getType() == LoopNotification.Type.NewFeedback) {
            matches = notification.getMessageId().equals(action.getMessage().getLikeBLID());
        }
        return matches;
    }

    public NotificationActionWatcher(LoopNotification notification, LoopHost loopHost, Consumer<NotificationActionWatcher> observer) {
        this.notification = notification;
        this.loop = loopHost;
        this.observer = observer;

        // attach listeners to the datamodel; this is when a new messageaction enters, or when
        // a messageaction changes state.
        switch (this.notification.getType()) {
            case NewCard:
            case NewFeedback:
                checkPendingActions();
                break;
            default:
                // not really interested
                break;
        }
    }

    private void checkPendingActions() {
        // first for pending actions which enter at any time
        MessageAction match = null;
        for (MessageAction action : this.loop.getDataModel().getPendingActions()) {
            if (matchesAction(notification, action)) {
                match = action;
                break;
            }
        }
        if (match != null) {
            handleAction(match);
        } else {
            ObservableList<MessageAction> pendingActions = this.loop.getDataModel().getPendingActions();
            // The listener is created once and reused on later rescans.
            if (itemListener == null) {
                itemListener = new CollectionItemChangeListener<MessageAction>() {
                    @Override
                    public void onCollectionItemChanged(int index, MessageAction messageAction) {
                        if (messageAction != null) {
                            if (matchesAction(notification, messageAction)) {
                                // remove listener!
                                messageAction.setEffectPlayed(true);
                                loop.getDataModel().getPendingActions().removeOnItemAddListener(itemListener);
                                handleAction(messageAction);
                            }
                        }
                    }
                };
            }
            pendingActions.addOnItemAddListener(itemListener);
            this.notification.getBlid();
        }
    }

    final void handleAction(MessageAction action) {
        // An enabled action notifies the observer at once; otherwise the watcher observes the
        // action and tries again through onActionChanged.
        if (action.isEnabled()) {
            observer.call(this);
        } else {
            action.addObserver(this);
        }
    }

    CollectionItemChangeListener<MessageAction> itemListener;
    LoopNotification notification;
    LoopHost loop;

    @Override
    public void onActionChanged() {
        // A change on an observed action triggers a rescan of the whole pending list rather than a
        // check of that action alone.
        checkPendingActions();
    }

    @Override
    public void dispose() {
        // The pending-action listener is removed first, then the references are dropped.
        if (this.itemListener != null) {
            this.loop.getDataModel().getPendingActions().removeOnItemAddListener(this.itemListener);
        }
        this.notification = null;
        this.itemListener = null;
        this.loop = null;
        this.observer = null;
    }
}
