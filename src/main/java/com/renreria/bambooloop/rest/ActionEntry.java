package com.renreria.bambooloop.rest;

import com.renreria.bambooloop.network.rest.RequestErrorHandler;
import com.renreria.bambooloop.network.rest.ResultListener;

public final class ActionEntry {
    /**
     * errorHandler is not set by the constructor and stays null until assigned.
     */
    public Object argument;

    public ResultListener listener;

    public RequestErrorHandler errorHandler;

    public int flags;

    ActionEntry(final ResultListener listener, final Object args, final int flags) {
        this.listener = listener;
        this.argument = args;
        this.flags = flags;
    }

}
