package com.renreria.bambooloop.callbacks;

/**
 * Allows to call a disposer function for custom cleanup purposes.
 *
 * <p>In general, this interface is useful to prevent memory leaks by
 * releasing references held between objects.</p>
 */
public interface Disposable {
    /**
     * The implementations shown null out their references here, so calling them after dispose
     * throws NullPointerException.
     */
    void dispose();
}
