/*
 * Callback that takes one value and returns nothing.
 */
package com.renreria.bambooloop.binding;

public interface Consumer<T> {
    void call(T t);
}
