/*
 * Watcher that also stores and returns the source it watches.
 */
package com.renreria.bambooloop.binding;

public interface ViewBinding<T> extends Watcher<T> {
    void setSource(T src);
    T getSource();
}
