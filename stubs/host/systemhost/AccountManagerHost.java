/*
 * Stands in for Android's account manager service, which Robolectric's ShadowAccountManager does
 * not run: addAccount is handed, as the system hands it, to the authenticator service that the
 * app's manifest declares (action android.accounts.AccountAuthenticator), and its answer comes
 * back through the future and the callback. Everything else stays Robolectric's.
 */
package systemhost;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.TimeUnit;

@Implements(AccountManager.class)
public class AccountManagerHost extends ShadowAccountManager {

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
                                                      Bundle addAccountOptions, Activity activity,
                                                      AccountManagerCallback<Bundle> callback, Handler handler) {
        final Result future = new Result();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                throw new AuthenticatorException("no authenticator for " + accountType);
            }
            @SuppressWarnings("unchecked")
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            IBinder binder = Robolectric.buildService(serviceClass, intent).create().get().onBind(intent);
            // The system server names the calling app in the options it hands on.
            Bundle options = addAccountOptions != null ? new Bundle(addAccountOptions) : new Bundle();
            options.putInt(AccountManager.KEY_CALLER_UID, app.getApplicationInfo().uid);
            // The system server holds this permission when it calls an authenticator.
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
            IAccountAuthenticator.Stub.asInterface(binder).addAccount(new IAccountAuthenticatorResponse.Stub() {
                @Override
                public void onResult(Bundle value) {
                    // The bundle is stored as given, unlike Android's AccountManager, which starts
                    // the KEY_INTENT a result holds when an activity was passed, rather than
                    // returning it.
                    future.bundle = value;
                }

                @Override
                public void onRequestContinued() {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Every error code is turned into an AuthenticatorException in this stub,
                    // unlike Android's AccountManager, which maps a canceled request to
                    // OperationCanceledException and a network error to IOException.
                    future.error = new AuthenticatorException(errorMessage);
                }
            }, accountType, authTokenType, requiredFeatures, options);
        } catch (Exception e) {
            future.error = e instanceof AuthenticatorException ? (AuthenticatorException) e : new AuthenticatorException(e);
        }
        if (callback != null) {
            final AccountManagerCallback<Bundle> cb = callback;
            (handler != null ? handler : new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    cb.run(future);
                }
            });
        }
        return future;
    }

    private static final class Result implements AccountManagerFuture<Bundle> {
        Bundle bundle;
        AuthenticatorException error;

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public Bundle getResult() throws AuthenticatorException {
            if (error != null) {
                throw error;
            }
            return bundle;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws AuthenticatorException {
            return getResult();
        }
    }
}
