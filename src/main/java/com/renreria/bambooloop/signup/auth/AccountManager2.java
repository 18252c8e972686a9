package com.renreria.bambooloop.signup.auth;

import android.content.Context;
import android.os.Bundle;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.data.gson.RegistrationData;
import com.renreria.bambooloop.rest.RequestErrorHandler;
import com.renreria.bambooloop.rest.RestClient;
import com.renreria.bambooloop.rest.RestRequest;
import com.renreria.bambooloop.network.rest.BaseRequest;
import com.renreria.bambooloop.network.rest.SilentLoginRequest;
import com.renreria.bambooloop.network.rest.UserAccountActionRequest;
import com.renreria.bambooloop.signup.dispatch.SignupDispatcher;

import lib.core.util.StreamUtils;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestClientException;

/**
 * Class to handle a account operation.
 */
public class AccountManager2 implements AccountOperation {
    // Log category
    private static final String TAG = AccountManager2.class.getSimpleName();
    // Member(s)
    private Context context;
    /**
     * Each public action sets this just before the request is built. AccountRestCallback resets it
     * to null once a result is delivered, which is why it is package-private.
     */
    AccountAction currentAction;


    /**
     * Default Constructor.
     *
     * @param context : The context.
     */
    public AccountManager2(Context context) {
        this.context = context;
    }

    /**
     * Starts a signup with email operation.
     *
     * @param email           The email
     * @param password        The password
     * @param displayUsername The display user name
     * @param onResult        The callback (result)
     * @param onError         The callback (error)
     */
    public final void signUp(String email, String password, String displayUsername, Consumer<Bundle> onResult, Consumer<Exception> onError) {
        // The email doubles as the username. Device info is added in performRequest.
        Bundle userData = buildRequestBundle(email, email, password, displayUsername, null, null, null);
        currentAction = AccountAction.SIGN_UP;
        performRequest(userData, onResult, onError);
    }

    /**
     * Starts a signup with facebook operation.
     *
     * @param facebookId    : The facebook id
     * @param facebookToken : The facebook token
     * @param displayUsername:   The user name
     * @param onResult      : The callback (result)
     * @param onError       : The callback (error)
     */
    public final void signUpWithFacebook(String facebookId, String facebookToken, String displayUsername, Consumer<Bundle> onResult,
                                   Consumer<Exception> onError) {
        // The display name goes under the username key. Email and password stay null.
        Bundle userData = buildRequestBundle(displayUsername, null, null, null, facebookId, facebookToken, null);
        currentAction = AccountAction.SIGN_UP;
        performRequest(userData, onResult, onError);
    }

    /**
     * Starts the login with email action.
     *
     * @param email    The email
     * @param password The password
     * @param onResult The callback (result)
     * @param onError  The callback (error)
     */
    public final void signIn(String email, String password, Consumer<Bundle> onResult, Consumer<Exception> onError) {
        Bundle userData = buildRequestBundle(email, email, password, null, null, null, null);
        // Same steps as performRequest, done inline.
        addDeviceInfo(userData);
        currentAction = AccountAction.SIGN_IN;
        executeRequest(userData, onResult, onError, false);
    }

    /**
     * Start a silent login.
     *
     * @param onResult The callback (result)
     * @param onError  The callback (error)
     */
    public final void signInSilently(Consumer<Bundle> onResult, Consumer<Exception> onError) {
        UserPreferences preferences = UserPreferences.getInstance(this.context);
        // Copy the stored email, hash and Facebook data into the request.
        Bundle userData = new Bundle();
        // These keys match those written by buildRequestBundle. A silent login therefore sends the
        // stored hash rather than a password, with no device info and no locale.
        String[] keys = {
                "com.renreria.bambooloop.ud.email",
                "com.renreria.bambooloop.ud.hash",
                "com.renreria.bambooloop.ud.fb.id",
                "com.renreria.bambooloop.ud.fb.token"};
        for (String key : keys) {
            userData.putString(key, preferences.getUserData(key));
        }

        currentAction = AccountAction.SILENT_SIGN_IN;
        // true selects SilentLoginRequest in executeRequest.
        executeRequest(userData, onResult, onError, true);
    }

    /**
     * Starts the check before a password update.
     *
     * @param email    The email
     * @param onResult The callback (result)
     * @param onError  The callback (error)
     */
    public final void checkUpdatePassword(String email, Consumer<Bundle> onResult,
                                          Consumer<Exception> onError) {
        // Only the email is sent, and no device info is added for password actions.
        Bundle userData = buildRequestBundle(email, email, null, null, null, null, null);
        currentAction = AccountAction.UPDATE_PASSWORD_CHECK;
        executeRequest(userData, onResult, onError, false);
    }

    /**
     * Starts the password update.
     *
     * @param email             The email
     * @param resetPasswordCode The reset password code
     * @param newPassword       The new password
     * @param onResult          The callback (result)
     * @param onError           The callback (error)
     */
    public final void updatePassword(String email, String resetPasswordCode, String newPassword,
                                     Consumer<Bundle> onResult, Consumer<Exception> onError) {
        // The new password is hashed into the same key a sign-in uses. The reset code travels
        // under its own key.
        Bundle userData = buildRequestBundle(email, email, newPassword, null, null, null, resetPasswordCode);
        currentAction = AccountAction.DO_UPDATE_PASSWORD;
        executeRequest(userData, onResult, onError, false);
    }

    private Bundle buildRequestBundle(String username, String email, String password,
                                      String displayName, String facebookId, String facebookToken, String resetPassCode) {
        Bundle userData = new Bundle();
        userData.putString("com.renreria.bambooloop.ud.username", username);
        userData.putString("com.renreria.bambooloop.ud.email", email);
        userData.putString("com.renreria.bambooloop.ud.display.name", displayName);
        // Only the result of StreamUtils.hash(password) is stored. Keys are put even when their
        // value is null.
        userData.putString("com.renreria.bambooloop.ud.hash", StreamUtils.hash(password));
        userData.putString("com.renreria.bambooloop.ud.fb.id", facebookId);
        userData.putString("com.renreria.bambooloop.ud.fb.token", facebookToken);
        // The locale value comes from a string resource, so it follows the resource configuration
        // of the context.
        userData.putString("com.renreria.bambooloop.ud.locale", this.context.getResources().getString(R.string.rest_language_mapping));
        userData.putString("com.renreria.bambooloop.ud.reset.pass.code", resetPassCode);
        return userData;
    }

    private void performRequest(Bundle userData, Consumer<Bundle> onResult, Consumer<Exception> onError) {
        // Add device information to the request data.
        addDeviceInfo(userData);
        executeRequest(userData, onResult, onError, false);
    }

    /**
     * Mutates the given bundle. It is used for sign-up and email sign-in, not for silent sign-in
     * or password actions.
     */
    private static void addDeviceInfo(Bundle userData) {
        userData.putString("com.renreria.bambooloop.ud.os", "Android");
        userData.putInt("com.renreria.bambooloop.ud.notification.flags", 0x0f);
    }

    /**
     * Performs the current {@link AccountAction} by creating a {@link SilentLoginRequest} or a
     * {@link UserAccountActionRequest}.
     *
     * @param userData       The data of the user {@link Bundle}.
     * @param onResult       The callback to use in case of success.
     * @param onError        The callback to use in case of failure.
     * @param isSilentSignIn True to send a silent login request.
     */
    private void executeRequest(Bundle userData, Consumer<Bundle> onResult, Consumer<Exception> onError, boolean isSilentSignIn) {
        BaseRequest<RegistrationData> request;
        if(isSilentSignIn){
            request = new SilentLoginRequest(context, userData);
        }else {
            request = new UserAccountActionRequest(context, userData);
        }
        int requestId = request.getActionId();

        // Captured now, so the request and download handlers report the action this request was
        // started for, even if currentAction changes before the error arrives.
        final AccountAction action = this.currentAction;
        // The request id links the error listener below to this callback, so removeErrorListener
        // can unregister it.
        final AccountRestCallback callback = new AccountRestCallback(this, onResult, onError, requestId);

        request.setListener(callback);
        // The context must serve a RestClient under this custom service name; otherwise the cast
        // or the next call fails.
        RestClient restExecutor = (RestClient) context.getSystemService("loop_rest_executor");

        RequestErrorHandler handler = restExecutor.getErrorHandler();
        // Errors are routed to the callback only when the client's error handler is a
        // SignupDispatcher. Otherwise this request gets no per-request error listener.
        if (handler instanceof SignupDispatcher) {
            SignupDispatcher dispatcher = (SignupDispatcher) handler;
            RequestErrorHandler handlerListener = new RequestErrorHandler() {
                @Override
                public boolean handleError(final HttpClientErrorException exception, final RestRequest<?> request) {
                    // Wraps the failure so onError receives an AccountActionException carrying the
                    // action and an error code.
                    final AccountActionException accountActionException = new AccountActionException(exception, action, exception.getStatusCode().value());
                    callback.onResult(accountActionException, false);
                    return true;
                }

                @Override
                public boolean handleError(final RestClientException exception, final RestRequest<?> request) {
                    // Failures without a server status carry no error code, so the code is -1.
                    AccountActionException accountActionException = new AccountActionException(exception, action, -1);
                    callback.onResult(accountActionException, false);
                    return true;
                }

                @Override
                public boolean handleError(final HttpServerErrorException exception, final RestRequest<?> request) {
                    AccountActionException accountActionException = new AccountActionException(exception, action, exception.getStatusCode().value());
                    callback.onResult(accountActionException, false);
                    return true;
                }
            };
            // Registered before the request is executed. AccountRestCallback removes it through
            // removeErrorListener after a result.
            dispatcher.addListener(handlerListener, requestId);
        }

        restExecutor.execute(request);
    }

    /**
     * Remove the error listener.
     *
     * @param requestId : The request id
     */
    protected final void removeErrorListener(int requestId) {
        // Removes only the listener registered under this id. The request itself is not stopped
        // here.
        RestClient restExecutor = (RestClient) context.getSystemService("loop_rest_executor");
        RequestErrorHandler handler = restExecutor.getErrorHandler();
        if (handler instanceof SignupDispatcher) {
            SignupDispatcher dispatcher = (SignupDispatcher) handler;
            dispatcher.removeListener(requestId);
        }
    }


}
