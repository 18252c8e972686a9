package com.renreria.bambooloop.storage.cache;

import android.graphics.Bitmap;

import com.renreria.bambooloop.data.Message;

/**
 * Keyed by Message. ThumbPreloader reads size once to derive its preload limits.
 */
public interface ThumbCache {
    void clear();

    boolean contains(Message message);

    boolean isLoading(Message message);

    void put(Message message, Bitmap bitmap);

    void remove(Message message);

    /**
     * Starts loading the message's thumbnail unless it is cached or loading already.
     */
    void load(Message message);

    int size();
}
