package com.renreria.bambooloop.imageloading.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.dispatch.MessageFlagListener;
import com.renreria.bambooloop.imageloading.BitmapCache;
import com.renreria.bambooloop.storage.cache.ThumbCache;
import com.renreria.bambooloop.views.adapter.AbstractMessageThumbProvider;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Both halves of the thumbnail pair: it keeps the latest message thumbnails in memory, keyed by
 * their snapshot Uri, and decodes missing ones from their snapshot files on the given executor.
 * When a thumbnail arrives, or a cached message's flags change, the update callbacks are told on
 * the main thread.
 */
public final class ThumbCacheProvider extends AbstractMessageThumbProvider implements ThumbCache, MessageFlagListener {

    /** How many thumbnails are kept; the least recently used goes first. */
    private static final int CAPACITY = 20;

    private Context context;
    private Executor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<Uri, Bitmap> thumbs = new LruCache<Uri, Bitmap>(CAPACITY);
    private final Set<Uri> loading = new HashSet<Uri>();
    private Bitmap defaultBackground;

    public ThumbCacheProvider(Context context, Executor primaryExecutor) {
        this.context = context;
        this.executor = primaryExecutor;
    }

    @Override
    public boolean contains(Message message) {
        Uri uri = message.getSnapshotUri();
        return uri != null && thumbs.get(uri) != null;
    }

    @Override
    public boolean isLoading(Message message) {
        Uri uri = message.getSnapshotUri();
        synchronized (loading) {
            return uri != null && loading.contains(uri);
        }
    }

    /** A message without a snapshot Uri has no key, so its bitmap is not kept. */
    @Override
    public void put(Message message, Bitmap bitmap) {
        final Uri uri = message.getSnapshotUri();
        if (uri != null && bitmap != null) {
            thumbs.put(uri, bitmap);
            postUpdate(uri);
        }
    }

    @Override
    public void remove(Message message) {
        Uri uri = message.getSnapshotUri();
        if (uri != null) {
            thumbs.remove(uri);
        }
    }

    /**
     * Decodes the message's snapshot file unless it is cached, already loading or the message has
     * no snapshot.
     */
    @Override
    public void load(Message message) {
        final Uri uri = message.getSnapshotUri();
        if (uri == null || executor == null || thumbs.get(uri) != null) {
            return;
        }
        synchronized (loading) {
            if (!loading.add(uri)) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                BitmapCache bitmaps = getBitmapCache();
                if (bitmaps != null) {
                    bitmap = bitmaps.getBitmap(uri);
                }
                synchronized (loading) {
                    loading.remove(uri);
                }
                if (bitmap != null) {
                    thumbs.put(uri, bitmap);
                    postUpdate(uri);
                }
            }
        });
    }

    @Override
    public void clear() {
        thumbs.evictAll();
    }

    /** The number of thumbnails kept, not the number cached now. */
    @Override
    public int size() {
        return CAPACITY;
    }

    @Override
    protected Bitmap getActualMessageThumb(Message message) {
        Bitmap bitmap = thumbs.get(message.getSnapshotUri());
        if (bitmap != null && bitmap.isRecycled()) {
            // Recycled since it was cached (a snapshot is, once saved and released by everyone):
            // read again from its file.
            thumbs.remove(message.getSnapshotUri());
            bitmap = null;
        }
        if (bitmap == null) {
            load(message);
            bitmap = getDefaultMessageBackground();
        }
        return bitmap;
    }

    @Override
    protected Bitmap getDefaultMessageBackground(Message message) {
        return getDefaultMessageBackground();
    }

    @Override
    public Bitmap getDefaultMessageBackground() {
        if (defaultBackground == null && context != null) {
            defaultBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.stl_default_photo);
        }
        return defaultBackground;
    }

    @Override
    public void onMessageFlagChanged(Message message, int flagMask) {
        if (contains(message)) {
            postUpdate(message.getSnapshotUri());
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        thumbs.evictAll();
        executor = null;
        context = null;
        defaultBackground = null;
    }

    private BitmapCache getBitmapCache() {
        Context ctx = context;
        return ctx == null ? null : (BitmapCache) ctx.getApplicationContext().getSystemService("loop_image_loader");
    }

    private void postUpdate(final Uri uri) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                thumbUpdated(uri);
            }
        });
    }
}
