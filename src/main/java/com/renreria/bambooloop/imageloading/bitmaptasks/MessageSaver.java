/*
 * Deletes the bitmap files a message refers to through the BitmapCache host: its vector writing,
 * its snapshot and its photo. Writing and photo files are skipped while DataStore reports that
 * another message still uses them. run reports one combined boolean to the optional callback and
 * then drops every reference, so each instance serves a single run.
 */
package com.renreria.bambooloop.imageloading.bitmaptasks;

import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.imageloading.BitmapCache;
import com.renreria.bambooloop.imageloading.DataStore;

public final class MessageSaver implements Runnable {

    private ResultCallback<Message, Boolean> callback;
    private BitmapCache host;
    private Message message;
    private DataStore store;

    public MessageSaver(BitmapCache host, DataStore store, Message message) {
        this.host = host;
        this.message = message;
        this.store = store;
    }

    public final void setCallback(ResultCallback<Message, Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Starts true and is ANDed with each delete, so any false or thrown delete makes the
        // reported result false; with nothing to delete it stays true.
        boolean result = true;

        // Each delete has its own try, so one exception doesn't skip the rest; an exception counts
        // as a failed delete.
        try {
            // Vector writing is kept while another message shares it; so is the photo.
            if (message.getVectorWritingUri() != null && !store.hasDuplicateHandwriting(message)) {
                result &= host.deleteBitmap(message.getVectorWritingUri());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        try {
            // The snapshot has no duplicate check, so it is deleted whenever its URI is set.
            if (message.getSnapshotUri() != null) {
                result &= host.deleteBitmap(message.getSnapshotUri());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        try {
            if (message.getImage() != null && message.getImage().getImageUri() != null && !store.hasDuplicateImage(message)) {
                result &= host.deleteBitmap(message.getImage().getImageUri());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        if (callback != null) {
            // The message itself is the token, passed back before the fields are cleared.
            callback.onResult(message, result);
        }

        // Released after reporting, so the message, host and store are not held past this run.
        callback = null;
        host = null;
        message = null;
        store = null;
    }

}
