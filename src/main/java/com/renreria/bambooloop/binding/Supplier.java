/*
 * Produces a value on demand and takes no arguments.
 */
package com.renreria.bambooloop.binding;

public interface Supplier<T> {
    T call();
}
