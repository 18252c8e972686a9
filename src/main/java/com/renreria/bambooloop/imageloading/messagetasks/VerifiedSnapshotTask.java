/*
 * Variant of SnapshotTask that renders at a set size in ARGB_8888 and writes the result to a given
 * file instead of the message's thumbnail URI. With verify set, it tries JPEG at the task's
 * quality first and falls back to PNG; without verify, it writes PNG only. The bitmap is returned
 * unless a file was set and every attempted write failed.
 */
package com.renreria.bambooloop.imageloading.messagetasks;

import android.graphics.Bitmap;

import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.writing.core.ImageFileSaver;

import java.io.File;

public class VerifiedSnapshotTask extends SnapshotTask {

    private File file;
    private boolean verify;
    private int width;
    private int height;

    public final void setVerify(boolean verify) {
        this.verify = verify;
    }

    public final void setFile(File file) {
        this.file = file;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected final Bitmap createSnapshot() {
        // Width and height come from setSize and are 0 if it was never called.
        return super.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected final Bitmap saveSnapshot(Bitmap bitmap, Message message) {
        // without a file the bitmap is returned as is; savePng only runs when saveJpeg was skipped or failed
        boolean failed = file != null
                && (!verify || !ImageFileSaver.saveJpeg(bitmap, file.getAbsolutePath(), getQuality()))
                && !ImageFileSaver.savePng(bitmap, file.getAbsolutePath());

        // Null tells the listeners the write failed; this class never changes the message's
        // snapshot URI.
        return failed ? null : bitmap;
    }

}
