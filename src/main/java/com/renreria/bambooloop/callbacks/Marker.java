package com.renreria.bambooloop.callbacks;

/**
 * Marker interface.
 */
public interface Marker {
}
