/*
 * Rebuilds a message in the painter from its ink data and cached photo, then renders a snapshot
 * with the message's style and saves it as the message's thumbnail. Saving runs on the UI executor
 * through a BooleanImageSaver built in onPreExecute and blocks until it finishes. On success the
 * URI is stored on the message and the bitmap is returned; otherwise the task returns null.
 * Subclasses change how the bitmap is created and saved through createSnapshot and saveSnapshot.
 */
package com.renreria.bambooloop.imageloading.messagetasks;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renreria.bambooloop.callbacks.BitmapFilter;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.imageloading.bitmaptasks.BooleanImageSaver;

import java.util.concurrent.Executor;

public class SnapshotTask extends MessageTask {

    private BitmapFilter saver;

    /**
     * Defaults to 0, which is outside 1 to 100, so BitmapSaveTask then saves with the host's plain
     * saveBitmap.
     */
    private int quality;

    @Override
    protected Object doInBackground(Object[] messages) {

        Message message = ((Message[]) messages)[0];
        Uri inkDataUri = null;

        if (message.getVectorWritingUri() != null) {
            inkDataUri = this.uriResolver.resolveUri(message.getVectorWritingUri());
        }

        Bitmap photoBitmap = null;

        if (message.getImage() != null && message.getImage().getImageUri() != null) {
            // The photo comes only from a cache lookup, and the result is passed on as is; nothing
            // is decoded through BitmapLoader here.
            photoBitmap = this.bitmapCache.getBitmap(message.getImage().getImageUri());
        }

        // A null ink path is passed when the message has no writing or the resolver returns null.
        this.painter.loadDrawingWithPhoto(inkDataUri != null ? inkDataUri.toString() : null, photoBitmap, null, null);
        this.painter.setStyle(message.getStyleId());

        Bitmap snapshot = createSnapshot();
        return saveSnapshot(snapshot, message);
    }

    @Override
    protected void onPreExecute() {
        saver = new BooleanImageSaver(getUiExecutor(), this.bitmapCache);
        super.onPreExecute();
    }

    protected Bitmap createSnapshot() {
        // Passes width and height of 0 with the painter's own bitmap config.
        return createBitmap(0, 0, painter.getBitmapConfig());
    }

    protected final Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return this.painter.getBitmapWithConfig(width, height, config);
    }

    protected Bitmap saveSnapshot(Bitmap bitmap, Message message) {
        if (bitmap != null) {
            Uri uri = message.getSnapshotUri();

            // A message without a snapshot URI gets one from the resolver, and the URI is stored
            // on the message only after the save succeeds.
            if (uri == null) {
                uri = this.uriResolver.thumbnailUri(message);
            }

            // Only quality values 1 to 100 take the quality path.
            if (saver.accept(uri, bitmap, quality)) {
                message.setSnapshotUri(uri);
            } else {
                // A failed save makes the task return null, so listeners can tell failure from
                // success.
                bitmap = null;
            }

        }

        return bitmap;
    }

    public final int getQuality() {
        return quality;
    }

    public final void setQuality(int quality) {
        this.quality = quality;
    }

    @Override
    protected final void executeOn(Executor executor, Message message) {
        executeOnExecutor(executor, new Message[]{message});
    }

}
