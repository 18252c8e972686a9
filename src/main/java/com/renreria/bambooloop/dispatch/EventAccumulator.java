/*
 * Disposable contract that collects events of type T and can redispatch the last one.
 */
package com.renreria.bambooloop.dispatch;

import com.renreria.bambooloop.callbacks.Disposable;

public interface EventAccumulator<T> extends Disposable {

    void accumulate(T params);

    boolean hasAny();

    T getObservable();

    boolean redispatchLastEvent();

    void release();
}
