/*
 * Puts an exported image URI on the system clipboard; shareVia posts it to the UI thread for the
 * copy destination. The content resolver lets the clip look up the URI's MIME type, and the clip
 * is labelled Image.
 */
package com.renreria.bambooloop.export;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import com.renreria.bambooloop.LoopHost;

final class ClipboardCopyRunnable implements Runnable {

    private LoopHost host;
    private Uri uri;

    ClipboardCopyRunnable(ExportManager manager, LoopHost host, Uri uri) {
        this.host = host;
        this.uri = uri;
    }

    public final void run() {
        ClipData clip = ClipData.newUri(this.host.asContext().getContentResolver(), "Image", this.uri);
        ((ClipboardManager) this.host.asContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
    }
}
