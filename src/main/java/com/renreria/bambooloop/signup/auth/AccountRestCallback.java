package com.renreria.bambooloop.signup.auth;

import android.os.Bundle;
import android.util.Log;

import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.network.rest.ResultListener;

import java.lang.ref.WeakReference;

/**
 * Callback which provides the methods to check the result of a REST request.
 */
final class AccountRestCallback implements ResultListener {
    private Consumer<Bundle> successCallback;
    private Consumer<Exception> errorCallback;
    /**
     * Weak, so a pending request does not keep the manager alive.
     */
    private WeakReference<AccountManager2> helper;
    private int requestId;

    /**
     * Default constructor.
     *
     * @param helper    The manager that started the request
     * @param onResult  The callback (result)
     * @param onError   The callback (error)
     * @param requestId The id of the request
     */
    public AccountRestCallback(AccountManager2 helper, Consumer<Bundle> onResult,
                               Consumer<Exception> onError, int requestId) {
        this.helper = new WeakReference<AccountManager2>(helper);
        this.successCallback = onResult;
        this.errorCallback = onError;
        this.requestId = requestId;
    }

    /*
     * @see com.renreria.bambooloop.network.rest.ResultListener#onResult(java.lang.Object, boolean)
     */
    @Override
    public final void onResult(Object result, boolean isSuccess) {
        AccountManager2 manager = helper.get();
        // If the manager is gone, neither callback runs and the error listener stays registered.
        if (manager == null) {
            Log.w("APPLIFECYCLE", "AccountActionRestCallback.onPerformed() - helper is null");
        } else {
            if (isSuccess) {
                // result must be a Bundle on success and an Exception on failure, or the cast
                // throws ClassCastException.
                successCallback.call((Bundle) result);
            } else {
                errorCallback.call((Exception) result);
            }

            // Runs after the callbacks, so currentAction is null afterwards, even if a callback
            // started a new action.
            manager.currentAction = null;
            manager.removeErrorListener(requestId);
        }
    }
}
