// Stand-in for com.facebook.Session of the Facebook Android SDK 3.x (not served by any registry
// here). No Facebook user is signed in on this device:
// - a session opened from a stored token opens (the SDK does not check tokens itself), but the
//   Graph API refuses the token (see Request);
// - a login (openForRead, requestNewPublishPermissions) starts LoginActivity for result, which
//   answers canceled; onActivityResult then ends the login with a
//   FacebookOperationCanceledException (state CLOSED_LOGIN_FAILED when the session was opening).
// As in the SDK, state changes reach the session's callbacks later on the main thread, so a
// callback added right after onActivityResult still receives the change.
package com.facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
    /** The SDK's request code for its login activity. */
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** What a login needs: the activity that starts it, the permissions, and a status callback. */
    public static final class OpenRequest {
        final Activity activity;
        StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        /** No user is there to grant them, so they are not kept. */
        public final OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public final OpenRequest setCallback(StatusCallback statusCallback) {
            this.callback = statusCallback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        final Activity activity;

        /** No user is there to grant the permissions, so they are not kept. */
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
        }
    }

    private static volatile Session activeSession;

    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
    private volatile SessionState state = SessionState.CREATED;
    private volatile AccessToken tokenInfo;
    private volatile boolean pendingAuthorization;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Makes a new active session and opens it with the given token; the callback is added first. */
    public static Session openActiveSessionWithAccessToken(Context context, AccessToken accessToken,
            StatusCallback callback) {
        Session session = new Session(context);
        setActiveSession(session);
        session.addCallback(callback);
        session.tokenInfo = accessToken;
        session.postStateChange(SessionState.OPENED, null);
        return session;
    }

    public final SessionState getState() {
        return state;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final String getAccessToken() {
        AccessToken token = tokenInfo;
        return token == null ? null : token.getToken();
    }

    public final List<String> getPermissions() {
        AccessToken token = tokenInfo;
        return token == null ? null : token.getPermissions();
    }

    public final void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public final void closeAndClearTokenInformation() {
        tokenInfo = null;
        if (!state.isClosed()) {
            postStateChange(SessionState.CLOSED, null);
        }
    }

    public final void openForRead(OpenRequest openRequest) {
        addCallback(openRequest.callback);
        postStateChange(SessionState.OPENING, null);
        authorize(openRequest.activity);
    }

    public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        authorize(newPermissionsRequest.activity);
    }

    /** True when the result belongs to this session's pending login, which it then ends. */
    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
            Intent data) {
        if (!pendingAuthorization || requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            return false;
        }
        finishAuthorization(new FacebookOperationCanceledException(
                "Login canceled: no Facebook user is signed in on this device"));
        return true;
    }

    @Override
    public String toString() {
        return "{Session state:" + state + ", token:" + (tokenInfo == null ? "null" : "present") + "}";
    }

    private void authorize(Activity activity) {
        pendingAuthorization = true;
        try {
            activity.startActivityForResult(new Intent(activity, LoginActivity.class),
                    DEFAULT_AUTHORIZE_ACTIVITY_CODE);
        } catch (ActivityNotFoundException e) {
            finishAuthorization(new FacebookException(
                    "Log in attempt failed: LoginActivity could not be started"));
        }
    }

    /** A failed login closes an opening session; a failed reauthorization leaves the state as is. */
    private void finishAuthorization(Exception exception) {
        pendingAuthorization = false;
        postStateChange(state == SessionState.OPENING ? SessionState.CLOSED_LOGIN_FAILED : state,
                exception);
    }

    private void postStateChange(final SessionState newState, final Exception exception) {
        state = newState;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (StatusCallback callback : callbacks) {
                callback.call(Session.this, newState, exception);
            }
        });
    }
}
