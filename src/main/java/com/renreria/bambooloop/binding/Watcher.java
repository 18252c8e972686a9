package com.renreria.bambooloop.binding;

/**
 * Attaches to a source's notifications with watch and detaches from them with unwatch.
 */
public interface Watcher<T> {
    void watch(T source);
    void unwatch(T source);
}
