package com.renreria.bambooloop.callbacks;

/**
 * Interface for decorators.
 *
 * <p>Implementations return the object they decorate.</p>
 */
public interface Decorator<T> {
    T getDecorated();
}
