/*
 * Callback that takes two values and returns nothing.
 */
package com.renreria.bambooloop.binding;

public interface BiConsumer<P1, P2> {
    void call(P1 a, P2 b);
}
