/*
 * Base for thumbnail providers: a message with a snapshot URI is served by getActualMessageThumb,
 * and any other message by getDefaultMessageBackground. It also keeps a lazily created list of
 * update callbacks. Add, remove and dispose lock both the provider and the list, while
 * thumbUpdated locks only the list. After dispose the list is gone, so thumbUpdated returns false
 * until a new callback is added, which recreates the list.
 */
package com.renreria.bambooloop.views.adapter;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renreria.bambooloop.data.Message;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMessageThumbProvider implements MessageThumbProvider {
    private List<MessageThumbUpdateCallback> callbacks;

    @Override
    public Bitmap getMessageThumb(Message message, int width, float aspectRatio) {
        if (message == null || message.getSnapshotUri() == null) {
            return getDefaultMessageBackground(message);
        } else {
            return getActualMessageThumb(message);
        }
    }

    @Override
    public Bitmap getMessageThumb(Message message) {
        if (message.getSnapshotUri() != null) {
            return getActualMessageThumb(message);
        } else {
            return getDefaultMessageBackground(message);
        }
    }

    protected abstract Bitmap getDefaultMessageBackground(Message message);

    protected abstract Bitmap getActualMessageThumb(Message message);

    /**
     * Notifies every callback that claims the URI, not just the first one, and returns true if any
     * of them did.
     */
    public final boolean thumbUpdated(Uri snapshotUri) {
        boolean thumbPicked = false;
        // The field is read once, so the null check and the loop see the same list even if dispose
        // sets the field to null meanwhile.
        List<MessageThumbUpdateCallback> list = callbacks;
        if (list == null) {
            return thumbPicked;
        }
        synchronized (list) {
            for (MessageThumbUpdateCallback callback : list) {
                if (callback.careFor(snapshotUri)) {
                    callback.onThumbComplete(snapshotUri);
                    thumbPicked = true;
                }
            }
        }
        return thumbPicked;
    }

    @Override
    public synchronized void addThumbUpdateCallback(MessageThumbUpdateCallback callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<MessageThumbUpdateCallback>();
        }
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    @Override
    public synchronized void removeThumbUpdateCallback(MessageThumbUpdateCallback callback) {
        if (callbacks == null) {
            return;
        }
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    @Override
    public synchronized void dispose() {
        if (callbacks == null) {
            return;
        }
        synchronized (callbacks) {
            if (callbacks != null) {
                callbacks.clear();
                callbacks = null;
            }
        }
    }
}
