package com.renreria.bambooloop.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.UserPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A helper class to service the common facebook needs of this app
 */
@SuppressWarnings("ALL")
public final class FacebookHelper {
    /**
     * Tag to be used in logging messages regarding facebook operations
     */
    public static final String TAG = "FacebookHelper";

    /**
     * Identifier of this helper class (to be used in calls to getSystemService())
     */
    public static final String FACEBOOK_HELPER_SERVICE = "facebookHelper";
    /**
     * Filled by ErrorLogger; the single %s receives the exception message.
     */
    static final String ERROR_LOG_MESSAGE_FORMAT = "Facebook operation resulted in error due to %s";
    /**
     * Single thread, so background jobs (auth checks, "me" requests, uploads) run one at a time in
     * submission order, off the handler thread.
     */
    private final Executor executor;
    /**
     * Requested by the login button and checked against "me/permissions" by AuthRunnable, which is
     * why it is package-private.
     */
    static List<String> readPermissions()
    {
        return Arrays.asList("email");
    }
    /**
     * Asked for before uploadPhoto and uploadBitmap build their requests.
     */
    private static List<String> publishPermissions()
    {
        return Arrays.asList("publish_actions");
    }

    private final Context context;
    /**
     * Set by MeCompletionCallback and cleared by ClearSessionRunnable. It only counts as a user
     * while the active session is open (see hasUser).
     */
    GraphUser currentUser;
    /**
     * Kept so SessionErrorCallback can classify session errors by the response's error code.
     */
    Response lastResponse;

    /**
     * Given to every session this helper opens or touches. It fans status changes out to
     * SessionLogger and the caller's callback.
     */
    private SessionCallbackDispatcher sessionCallbacks = new SessionCallbackDispatcher();

    private Runnable postAuthRunnable;
    /**
     * Created in the constructor, so it is bound to the Looper of the constructing thread.
     * Everything posted here runs on that thread, never on the executor.
     */
    Handler handler;

    /**
     * Initializes a new instance of FacebookHelper
     *
     * @param applicationContext The context used for storing the facebook access token
     */
    public FacebookHelper(final Context applicationContext)
    {

        new ErrorLogger();
        sessionCallbacks.addCallback(new SessionLogger());

        handler = new Handler();
        executor = Executors.newSingleThreadExecutor();
        context = applicationContext;
        Settings.setPlatformCompatibilityEnabled(true);
    }

    /**
     * Checks if the currently logged on user has a valid facebook session and if not logs in automatically.
     * Sets the current user if authorization is successful.
     */
    public final void authAndGetUserInfo(final Context context,
                                         final Runnable postAuthenticationRunnable,
                                         LoginButton.OnErrorListener onErrorListener,
                                         Session.StatusCallback statusCallback)
    {
        // Kept for onActivityResult, which runs it once the login activity returns.
        this.postAuthRunnable = postAuthenticationRunnable;


        // Cleared so callbacks from earlier calls do not pile up. SessionLogger is added again
        // because clearing also drops the one added in the constructor.
        sessionCallbacks.clearCallbacks();
        sessionCallbacks.addCallback(new SessionLogger());
        sessionCallbacks.addCallback(statusCallback);
        String message = "authAndGetUserInfo / postAuthRunnable=" + postAuthenticationRunnable
                + " errorListener=" + onErrorListener + " statusCallback=" + statusCallback;
        // This button is never shown. ClearSessionRunnable clicks it to start a login with the
        // read permissions set below.
        final LoginButton loginButton = new LoginButton(context);
        loginButton.setClickable(true);
        loginButton.setFocusable(true);
        loginButton.setFocusableInTouchMode(true);
        loginButton.setOnErrorListener(onErrorListener);
        loginButton.setReadPermissions(readPermissions());
        // The auth check makes a blocking Graph call, so it runs on the executor.
        Runnable r = new AuthRunnable(this, context, postAuthenticationRunnable, loginButton);
        runInBackground(r);


    }
    /**
     * Rebuilds a session from the token and permission list saved in UserPreferences. It returns
     * false when no token is stored or when the session is not open right after opening. It runs
     * on the caller's thread; AuthRunnable calls it on the executor.
     */
    final boolean restoreSession(final Context context)
    {
        AccessToken ast = null;
        UserPreferences prefs = UserPreferences.getInstance(context);
        String accessTokenString = prefs.getUserData("com.renreria.bambooloop.ud.fb.token");
        if (accessTokenString != null)
        {
            List<String> permissions = prefs.getPreferencesList("com.renreria.bambooloop.ud.fb.permissions");
            ast =  AccessToken.createFromExistingAccessToken(accessTokenString, null,null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, permissions);
        }
        boolean success = ast != null;

        if (success)
        {
            Session.openActiveSessionWithAccessToken(context, ast, sessionCallbacks);
            success = isSessionOpen();
        }
        return success;
    }
    private void runInBackground(Runnable r)
    {
        executor.execute(r);
    }
    /**
     * Must receive the login activity's result. It does nothing when there is no active session or
     * the session does not consume the result.
     */
    public final void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data)
    {
        String message = "onActivityResult / requestCode=" + requestCode + " resultCode=" + resultCode;
        final boolean resultReceived = Session.getActiveSession() != null &&
                Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
        if (resultReceived)
        {
            // Keeps later state changes of this session flowing to the dispatcher.
            Session.getActiveSession().addCallback(sessionCallbacks);
            // With no cached user, "me" is fetched first and postAuthRunnable runs from
            // MeCompletionCallback. With a cached user it runs right away.
            boolean retrievedNewUser = !hasUser();
            if (retrievedNewUser){
                if (Session.getActiveSession().isOpened()) {
                    runWhenLoggedIn(postAuthRunnable);
                    postAuthRunnable = null;
                }
            }
            else {
                if (postAuthRunnable != null){
                    // Runs synchronously on the caller's thread. It is cleared so a later activity
                    // result does not run it a second time.
                    postAuthRunnable.run();
                    postAuthRunnable = null;
                }
            }
        }
    }

    /**
     * Executes a runnable once the user has logged in. If a user has already logged in, the runnable
     * is launched immediately. Otherwise, a query for the ID of the user is issued first and any
     * available information for him is cached so that it is not re-requested
     *
     * @param runnable The runnable to execute
     */
    public final void runWhenLoggedIn(final Runnable runnable)
    {
        if (this.hasUser())
        {
            // Posted rather than run, so it executes on the handler thread after the current call
            // returns.
            handler.post(runnable);
        }
        else
        {
            // The "me" request blocks, so it runs on the executor; its result is posted back to
            // the handler.
            runInBackground(new MeRequestRunnable(this, runnable));
        }
    }

    /**
     * Returns whether or not a user id has ever succesfully been authenticated with facebook
     */
    public static boolean hasStoredUserId(final Context context)
    {
        // True once an id has been stored, even if no session is open now.
        return UserPreferences.getInstance(context).getUserData("com.renreria.bambooloop.ud.fb.id") != null;
    }

    /**
     * Sends an app request from the currently logged on user to the specified user in facebook
     */
    @SuppressWarnings({"UnusedDeclaration", "UnnecessaryLocalVariable"})
    public final void sendAppRequest(final Context context,
                                     final String userId, final String message,
                                     final Consumer<Boolean> resultCallback,
                                     final Session.StatusCallback statusCallback)
    {
        Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("to", userId);
        params.putString("frictionless", "1");

        // PostRunnable moves the dialog onto the handler thread, because it is shown only after
        // the background auth check succeeds.
        Runnable r = new WebDialogRunnable(context, "apprequests", params, resultCallback);
        Runnable postAuthRunnable = new PostRunnable(this, r);
        authAndGetUserInfo(context, postAuthRunnable, null, statusCallback);
    }

    /**
     * Retrieves the name of the currently logged in user (or null if no such user exists)
     */
    public final String getUserName()
    {
        return hasUser() ? currentUser.getName() : null;
    }

    /**
     * Returns whether or not a logged in user exists at the moment
     */
    public final boolean hasUser()
    {
        return isSessionOpen() && currentUser != null;
    }

    /**
     * Retrieves the access token of the open session, restoring the session from the stored token
     * if needed (or null if no session can be opened)
     */
    public final String getAccessToken(Context context)
    {
        // This can open a session from the stored token as a side effect; it returns null when
        // neither path yields an open session.
        if (isSessionOpen())
        {
            return Session.getActiveSession().getAccessToken();
        }
        else
            if (restoreSession(context))
            {
                return Session.getActiveSession().getAccessToken();
            }
        return null;

    }


    /**
     * Checks if there is a session in progress
     */
    public static boolean isSessionOpen()
    {
        return (Session.getActiveSession() != null && Session.getActiveSession().isOpened());
    }

    /**
     * Logs out from facebook (invalidating session and clearing token).
     * Before Logging out will try to restore a session if one didn't previously exist
     */
    public final boolean logout(Context context)
    {
        // With no active session, the stored token is restored first so it can be cleared too.
        // Returns false only when there was nothing to close.
        boolean success = Session.getActiveSession() != null;
        if (!success)
        {
            success = restoreSession(context);
        }
        if (success)
        {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        return success;
    }

    /**
     * Retrieves the current user (or null if no such user exists)
     */
    public final GraphUser getUser()
    {
        return hasUser() ? currentUser : null;
    }

    /**
     * Gets last response returned by an operation against facebook. May be null if no previous operations occurred.
     */
    public final Response getLastResponse()
    {
        return lastResponse;
    }

    /**
     * Retrieves the current user's facebook friends and sends them to the provided consumer.
     */
    public final void fetchFriends(final Consumer<List<GraphUser>> consumer)
    {
        FriendsListCallback callback = new FriendsListCallback(this, consumer);
        // Uses the active session as it is, with no auth step; FriendsListCallback receives the
        // result asynchronously.
        Request.newMyFriendsRequest(Session.getActiveSession(), callback).executeAsync();
    }
    /**
     * True when every item of toCheck is in reference; an empty toCheck gives true.
     */
    private static boolean containsAll(Collection<String> toCheck, Collection<String> reference)
    {
        boolean success = true;
        for (String intfPermission : toCheck)
        {
            if (!reference.contains(intfPermission))
            {
                success = false;
                break;
            }
        }
        return success;
    }
    /**
     * Returns false without any request when no session is open. Otherwise it requests publish
     * permissions only if some are missing, then rechecks the session's list.
     */
    private boolean requestPublishPermissions(Context context)
    {
        List<String> publishPermissions = publishPermissions();
        String message = "grantPermissions: " + publishPermissions;

        boolean success = true;
        Session session = Session.getActiveSession();
        if (session == null || !session.isOpened())

        {
            success = false;
        }
        else
        {
            // Permissions already in the session
            List<String> currentSessionPermissions = session.getPermissions();
            if (!containsAll(publishPermissions(), currentSessionPermissions))
            {
                // The cast requires context to be an Activity, or a ClassCastException is thrown.
                Session.NewPermissionsRequest request = new Session.NewPermissionsRequest((Activity)context,publishPermissions);
                Session.getActiveSession().requestNewPublishPermissions(request);
                List<String> permissions2 = session.getPermissions();
                success = containsAll(publishPermissions(), permissions2);
            }
        }
        return success;
    }
    /**
     * Uploads a photo to facebook. If everything goes smoothly, the specified callback's call() method
     * will be invoked with a '0' parameter. Otherwise it will be invoked with a '1' parameter in the
     * case that the provided file was not found or with a '2' parameter for any other error.
     */
    public final void uploadPhoto(Context context, File file,
                                  String description, final Consumer<Integer> callback)
    {
        FileUploadCallback callback1 = new FileUploadCallback(this, callback);
        try
        {
            // A FileNotFoundException from building the request reaches the callback as 1, on the
            // caller's thread. Later results come from FileUploadCallback.
            requestPublishPermissions(context);
            Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), file, callback1);
            Bundle params = request.getParameters();
            params.putString("message", description);
            runInBackground(new FileUploadRunnable(this, request));
        }
        catch (FileNotFoundException ex)
        {
            callback.call(1);
        }
    }

    /**
     * Uploads a bitmap to facebook. If everything goes smoothly, the specified callback's call() method
     * will be invoked with a '0' parameter or with a '2' parameter for any other error.
     */
    public final void uploadBitmap(Context context, Bitmap bitmap,
                                   String description, final Consumer<Integer> callback)
    {
        BitmapUploadCallback callback1 = new BitmapUploadCallback(this, callback);
        requestPublishPermissions(context);
        Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), bitmap, callback1);
        Bundle params = request.getParameters();
        params.putString("message", description);
        Runnable r = new BitmapUploadRunnable (this, request);
        runInBackground(r);
    }
    /**
     * Makes a blocking Graph call, so it must not run on the handler thread. Each permission must
     * map to "1" in the first element of "data", e.g. data [{"email":1}] passes ["email"]. A
     * missing key, an empty array or any parse failure gives false.
     */
    boolean checkPermissions(List<String> permissions)
    {
        boolean success = true;
        Response response = Request.newGraphPathRequest(Session.getActiveSession(), "me/permissions", null).executeAndWait();
        // Also saves the session's current token.
        rememberResponse(response);
        try
        {
            JSONArray resultArray = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
            JSONObject permissionsCollection = resultArray.getJSONObject(0);
            for (String permission : permissions)
            {
                if (!permissionsCollection.getString(permission).equals("1"))
                {
                    success = false;
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            // lastResponse is the response stored a few lines above.
            Log.e(TAG, "DESERIALIZING FACEBOOK JSON RESPONSE " + lastResponse.toString() + "  FAILED DUE TO " + ex.getMessage(), ex);
            success = false;
        }
        return success;
    }
    /**
     * Retrieves a comparator that compares objects by their name
     */
    public static Comparator<? super GraphUser> getNameComparator()
    {
        // Orders by lowercase name in the default locale, so case does not affect order.
        return new NameComparator();
    }

    /**
     * Creates a status callback that reports session errors to the user.
     * The created callback always takes the last response into account.
     */
    public static Session.StatusCallback createStatusCallback(final Context context, boolean assumeResponseAvailable)
    {
        return new SessionErrorCallback(context, true);
    }

    /**
     * Saves the active session's token with every response so restoreSession can reuse it. It
     * expects an active session.
     */
    void rememberResponse(Response response)
    {
        this.lastResponse = response;
        String newToken = Session.getActiveSession().getAccessToken();
        UserPreferences.setUserDataString(context, "com.renreria.bambooloop.ud.fb.token", newToken);
    }

}
