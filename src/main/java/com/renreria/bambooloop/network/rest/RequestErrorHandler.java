package com.renreria.bambooloop.network.rest;

/**
 * Implementations return true when they have dealt with the error themselves.
 */
public interface RequestErrorHandler {
    boolean onError(b.a.c.i responseCode, int i, Object obj);
}
