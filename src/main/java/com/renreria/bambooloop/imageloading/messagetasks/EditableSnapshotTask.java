/*
 * Renders the painter's current content into a bitmap for an editable message and stores the
 * result back on the message. The message's existing snapshot is reused as the target bitmap when
 * it has one. The painter is switched to the message's style before rendering.
 */
package com.renreria.bambooloop.imageloading.messagetasks;

import android.graphics.Bitmap;

import com.renreria.bambooloop.data.EditableMessage;
import com.renreria.bambooloop.data.Message;

import java.util.concurrent.Executor;

public class EditableSnapshotTask extends MessageTask {

    @Override
    protected final void executeOn(Executor executor, Message message) {
        executeOnExecutor(executor, new EditableMessage[]{(EditableMessage) message});
    }

    @Override
    protected Object doInBackground(Object[] messages) {
        return createSnapshot((EditableMessage[]) messages);
    }

    /**
     * Only the first message is used; any others in the array are ignored.
     */
    protected Bitmap createSnapshot(EditableMessage... messages) {
        EditableMessage message = null;
        Bitmap snapshot = null;

        if (messages != null && messages.length > 0) {
            message = messages[0];
        }

        if (message != null && message.getSnapshot() != null) {
            snapshot = message.getSnapshot();
        }

        this.painter.setStyle(message.getStyleId());
        // Receives null as the target when the message had no snapshot yet.
        snapshot = this.painter.getBitmapInto(snapshot);

        if (message != null) {
            message.setSnapshot(snapshot);
        }

        return snapshot;
    }

}
