/*
 * Persists an editable message. It writes the painter's current drawing to the resolved
 * vector-writing URI and records the last stroke index. It then saves the photo if its file does
 * not exist yet and, optionally, saves the snapshot as a thumbnail. Bitmap writes go through a
 * BooleanImageSaver on the UI executor, so doInBackground blocks until each write finishes there;
 * any failed step throws a RuntimeException, and full success returns true.
 */
package com.renreria.bambooloop.imageloading.messagetasks;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renreria.bambooloop.callbacks.BitmapFilter;
import com.renreria.bambooloop.data.EditableMessage;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.imageloading.bitmaptasks.BooleanImageSaver;

import java.util.concurrent.Executor;

public final class DrawingSaveTask extends MessageTask {

    private BitmapFilter saver;

    /**
     * Quality values 1 to 100 take the quality path in BitmapSaveTask; any other value makes it
     * use the host's plain saveBitmap.
     */
    private int photoQuality = 100;
    private int thumbnailQuality = 100;
    private boolean saveThumbnail = true;

    @Override
    protected final void executeOn(Executor executor, Message message) {
        // The array must be typed EditableMessage[] because doInBackground casts the whole array
        // to that type.
        executeOnExecutor(executor, new EditableMessage[]{(EditableMessage) message});
    }

    @Override
    protected final Object doInBackground(Object[] messages) {
        EditableMessage message = ((EditableMessage[]) messages)[0];
        Uri inkUri = null;

        if (message.getVectorWritingUri() != null) {
            inkUri = this.uriResolver.resolveUri(message.getVectorWritingUri());
        }

        // With no vector-writing URI, or one the resolver maps to null, there is nowhere to write
        // the drawing.
        if (inkUri == null) {
            throw new RuntimeException("Nowhere to save drawing");
        }

        painter.saveDrawing(inkUri.toString());
        // Stored on the message right after the save, so it reflects the painter state that was
        // just written.
        message.setLastHandwritingStrokeIndx(painter.getLastStrokeIndex());
        boolean result = true;

        // The photo is written only when it has no file yet; an existing file is not overwritten.
        if (message.getEditableImage() != null &&
                !uriResolver.uriToFile(message.getEditableImage().getImageUri()).exists() &&
                !saver.accept(message.getEditableImage().getImageUri(), message.getEditableImage().getPhotoBitmap(), photoQuality)) {
            throw new RuntimeException("Save photo failed");
        }

        if (saveThumbnail) {
            Uri snapshotUri = message.getSnapshotUri();
            Bitmap snapshot = message.getSnapshot();
            // The snapshot URI and bitmap are saved as they stand, and the bitmap is set back on
            // the message only after the save succeeds.
            result = saver.accept(snapshotUri, snapshot, thumbnailQuality);

            if (!result) {
                throw new RuntimeException("unable to save thumbnail");
            } else if (message instanceof EditableMessage) {
                message.setSnapshot(snapshot);
            }
        }

        return result;
    }

    @Override
    protected final void onPreExecute() {
        // onPreExecute runs on the UI thread before doInBackground, so saver exists when the
        // background work starts; the UI executor and bitmap cache must be set before start.
        saver = new BooleanImageSaver(getUiExecutor(), this.bitmapCache);
        super.onPreExecute();
    }

    public final void setPhotoQuality(int photoQuality) {
        this.photoQuality = photoQuality;
    }

    public final void setThumbnailQuality(int thumbnailQuality) {
        this.thumbnailQuality = thumbnailQuality;
    }

    public final void setSaveThumbnail(boolean saveThumbnail) {
        this.saveThumbnail = saveThumbnail;
    }

}
