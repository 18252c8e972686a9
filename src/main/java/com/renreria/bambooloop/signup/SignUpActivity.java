/*
 * Runs the sign-up, sign-in, password-reset and Facebook sign-up screens, with FragmentNavigator
 * switching the form fragments. Each button handler reads the current form, sets the status to
 * STARTED and calls AccountManager2 with a SuccessCallback and ErrorCallback pair; these hop to
 * the UI thread and land in onAccountSuccess or onAccountFailure. A successful sign-up or sign-in
 * creates the account, resets stored data, starts any profile photo download and replaces the task
 * with MainActivity. The actionState field holds the latest status, which is pushed to the current
 * fragment and blocks the back button while a request runs. REST, account and Facebook errors all
 * end in handleError, which logs and may show a dialog.
 */
package com.renreria.bambooloop.signup;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.renreria.bambooloop.FullscreenActivity;
import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.callbacks.SignupListener;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.imageloading.DataStore;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.rest.RequestErrorHandler;
import com.renreria.bambooloop.rest.RestClient;
import com.renreria.bambooloop.rest.RestRequest;
import com.renreria.bambooloop.signup.auth.AccountAction;
import com.renreria.bambooloop.signup.auth.AccountActionException;
import com.renreria.bambooloop.signup.auth.AccountManager2;
import com.renreria.bambooloop.signup.dispatch.SignupDispatcher;
import com.renreria.bambooloop.signup.dispatch.SignupStatus;
import com.renreria.bambooloop.signup.forms.BaseSignUpFragment;
import com.renreria.bambooloop.signup.forms.FragmentNavigator;
import com.renreria.bambooloop.signup.forms.ForgottenPasswordFragment;
import com.renreria.bambooloop.signup.forms.SignInFragment;
import com.renreria.bambooloop.signup.forms.SignUpWithEmailFragment;
import com.renreria.bambooloop.signup.forms.UpdatePasswordFragment;
import com.renreria.bambooloop.util.AsyncFileDownloader;
import com.renreria.bambooloop.util.FacebookErrorType;
import com.renreria.bambooloop.util.FacebookHelper;
import com.renreria.bambooloop.util.FileUtils;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sign up activity provides an interface for user to sign up and login
 * sign-up activity can work in two modes - by using Facebook or by using email sign-up and sign-in.
 */
public class SignUpActivity extends FullscreenActivity implements Session.StatusCallback, LoginButton.OnErrorListener {

    /**
     * Also used by ErrorCallback, so its logs appear under the same tag.
     */
    static final String TAG = SignUpActivity.class.getSimpleName();

    AccountManager2 accountClient;
    private FragmentNavigator screenManager;
    private AuthMode authMode;

    /**
     * Created once in onCreate and handed to every FragmentNavigator call, so all screens share
     * this one Bundle.
     */
    private Bundle stateBundle;

    /**
     * Last status given to updateStatus; it stays null until the first action, so back navigation
     * works until then.
     */
    private SignupStatus actionState;

    private SignupDispatcher restListener;
    UserPreferences preferences;

    /**
     * Shows the entry screen, with the shared bundle, once the splash overlay is hidden.
     */
    @Override
    protected final void onOverlayHidden() {
        screenManager.showEntry(true, stateBundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash overlay goes up before the layout is set and is dismissed at the end of
        // onCreate.
        showOverlay(R.drawable.splash_screen);

        stateBundle = new Bundle();

        preferences = UserPreferences.getInstance(this);
        accountClient = new AccountManager2(this);

        screenManager = new FragmentNavigator(this);
        setContentView(R.layout.sign_up_activity);

        final String errorDetails = getResources().getString(R.string.sign_up_with_email_error_operation_failed);
        // Both strings come from the same resource. The two status handlers use this one, and the
        // RestClientException handler uses errorDetails.
        final String loginErrorDetails = getString(R.string.sign_up_with_email_error_operation_failed);

        // Every branch returns true. Only the RestClientException branch moves the status to FINISHED_FAILURE.
        RequestErrorHandler errorHandler = new RequestErrorHandler() {
            // The log line gets the status text, or nothing if it is null; that same status text
            // becomes the logged message, while the dialog shows the generic failure string.
            @Override
            public boolean handleError(HttpServerErrorException error, RestRequest<?> request) {
                Log.e("rest", error.toString() + " " + (error.getStatusText() == null ? "" : error.getStatusText()));
                SignUpActivity.this.handleError(loginErrorDetails, error.getStatusText(), error);
                return true;
            }

            @Override
            public boolean handleError(HttpClientErrorException error, RestRequest<?> request) {
                Log.e("rest", error.toString() + " " + (error.getStatusText() == null ? "" : error.getStatusText()));
                SignUpActivity.this.handleError(loginErrorDetails, error.getStatusText(), error);
                return true;
            }

            @Override
            public boolean handleError(RestClientException error, RestRequest<?> request) {
                try {
                    // Rethrowing splits the ResourceAccessException subtype from other errors. Both paths show the
                    // same message, and finally always sets FINISHED_FAILURE.
                    throw error;
                } catch (ResourceAccessException ne) {
                    SignUpActivity.this.handleError(errorDetails, errorDetails, ne);
                    // The return happens only after finally has run, so this path also records
                    // FINISHED_FAILURE.
                    return true;
                } catch (RestClientException e) {
                    SignUpActivity.this.handleError(errorDetails, errorDetails, e);
                } finally {
                    updateStatus(SignupStatus.FINISHED_FAILURE);
                }
                return true;
            }
        };

        // The handler is wrapped in a SignupDispatcher and installed on the app-wide REST executor
        // service, so REST failures reach this activity's dialogs.
        restListener = new SignupDispatcher(errorHandler);
        ((RestClient) getSystemService("loop_rest_executor")).setErrorHandler(restListener);

        dismissOverlay();
    }

    /**
     * Looked up from the application context on each call rather than kept in a field.
     */
    final FacebookHelper getFacebookHelper() {
        return (FacebookHelper) getApplicationContext().getSystemService("facebookHelper");
    }

    /**
     * Records the status, then forwards it to the current fragment only if that fragment
     * implements SignupListener. Other fragments never hear of it. Both switch branches do the
     * same thing.
     */
    private void updateStatus(SignupStatus status) {
        actionState = status;
        BaseSignUpFragment currentFragment = screenManager.getCurrentFragment();
        switch (status) {
            case STARTED:
                if (currentFragment instanceof SignupListener) {
                    ((SignupListener) currentFragment).onResult(status);
                }
                break;

            default:
                if (currentFragment instanceof SignupListener) {
                    ((SignupListener)currentFragment).onResult(status);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }


    /**
     * Facebook login results come back through activity results, so they must reach the helper to
     * complete its flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getFacebookHelper().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While a request is in flight (STARTED), back presses are swallowed so the form cannot be
        // left mid-request. Any finished status, or none yet, lets them through.
        if (actionState != SignupStatus.STARTED) {
            super.onBackPressed();
        }
    }

    public void onSignUpClicked(View v) {
        // The current fragment must be the email sign-up form, or the cast throws. The request
        // goes out only if that form is visible and the chosen mode is EMAIL.
        SignUpWithEmailFragment currentFragment = (SignUpWithEmailFragment) screenManager.getCurrentFragment();
        if (currentFragment.isVisible() && authMode == AuthMode.EMAIL) {
            String email = currentFragment.getEmail();
            String name = currentFragment.getName();
            String password = currentFragment.getPassword();

            updateStatus(SignupStatus.STARTED);

            accountClient.signUp(email, password, name,
                    new SuccessCallback(this, AccountAction.SIGN_UP),
                    new ErrorCallback(this, AccountAction.SIGN_UP));

        }
    }

    public void onSignInClicked(View v) {
        // The status changes before the cast below, so the current fragment must be the sign-in
        // form.
        updateStatus(SignupStatus.STARTED);

        SignInFragment currentFragment = (SignInFragment) screenManager.getCurrentFragment();

        accountClient.signIn(currentFragment.getEmail(), currentFragment.getPassword(),
                new SuccessCallback(this, AccountAction.SIGN_IN),
                new ErrorCallback(this, AccountAction.SIGN_IN));
    }

    /**
     * Runs on the UI thread via SuccessCallback. Sign-up and sign-in tag the MainActivity launch
     * with a one-time flag, and a completed password update logs the user in without one. The
     * reset-code check only moves to the update-password screen. FINISHED_SUCCESS is set after
     * every case, including that check.
     */
    public final void onAccountSuccess(AccountAction action, Bundle bundle) {
        Bundle attachedExtras = new Bundle();
        switch (action) {
            case SIGN_UP:
                attachedExtras.putBoolean("lp_just_regged", true);
                createAccount(bundle, attachedExtras);
                break;

            case SIGN_IN:
                attachedExtras.putBoolean("lp_just_signed_in", true);
                createAccount(bundle, attachedExtras);
                break;

            case UPDATE_PASSWORD_CHECK:
                // The email comes from the nested user-data bundle, not the top level, and is
                // prefilled on the next screen.
                String returnedEmail = bundle.getBundle("com.renreria.bambooloop.user.data").getString("com.renreria.bambooloop.ud.email");
                screenManager.showUpdatePassword(returnedEmail, stateBundle);
                break;

            case DO_UPDATE_PASSWORD:
                createAccount(bundle, attachedExtras);
                break;
        }
        updateStatus(SignupStatus.FINISHED_SUCCESS);
    }

    /**
     * Hands the result bundle to UserPreferences.createAccount. The callback it runs afterwards
     * resets local state, starts the optional photo download and opens MainActivity in a fresh
     * task. The photo file name is read from the nested user-data bundle, while the photo URL is
     * read from the top level.
     */
    private void createAccount(final Bundle bundle, final Bundle extras) {
        final Bundle userData = bundle.getBundle("com.renreria.bambooloop.user.data");
        AccountManagerCallback<Bundle> callback = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    // A failed account creation is only printed; the preference reset, data wipe
                    // and MainActivity launch below still run.
                    future.getResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Preferences go back to defaults for the new account, and the contacts-suggested
                // flag is cleared.
                preferences.setDefaultPreferences();
                preferences.setPreferencesFlag("com.renreria.bambooloop.useraction.contactssuggested", false);

                // The database may be older than the account (the launcher opens it at once):
                // cleared, it gets the fixed slots anew, with the user's id on My Stack.
                DataStore store = (DataStore) getSystemService("com.renreria.bambooloop.datapersistamceman");
                store.clearAllTables();
                store.createFixedSlots();

                // No photo URL, or an unparsable one, skips the download and login continues.
                URL url = getPhotoUrl(bundle);
                if (url != null) {
                    final FileUriResolver resolver = (FileUriResolver) getSystemService("loop_path_resolver");
                    final File profileFile = resolver.uriToFile(FileUriResolver.buildBlobUri("profile", null,
                            getString(R.string.profile_picture_fname)));

                    // The photo is first downloaded under its server-side name in the profile
                    // area. Once the download is done, the consumer receives that File and copies
                    // it to the fixed profile picture name.
                    final File downloadFile = resolver.uriToFile(FileUriResolver.buildBlobUri("profile",
                            null, userData.getString("com.renreria.bambooloop.ud.photo.name")));
                    Map<URL, File> downloads = new HashMap<URL, File>();
                    downloads.put(url, downloadFile);

                    Consumer onDownloaded = new Consumer() {
                        @Override
                        public final void call(Object arg) {
                            FileUtils.copyFileAsync((File) arg, profileFile, null);
                        }
                    };

                    AsyncFileDownloader downloader = new AsyncFileDownloader();
                    downloader.download(downloads, onDownloaded);
                }

                Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                // NEW_TASK with CLEAR_TASK removes every activity in the task and makes
                // MainActivity its root. TASK_ON_HOME makes back from that task return to the home
                // screen. The finish call then ends this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                startActivity(intent);
                finish();
            }
        };
        preferences.createAccount(bundle, callback);
    }

    /**
     * Returns null if the bundle has no photo URI or the string is not a valid URL; the malformed
     * case is logged.
     */
    private static URL getPhotoUrl(Bundle bundle) {
        URL url = null;
        String photoUrl = bundle.getString("com.renreria.bambooloop.acc.photo.uri");
        if (photoUrl != null) {
            try {
                url = new URL(photoUrl);
            } catch (MalformedURLException e) {
                Log.e(TAG, "Constructing photoURL failed because of a " + e.getMessage(), e);
            }
        }
        return url;
    }

    /**
     * If the cause is an IOException or ResourceAccessException, the network message is shown for any action. Otherwise
     * a 401 means a wrong password for SIGN_IN or a wrong code for DO_UPDATE_PASSWORD. Everything
     * else gets the generic message.
     */
    public final void onAccountFailure(AccountAction action, Exception e) {
        // Text for the log only; the dialog shows the localized message chosen below.
        String message = "Account action " + action + " failed!" + e.getMessage();

        String selectedMessage = getResources().getString(R.string.sign_up_with_email_error_operation_failed);
        String wrongPassword = getResources().getString(R.string.sign_up_with_email_error_invalid_password);
        String wrongCode = getResources().getString(R.string.sign_up_with_email_error_invalid_code);
        String networkError = getResources().getString(R.string.notifications_error_no_connection);

        // Example: SIGN_IN failing with an AccountActionException whose error code is 401 and
        // whose cause is not a network error shows the wrong-password text. A code of 500 keeps
        // the generic text. For UPDATE_PASSWORD_CHECK or SIGN_UP it stays generic unless the cause
        // is an IOException or ResourceAccessException.
        if (e instanceof AccountActionException) {
            AccountActionException accountException = (AccountActionException) e;
            if (!(accountException.getCause() instanceof IOException) && !(accountException.getCause() instanceof ResourceAccessException)) {
                switch (action) {
                    case SIGN_IN:
                        selectedMessage = isUnauthorized(accountException.getErrorCode()) ? wrongPassword : selectedMessage;
                        break;
                    case DO_UPDATE_PASSWORD:
                        selectedMessage = isUnauthorized(accountException.getErrorCode()) ? wrongCode : selectedMessage;
                        break;
                    default:
                        if (e instanceof IOException || e instanceof ResourceAccessException) {
                            selectedMessage = networkError;
                        }
                        break;
                }
            } else {
                selectedMessage = networkError;
            }
        } else {
            if (e instanceof IOException || e instanceof ResourceAccessException) {
                selectedMessage = networkError;
            }
        }

        // The status is set before the dialog, so the current fragment leaves its busy state
        // first.
        updateStatus(SignupStatus.FINISHED_FAILURE);
        showError(selectedMessage, message);
    }

    /**
     * Compares against HTTP 401, the code that means bad credentials for sign-in and a bad reset
     * code for a password update.
     */
    private static boolean isUnauthorized(int errorCode) {
        return errorCode == HttpStatus.UNAUTHORIZED.value();
    }

    public void onForgottenPassword(View view) {
        screenManager.showForgottenPassword(stateBundle);
    }

    public void onPasswordResetRequested(View view) {
        // This form is found by its fragment tag rather than through the navigator; the email
        // entered there is what is checked.
        ForgottenPasswordFragment fragment = (ForgottenPasswordFragment) getFragmentManager().findFragmentByTag(ForgottenPasswordFragment.TAG);
        String email = fragment.getEmail();
        SuccessCallback resultCallback = new SuccessCallback(this, AccountAction.UPDATE_PASSWORD_CHECK);
        ErrorCallback errorCallback = new ErrorCallback(this, AccountAction.UPDATE_PASSWORD_CHECK);

        updateStatus(SignupStatus.STARTED);

        accountClient.checkUpdatePassword(email, resultCallback, errorCallback);
    }

    /**
     * The current fragment must be the update-password form. Email, reset code and new password
     * are sent together as DO_UPDATE_PASSWORD.
     */
    public void onPasswordUpdate(View view) {
        UpdatePasswordFragment fragment = (UpdatePasswordFragment) screenManager.getCurrentFragment();
        String email = fragment.getEmail();
        String code = fragment.getCode();
        String password = fragment.getNewPassword();

        updateStatus(SignupStatus.STARTED);

        accountClient.updatePassword(email, code, password,
                new SuccessCallback(this, AccountAction.DO_UPDATE_PASSWORD),
                new ErrorCallback(this, AccountAction.DO_UPDATE_PASSWORD));
    }

    /**
     * Stores the chosen mode for onTermsAgreed. An unknown view id leaves the previous mode
     * unchanged, but the terms screen is still shown.
     */
    public void onSignUpModeSelected(View view) {
        switch (view.getId()) {
            case R.id.email_sign_up_button:
                authMode = AuthMode.EMAIL;
                break;

            case R.id.fb_sign_up_button:
                authMode = AuthMode.FACEBOOK;
                break;

            default:
                break;
        }

        screenManager.showTerms(stateBundle);
    }

    public void onScreenBackPressed(View view) {
        screenManager.goBack(stateBundle);
    }

    public void onPrivacyScreenRequested(View view) {
        screenManager.showPrivacyStatement(stateBundle);
    }

    public void onLoginScreenRequested(View view) {
        screenManager.showSignIn(stateBundle);
    }

    /**
     * authMode must have been set by onSignUpModeSelected first, because a switch on a null enum
     * throws NullPointerException.
     */
    public void onTermsAgreed(View view) {

        switch (authMode) {

            case EMAIL:
                screenManager.showSignUpWithEmail(stateBundle);
                break;

            case FACEBOOK:
                // Try to connect to Facebook
                Runnable positiveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        getFacebookHelper().runWhenLoggedIn(new Runnable() {
                            @Override
                            public void run() {
                                GraphUser u = getFacebookHelper().getUser();
                                Response response = getFacebookHelper().getLastResponse();

                                if (u != null) {
                                    String fullname = u.getName();
                                    String fbId = u.getId();
                                    String fbToken = getFacebookHelper().getAccessToken(SignUpActivity.this);
                                    String email = u.getUsername() != null ? u.getUsername() : fbId;
                                    email += "@facebook.com";

                                    // Both callbacks carry SIGN_UP, so success follows the sign-up
                                    // path and MainActivity gets the just-registered flag.
                                    accountClient.signUpWithFacebook(fbId, fbToken, email,
                                             new SuccessCallback(SignUpActivity.this, AccountAction.SIGN_UP),
                                             new ErrorCallback(SignUpActivity.this, AccountAction.SIGN_UP));
                                } else {
                                    // With no user fetched, the sign-up fails at once. The user
                                    // sees a dialog, and the request, the response and any Graph
                                    // error details are logged.
                                    updateStatus(SignupStatus.FINISHED_FAILURE);

                                    String message = getString(R.string.sign_up_with_facebook_login_failed);
                                    showError(message, "Error on facebook login!");

                                    StringBuilder sb = new StringBuilder();
                                    sb.append("REQUEST: ").append(response.getRequest().toString())
                                      .append("\n")
                                      .append("RESPONSE: ").append(response.toString());
                                    if (response.getError() != null) {
                                        String errorMessage = response.getError().getErrorMessage();
                                        FacebookRequestError.Category category = response.getError().getCategory();
                                        Exception exception = response.getError().getException();
                                        int errorCode = response.getError().getErrorCode();
                                        Log.e(TAG, "Facebook error of type " + category.name());
                                        Log.e(TAG, errorMessage);
                                        Log.e(TAG, "Caused by " + exception.getMessage(), exception);
                                        Log.e(TAG, "Error code " + errorCode);
                                    }
                                    Log.e(TAG, sb.toString());
                                }
                            }
                        });
                    }
                };
                // The activity is also passed in as the session status callback and error
                // listener; call and onError both route to handleFacebookError.
                updateStatus(SignupStatus.STARTED);
                getFacebookHelper().authAndGetUserInfo(this, positiveRunnable, this, this);
                break;
        }
    }

    /**
     * Shows a dialog and logs the console message, with no exception attached.
     */
    private void showError(String dialogMessageCode, String consoleMessage) {
        handleError(dialogMessageCode, consoleMessage, null);
    }

    /**
     * Callable from any thread: it logs the message and the current stack at warn level, and logs
     * any exception with its trace. The dialog is built on the UI thread, and only when
     * userMessage is non-null, so a null message just logs.
     */
    final void handleError(final String userMessage, String logMessage, Exception e) {
        Log.w(TAG, "Error handled: " + logMessage);
        for (StackTraceElement st : Thread.currentThread().getStackTrace()) {
            Log.w(TAG, st.toString());
        }
        Runnable createDialog = new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this, R.style.AlertDialog);
                builder.setMessage(userMessage)
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.alert_ok_label), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        };

        if (e != null) {
            Log.e(TAG, e.getMessage(), e);
        }
        if (userMessage != null) {
            runOnUiThread(createDialog);
        }
    }

    @Override
    public void onError(FacebookException error) {
        handleFacebookError(error);
    }

    /**
     * A null error is ignored and the status is left as is. Every other case records
     * FINISHED_FAILURE. Network errors get the no-connection text, and login failures get the
     * Facebook login message. A user cancelling or denying permissions is logged with no dialog.
     */
    private void handleFacebookError(Exception error) {
        if (error != null) {
            updateStatus(SignupStatus.FINISHED_FAILURE);
            switch (FacebookErrorType.fromException(error, null)) {
                case BAD_INTERNET_CONNECTION:
                    handleError(getString(R.string.notifications_error_no_connection),
                            "Lack of network connectivity caused " + error.getMessage(), error);
                    break;

                case AUTHORIZATION_FAILURE:
                case UNKNOWN:
                    handleError(getString(R.string.sign_up_with_facebook_login_failed), "Login failed due to " + error.getMessage(), error);
                    break;

                case USER_CANCELLED_OPERATION:
                case USER_DENIED_PERMISSIONS:
                    handleError(null, error.getMessage(), error);
                    break;
            }
        }
    }

    @Override
    public void call(Session session, SessionState sessionState, Exception e) {
        handleFacebookError(e);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        new Handler().removeCallbacks(null);
        super.onSaveInstanceState(outState);
    }
}
