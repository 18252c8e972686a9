/*
 * Handles the server's reply to an account-deletion request, acting only while the host is still
 * alive and not busy. On success it hands a flag saying whether a Facebook id is stored to a
 * DeleteAccountResultCallback, which the account manager runs after removing the account. On
 * failure it dispatches finish message 102.
 */
package com.renreria.bambooloop.actioncallbacks;

import android.accounts.AccountManagerCallback;
import android.util.Log;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.network.rest.ResultListener;

import java.lang.ref.WeakReference;

public final class DeleteAccountActionCallback implements ResultListener {
	private WeakReference<LoopHost> contextRef;

	public DeleteAccountActionCallback(final LoopHost aContext) {
		super();

		this.contextRef = new WeakReference<LoopHost>(aContext);
	}

	@Override
	public final void onResult(final Object aResult, final boolean aOk) {
		final LoopHost ctx = this.contextRef.get();
		if (ctx != null && !ctx.isBusy()) {
			// The Facebook flag must be read here, before the result callback wipes the
			// preferences that hold the id.
			if (aOk) {
				// user has a facebook id?
				boolean hadFB = UserPreferences.getInstance(ctx.asContext()).getUserData("com.renreria.bambooloop.ud.fb.id") != null;
				// create account manager callback executed on result of account manager
				final AccountManagerCallback<Boolean> accountManagerCallback = new DeleteAccountResultCallback(ctx, hadFB);
				// account must be deleted before user prefs
				UserPreferences.getInstance(ctx.asContext()).deleteUserAccount(accountManagerCallback);
			} else {
				Log.w("DeleteAccountActionCallback", "onPerformed() FAILED - account not deleted");
				ctx.getDispatcher().dispatchMessage(TransitionController.createFinishMessage(ctx.asContext(), 102));
			}
		} else {
			Log.w("APPLIFECYCLE", "DeleteAccountActionCallback.onPerformed() - context is null!!!");
		}
	}
}
