package com.renreria.bambooloop.rest;

import com.renreria.bambooloop.network.rest.ResultListener;

/**
 * Is used to hook more then one http request to the same listener
 * 
 * returns result = true if all sub request where successful, otherwise false
 */

final class AggregateCallback implements ResultListener{
    private int callCount = 0;

    private int expectedCount;

    private ResultListener callback;

    private boolean success;

    public AggregateCallback(int expectedCount, ResultListener callback) {
        this.callback = callback;
        this.expectedCount = expectedCount;
        this.callCount = 0;
        this.success = true;
    }

    @Override
    public final void onResult(Object data, boolean s) {
        callCount += 1;
        success &= s;
        if (callCount == expectedCount) {
            callback.onResult(data, success);
        }
    }
}
