// Stand-in for com.facebook.Request of the Facebook Android SDK 3.x (not served by any registry
// here). No Facebook user is signed in on this device, so the Graph API accepts no token from it:
// every request ends with a Response whose error is the Graph API's "invalid access token" (code
// 190), and "me" and friends requests hand their callbacks no user and no list. executeAndWait
// answers on the calling thread, executeAsync on the main thread, as in the SDK.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Callback callback;
    private final Bundle parameters = new Bundle();

    private Request(Session session, String graphPath, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", response -> {
            if (callback != null) {
                callback.onCompleted(null, response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", response -> {
            if (callback != null) {
                callback.onCompleted(null, response);
            }
        });
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, callback);
    }

    /** Like the SDK, which opens the file when the request is made, fails on a missing file. */
    public static Request newUploadPhotoRequest(Session session, File file, Callback callback)
            throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new Request(session, "me/photos", callback);
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(session, "me/photos", callback);
    }

    public final Bundle getParameters() {
        return parameters;
    }

    public final Response executeAndWait() {
        Response response = new Response(this, new FacebookRequestError(190,
                "Error validating access token: no Facebook user is signed in on this device",
                FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION));
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    public final void executeAsync() {
        new Handler(Looper.getMainLooper()).post(this::executeAndWait);
    }

    @Override
    public String toString() {
        return "{Request: session: " + session + ", graphPath: " + graphPath + ", parameters: "
                + parameters + "}";
    }
}
