/*
 * Finishes account deletion once the account manager reports its outcome. When removal succeeded
 * and the host is alive and not busy, it does several things in turn. It logs out of Facebook if
 * the flag says so, wipes preferences, stored tables, notifications and every resolved directory,
 * and unregisters from GCM. It then restarts at SignUpActivity in a fresh task. A failed removal,
 * including an exception from the future, dispatches finish message 102 instead.
 */
package com.renreria.bambooloop.actioncallbacks;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.renreria.bambooloop.GcmRegistrar;
import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.imageloading.DataStore;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.notifications.NotificationStore;
import com.renreria.bambooloop.signup.SignUpActivity;
import com.renreria.bambooloop.util.FacebookHelper;
import com.renreria.bambooloop.util.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

final class DeleteAccountResultCallback implements AccountManagerCallback<Boolean> {
	private WeakReference<LoopHost> contextRef;
    /**
     * Captured before deletion, because run() wipes the preferences that held the Facebook id.
     */
    private boolean withFacebook;
	
	public DeleteAccountResultCallback(final LoopHost aContext, final boolean aWithFacebook) {
		super();
		
		this.contextRef = new WeakReference<LoopHost>(aContext);
        this.withFacebook = aWithFacebook;
	}

	@Override
	public final void run(final AccountManagerFuture<Boolean> aFuture) {
		Boolean result = Boolean.FALSE;
		
		try {
			 // getResult throws if removal failed or was cancelled; result then stays FALSE and
			 // the failure branch runs.
			 result = aFuture.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		final LoopHost ctx = this.contextRef.get();
		if (ctx != null && !ctx.isBusy()) {
			if (Boolean.TRUE.equals(result)) {
				final UserPreferences userPrefs = UserPreferences.getInstance(ctx.asContext());

                // user logged in with facebook?
                if (this.withFacebook){
                    // Log the user out of Facebook
                    final FacebookHelper helper = (FacebookHelper) ctx.asContext().getSystemService("facebookHelper");
                    helper.logout(ctx.asContext());
                }

				userPrefs.deleteUserPreferences();
				((DataStore) ctx.asContext().getSystemService("com.renreria.bambooloop.datapersistamceman")).clearAllTables();
				// init runs first so that getInstance below is only called after the store has
				// been given the application context.
				NotificationStore.init(ctx.asContext().getApplicationContext());
				NotificationStore.getInstance().clearAll();
				// delete files
				FileUriResolver fr = ((FileUriResolver) ctx.asContext().getSystemService("loop_path_resolver"));
				for(File folder : fr.allDirectories()){
                    FileUtils.deleteFiles(folder);
                }
				
				//GCM
				GcmRegistrar.unregisterFromGcm(ctx.asContext().getApplicationContext());
				
				//show login
				Intent intent = new Intent(ctx.asContext().getApplicationContext(), SignUpActivity.class);
				// NEW_TASK with CLEAR_TASK drops the existing back stack, so Back from sign-up
				// cannot return to screens of the deleted account.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ctx.asContext().startActivity(intent);
				// Only an Activity host can be finished; other hosts are left as they are.
				if(ctx.asContext() instanceof Activity){
					((Activity)ctx.asContext()).finish();
				}
				
			} else {
				ctx.getDispatcher().dispatchMessage(TransitionController.createFinishMessage(ctx.asContext(), 102));
			}
		} else {
			Log.w("APPLIFECYCLE", "DeleteAccount.AccountManagerCallback - context is null!!!");
		}
	}
}
