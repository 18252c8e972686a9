/*
 * Produces the same snapshot as EditableSnapshotTask, but sets the message's style on the painter
 * before the base createSnapshot runs.
 */
package com.renreria.bambooloop.imageloading.messagetasks;

import android.graphics.Bitmap;

import com.renreria.bambooloop.data.EditableMessage;

public class StyledSnapshotTask extends EditableSnapshotTask {

    @Override
    protected Object doInBackground(Object[] messages) {
        return createSnapshot((EditableMessage[]) messages);
    }

    @Override
    protected final Bitmap createSnapshot(EditableMessage... messages) {
        // Unlike the base, this reads messages[0] directly, so the array must be non-empty.
        EditableMessage message = messages[0];
        this.painter.setStyle(message.getStyleId());
        return super.createSnapshot(messages);
    }

}
