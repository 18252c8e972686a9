package com.renreria.bambooloop.binding;

/**
 * Attaches to or detaches from a source's notifications; which method does which is up to each
 * implementation.
 */
public interface Watcher<T> {
    void watch(T source);
    void unwatch(T source);
}
