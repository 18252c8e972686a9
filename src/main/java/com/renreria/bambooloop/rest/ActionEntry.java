package com.renreria.bambooloop.rest;

import com.renreria.bambooloop.network.rest.RequestErrorHandler;
import com.renreria.bambooloop.network.rest.ResultListener;

public final class ActionEntry {
    /**
     * callback is not set by the constructor and stays null until assigned.
     */
    public Object argument;

    public ResultListener action;

    public RequestErrorHandler callback;

    public int requestId;

    ActionEntry(final ResultListener action, final Object args, final int requestId) {
        this.action = action;
        this.argument = args;
        this.requestId = requestId;
    }

}
