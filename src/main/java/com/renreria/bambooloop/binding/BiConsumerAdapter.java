/*
 * Adapts a one-argument Consumer to the BiConsumer interface by discarding the first argument.
 */
package com.renreria.bambooloop.binding;

import com.renreria.bambooloop.callbacks.Disposable;

public final class BiConsumerAdapter<P1, P2> implements BiConsumer<P1, P2>, Disposable {
    private Consumer<P2> consumer;

    public BiConsumerAdapter(Consumer<P2> consumer) {
        this.consumer = consumer;
    }

    @Override
    public final void call(P1 a, P2 b) {
        consumer.call(b);
    }

    @Override
    public final void dispose() {
        // Drops the reference, so call must not run after dispose.
        consumer = null;
    }
}
