/*
 * Decides which messages' thumbnails to keep warm in a ThumbCache and asks the cache to load the
 * missing ones. In mode 0 it takes messages spreading outward from the selected message of the
 * selected conversation, plus the current message of conversations spreading outward from that
 * conversation. In other modes it takes current messages from position forward (positive mode) or
 * backward (negative). Any enabled pending action's message always goes first. reloadMessages runs
 * from setPosition, on entering mode 0, and on every change of the selected conversation's message
 * cursor, and each run replaces the snapshot Uris that careFor accepts.
 */
package com.renreria.bambooloop.storage.cache;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageAction;
import com.renreria.bambooloop.data.cursor.CollectionItemChangeListener;
import com.renreria.bambooloop.views.adapter.MessageThumbProvider;
import com.renreria.bambooloop.views.adapter.MessageThumbUpdateCallback;

import java.util.ArrayList;
import java.util.List;

public class ThumbPreloader {
    /**
     * Budget derived from the cache size at construction. Example: size 40 with fraction 0.5 gives
     * 20; a selection fraction of 0.25 then gives selectionPreload 5 and backgroundPreload 15.
     */
    private int cacheLimit;
    private CollectionItemChangeListener<Message> cursorListener;
    private LoopDataModel dataModel;
    /**
     * 0 means selection mode, and the sign of any other value sets the scan direction. It starts
     * at Integer.MAX_VALUE so the first setMode always counts as a change.
     */
    private int mode;
    /**
     * Scratch list that is filled and passed to updateCache, then cleared at the end of each
     * reload.
     */
    private List<Message> pendingMessages;
    private int position;
    private int preloadLimit;
    /**
     * Index of selectedConversation in the model's conversation list, or -1 when there is none.
     */
    private int selectedIndex;
    private Conversation selectedConversation;
    private int selectionPreload;
    private ThumbCache thumbCache;
    private int backgroundPreload;
    private MessageThumbUpdateCallback thumbCallback;
    /**
     * Snapshot Uris of the last chosen set, rebuilt by updateCache.
     */
    List<Uri> snapshotUris;

    public ThumbPreloader(LoopHost host, ThumbCache cache, MessageThumbProvider thumbProvider) {
        this.mode = Integer.MAX_VALUE;
        this.thumbCallback = new MessageThumbUpdateCallback() {
            @Override
            public final boolean careFor(Uri uri) {
                // Returns false until the first updateCache, because the list is still null.
                return ThumbPreloader.this.snapshotUris != null && ThumbPreloader.this.snapshotUris.contains(uri);
            }

            @Override
            public final void onThumbComplete(Uri uri) {
            }
        };
        this.cursorListener = new CollectionItemChangeListener<Message>() {
            @Override
            public final void onCollectionItemChanged(int i, Message message) {
                // Any change to the selected conversation's cursor recomputes the whole set.
                ThumbPreloader.this.reloadMessages();
            }
        };
        // The cast truncates, so a fractional budget rounds toward zero.
        this.cacheLimit = (int) (cache.size() * readFraction(host.asContext(), R.fraction.message_preload_limit_percent_cache));
        this.selectionPreload = (int) (readFraction(host.asContext(), R.fraction.message_preload_selection_mode_precent_h_preload) * this.cacheLimit);
        this.backgroundPreload = this.cacheLimit - this.selectionPreload;
        this.dataModel = host.getDataModel();
        this.pendingMessages = new ArrayList();
        this.thumbCache = cache;
        thumbProvider.addThumbUpdateCallback(this.thumbCallback);
    }

    private static final float readFraction(Context context, int fractionId) {
        TypedValue out = new TypedValue();
        out.type = TypedValue.TYPE_FLOAT;
        // References are resolved, and the raw data is then read as a float.
        context.getResources().getValue(fractionId, out, true);
        return out.getFloat();
    }

    public final void setMode(int mode) {
        // Runs on a real mode change, or when staying in mode 0 while the model's selected
        // conversation differs from the tracked one.
        if (this.mode != mode || (mode == 0 && this.dataModel.getSelectedConversation() != null && !this.dataModel.getSelectedConversation().equals(this.selectedConversation))) {
            this.preloadLimit = this.cacheLimit;
            // Checked before this.mode is overwritten, so the listener is detached from the
            // previously tracked conversation.
            if (this.mode == 0 && this.selectedConversation != null) {
                this.selectedConversation.getMessageCursor().removeOnSelectionChangeListener(this.cursorListener);
                this.selectedIndex = -1;
                this.selectedConversation = null;
            }
            this.mode = mode;
            if (this.mode == 0) {
                this.selectedIndex = -1;
                this.selectedConversation = this.dataModel.getSelectedConversation();
                if (this.selectedConversation != null) {
                    this.selectedIndex = this.dataModel.getConversations().indexOf(this.selectedConversation);
                    this.selectedConversation.getMessageCursor().addOnSelectionChangeListener(this.cursorListener);
                }
                // Only entering mode 0 reloads here; other modes depend on setPosition's reload.
                reloadMessages();
            }
        }
    }

    public final void setPosition(int mode, int position) {
        // An out-of-range position is ignored entirely, including the mode change.
        if (position >= 0 && position < this.dataModel.getConversations().size()) {
            this.position = position;
            // This reload uses the old mode; setMode then reloads again if it enters mode 0.
            reloadMessages();
            setMode(mode);
        }
    }

    public final void reloadMessages() {
        if (this.mode == 0) {
            // Mode 0 without a selected conversation leaves the cache untouched.
            if (this.selectedConversation != null) {
                this.pendingMessages.clear();
                List<Message> arrayList = this.pendingMessages;
                addPendingMessage(arrayList);
                List<Message> messages = this.selectedConversation.getMessages();
                int selIdx = 0;
                // An empty cursor makes the walk start at message 0.
                if (!this.selectedConversation.getMessageCursor().isEmpty()) {
                    selIdx = this.selectedConversation.getMessageCursor().getCurrentIndex();
                }
                int limit = this.backgroundPreload;
                int range = messages.size();
                // Trace for selIdx 2 of 5 messages: maxDist 3, and indices are visited as 2, 3, 1,
                // 4, 0, with 5 and -1 skipped as out of range.
                int maxDist = Math.max(selIdx, range - selIdx);
                int mindist = 0;
                int index = -1;
                int count = 0;
                // Walk outwards from the selected index, alternating below and above it.
                while (mindist <= maxDist) {
                    int idx = (selIdx + (mindist * index));
                    if (idx >= 0 && idx < range) {
                        arrayList.add(messages.get(idx));
                        // count includes only messages from this walk, so the pending message does
                        // not use up this budget.
                        if (++count >= limit) {
                            break;
                        }
                    }
                    index = -index;
                    if (index > 0) {
                        mindist++;
                    }
                }
                selIdx = this.selectedIndex;
                limit = this.selectionPreload;
                List<Conversation> convs = this.dataModel.getConversations();
                int range2 = convs.size();
                int maxDist2 = Math.max(selIdx, range2 - selIdx);
                int mindist2 = 0;
                count = 0;
                index = -1;
                while (mindist2 <= maxDist2) {
                    int idx = (selIdx + (mindist2 * index));
                    if (idx >= 0 && idx < range2) {
                        Conversation conv = convs.get(idx);
                        // Conversations whose cursor is empty are skipped and do not count toward
                        // selectionPreload.
                        if (!conv.getMessageCursor().isEmpty()) {
                            arrayList.add(conv.getMessageCursor().getCurrent());
                            count++;
                            if (count >= limit) {
                                break;
                            }
                        }
                    }
                    index = -index;
                    if (index > 0) {
                        mindist2++;
                    }
                }
                updateCache(arrayList);
                this.pendingMessages.clear();
                return;
            }
            return;
        }
        List convs = this.dataModel.getConversations();
        this.pendingMessages.clear();
        List<Message> arrayList = this.pendingMessages;
        addPendingMessage(arrayList);
        if (this.mode > 0) {
            // Positive mode scans from position to the end of the list, and negative mode scans
            // from position back to 0.
            for (int i = this.position; i < convs.size(); i++) {
                if (!((Conversation) convs.get(i)).getMessageCursor().isEmpty()) {
                    arrayList.add(((Conversation) convs.get(i)).getMessageCursor().getCurrent());
                    // The list size includes the pending message, so it does use up preloadLimit
                    // here.
                    if (arrayList.size() == this.preloadLimit) {
                        break;
                    }
                }
            }
        } else {
            for (int i = this.position; i >= 0; i--) {
                if (!((Conversation) convs.get(i)).getMessageCursor().isEmpty()) {
                    arrayList.add(((Conversation) convs.get(i)).getMessageCursor().getCurrent());
                    if (arrayList.size() == this.preloadLimit) {
                        break;
                    }
                }
            }
        }
        updateCache(arrayList);
        this.pendingMessages.clear();
    }

    private void addPendingMessage(List<Message> bag) {
        // Only an enabled first pending action contributes its message, placed before every other
        // choice.
        if (pendingAction() != null && pendingAction().isEnabled()) {
            bag.add(pendingAction().getMessage());
        }
    }

    private MessageAction pendingAction() {
        // Null when there are no pending actions; only the first one is ever considered.
        return this.dataModel.getPendingActions().isEmpty() ? null : (MessageAction) this.dataModel.getPendingActions().get(0);
    }

    private void updateCache(List<Message> newCacheVal) {
        if (this.snapshotUris == null) {
            this.snapshotUris = new ArrayList();
        } else {
            this.snapshotUris.clear();
        }
        int count = newCacheVal.size();
        for (int i = 0; i < count; i++) {
            Message msg = newCacheVal.get(i);
            // Every chosen Uri is recorded, nulls included, before any load starts, so careFor
            // matches thumbs this call requests.
            this.snapshotUris.add(msg.getSnapshotUri());
        }
        // Thumbnails of the chosen messages that are neither cached nor loading are requested;
        // the cache itself drops the least recently used ones.
        for (int i2 = 0; i2 < count; i2++) {
            Message msg2 = newCacheVal.get(i2);
            // Messages with no snapshot Uri are never loaded.
            if (!(this.thumbCache.contains(msg2) || this.thumbCache.isLoading(msg2) || msg2.getSnapshotUri() == null)) {
                this.thumbCache.load(newCacheVal.get(i2));
            }
        }
    }

    public final void clearCache() {
        this.thumbCache.clear();
        // This only requests a collection.
        System.gc();
        // mode is left unchanged. A later setMode(0) still re-selects, because the tracked
        // conversation is now null and so differs from the model's selection.
        if (this.mode == 0 && this.selectedConversation != null) {
            this.selectedConversation.getMessageCursor().removeOnSelectionChangeListener(this.cursorListener);
        }
        this.selectedConversation = null;
        this.selectedIndex = -1;
    }
}
