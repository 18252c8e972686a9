/*
 * Turns messages of type 16 into REST calls and handles their failures. handleMessage unpacks the
 * ActionEntry envelope built by the static create methods and passes it to dispatch. dispatch
 * parks the request in a queue while the connectivity monitor reports no connection; otherwise it
 * builds requests through the factory and runs them on the rest client. The manager is the
 * client's error handler, so the handleError overloads choose per error whether to retry, sign in
 * again on 401, or report failure, with retries counted per request hash code. When connectivity
 * returns, setOffline replays the queue, and notifyCallback reports failures as onResult(null,
 * false) on the UI thread.
 */
package com.renreria.bambooloop.rest;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.data.collections.FlagSet;
import com.renreria.bambooloop.dispatch.LoopDispatcher;
import com.renreria.bambooloop.dispatch.SubscriberHandler;
import com.renreria.bambooloop.popup.DialogHandler;
import com.renreria.bambooloop.network.rest.BaseRequest;
import com.renreria.bambooloop.network.rest.NoConnectionErrorHandler;
import com.renreria.bambooloop.network.rest.RequestErrorHandler;
import com.renreria.bambooloop.network.rest.ResultListener;
import com.renreria.bambooloop.signup.auth.AccountActionException;
import com.renreria.bambooloop.signup.auth.AccountManager2;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Pattern;

public final class RestRequestManager extends SubscriberHandler implements Consumer<Boolean>, Disposable,
        com.renreria.bambooloop.rest.RequestErrorHandler {

    /**
     * Upper bound on retries: retryRequest fails a request once its stored count reaches this, and
     * dispatch presets it for flag-1 requests.
     */
    private static final int MAX_RETRY = 3;
    private ActionFactory               requestFactory;
    private RestClient restClient;
    LoopHost                            host;
    /**
     * Retry counts keyed by the request's hash code, created on the first setRetryCount.
     */
    private HashMap<Integer, Integer>   retryCounts;
    private ConnectivityMonitor connectionMonitor;
    private AccountManager2 accountMgr;
    /**
     * Last connectivity state seen by setOffline; only a change from offline to online replays
     * pendingRequests.
     */
    private boolean                     offline       = false;
    /**
     * Requests parked while offline; created on first need in dispatch and set back to null when
     * replayed or disposed.
     */
    private Queue<PendingRequest>       pendingRequests;

    // compiled but never used
    static {
        Pattern.compile("(\\d{3})\\s+\"(\\w+)\"");
    }

    /**
     * True for URIs whose scheme marks content already on the device, so dispatch skips
     * downloading it; a null URI gives false.
     */
    private static final boolean isLocalUri(final Uri uri) {
        return (uri != null && ("file".equals(uri.getScheme()) || "vector".equals(uri.getScheme()) || "thumbnail".equals(uri.getScheme()) || "messagePicture".equals(uri.getScheme()) || "facebookPicture".equals(uri.getScheme())));
    }

    public RestRequestManager(ActionFactory requestFactory, RestClient restClient, LoopHost host, ConnectivityMonitor connectionMonitorLp) {
        // created but never registered
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshOfflineState();
            }
        };
        this.requestFactory = requestFactory;
        this.restClient = restClient;
        // Registers this manager so errors from the client reach the handleError overloads below.
        this.restClient.setErrorHandler(this);
        this.host = host;
        this.connectionMonitor = connectionMonitorLp;
        // Seeds the offline flag; pendingRequests is still null here, so nothing can be replayed.
        setOffline(!connectionMonitorLp.isConnected());
        // From here on, each connectivity change arrives through call(Boolean).
        connectionMonitorLp.addListener(this);
    }

    private static Message createMessage(int type) {
        Message msg = new Message();
        msg.what = 16; // REST request message
        // arg1 carries the action id that handleMessage hands to dispatch.
        msg.arg1 = type;
        return msg;
    }

    public static Message createUserProfileUpdateMessage(int type, Object arg2) {
        // The message always carries the profile update action, whatever type is passed, and its
        // envelope has no listener and flags 0.
        Message msg = createMessage(R.id.rest_user_profile_update_action);
        msg.obj = createEnvelope(null, arg2, 0);
        return msg;
    }

    public static Message createRequestMessage(int type, Object arg2, ResultListener callback) {
        return createRequestMessageWithFlags(type, arg2, callback, 0);
    }

    /**
     * The flags slot of the envelope carries the FlagSet bits read in dispatch. Flag 1 means
     * fail instead of queueing while offline and allow no retries; flag 2 means use a
     * NoConnectionErrorHandler when no filter is given.
     */
    public static Message createRequestMessageWithFlags(int type, Object arg2, ResultListener callback, int flags) {
        Message msg = createMessage(type);
        msg.obj = createEnvelope(callback, arg2, flags);
        return msg;
    }

    public static Message createRequestMessageWithFilter(int type, Object arg2, ResultListener callback,
            RequestErrorHandler filter) {
        Message msg = createMessage(type);
        ActionEntry env = createEnvelope(callback, arg2, 0);
        // createEnvelope has no slot for the filter, so it is set afterwards; handleMessage reads
        // it back as the request's error handler.
        env.errorHandler = filter;
        msg.obj = env;
        return msg;
    }

    private static ActionEntry createEnvelope(ResultListener listener, Object argument, int flags) {
        return new ActionEntry(listener, argument, flags);
    }

    private void setOffline(boolean value) {
        if (offline != value) {
            offline = value;
            // Replays every parked request in queue order, with flags 0 and its own error handler.
            if (!offline && (pendingRequests != null) && !pendingRequests.isEmpty()) {
                for (PendingRequest req : pendingRequests) {
                    dispatch(req.actionId, req.payload, req.listener, 0, req.errorHandler);
                    // Disposing after dispatch is fine because dispatch has already been given the
                    // payload and listener.
                    req.dispose();
                }
                pendingRequests.clear();
                // Reset to null so the next offline dispatch starts a fresh queue.
                pendingRequests = null;
            }
        }
    }

    @Override
    public final void call(Boolean connected) {
        setOffline(!connected);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 16: // REST request message
            // A message with a null obj is still dispatched, with no payload, no listener and
            // flags 0.
            ActionEntry entry = (msg.obj == null) ? null : (ActionEntry) msg.obj;
            Object payload = null;
            ResultListener callback = null;
            RequestErrorHandler filter = null;
            int flags = 0;
            if (entry != null) {
                payload = entry.argument;
                callback = entry.listener;
                filter = entry.errorHandler;
                flags = entry.flags;
            }
            // Flag 2 supplies a NoConnectionErrorHandler only when the sender gave no filter; an
            // explicit filter wins.
            if ((filter == null) && FlagSet.getFlag(flags, 2))
                filter = new NoConnectionErrorHandler(host.asContext().getApplicationContext());
            dispatch(msg.arg1, payload, callback, flags, filter);
            break;
        case R.id.loop_event_app_lifecycle:
            // Re-reads connectivity when this host resumes, which may replay parked requests.
            if (host.equals(msg.obj) && (msg.arg1 == R.id.loop_event_app_lifecycle_resume))
                refreshOfflineState();
            break;
        }
    }

    final void dispatch(int actionId, Object payload, ResultListener callback, int flags, RequestErrorHandler filter) {
    	// Reads the monitor directly rather than the offline field, so the current state decides
    	// even if no connectivity callback has arrived yet.
    	boolean isOffline = !connectionMonitor.isConnected();
    	
        if (isOffline) {
            // Flag-1 requests fail at once: the filter is called with a null status and extra -1,
            // then the listener gets onResult(null, false).
            if (FlagSet.getFlag(flags, 1)) {
                applyFilter(filter, null, -1, payload);
                notifyCallback(callback);
            } else {
                if (pendingRequests == null)
                    pendingRequests = new LinkedList();
                PendingRequest req = new PendingRequest(actionId, payload, callback, filter);
                // contains uses PendingRequest.equals. For example, two offline fetches of the
                // same action for the same payload leave one queued entry, and only the first
                // caller's listener is kept.
                if (pendingRequests.contains(req)) {
                    req.dispose();
                } else {
                    pendingRequests.add(req);
                }
            }
            return;
        }

        BaseRequest req = null;
        
        switch (actionId) {
        
        case R.id.rest_fetchMessageContent:
            // A content fetch needs a data Message payload; anything else throws.
            if ((payload == null) || !(payload instanceof com.renreria.bambooloop.data.Message)){
                throw new RuntimeException("need a message to fetch content");
            }
            
            com.renreria.bambooloop.data.Message msg = (com.renreria.bambooloop.data.Message) payload;
            
            // Handwriting is fetched only when the message names a blob and its vector URI is not
            // local; the image likewise only when it exists and its URI is not local.
            BaseRequest handwritingReq = (msg.getHandWritingBlobName() != null) && !isLocalUri(msg.getVectorWritingUri())
                    ? requestFactory.createAction(R.id.rest_fetchHandwriting, msg) : null;
            BaseRequest imageReq = ((msg.getImage() != null) && !isLocalUri(msg.getImage().getImageUri()))
                    ? requestFactory.createAction(R.id.rest_fetchMessageImage, msg) : null;

            if (handwritingReq != null) {
                handwritingReq.setErrorHandler(filter);
                if (imageReq != null) {
                    imageReq.setErrorHandler(filter);
                    // both requests report to the listener once, when the second one finishes
                    if (callback != null)
                        callback = new AggregateCallback(2, callback);
                    handwritingReq.setListener(callback);
                    imageReq.setListener(callback);
                    restClient.execute(handwritingReq, imageReq);
                    break;
                }
                // With only handwriting needed, the listener is attached directly.
                handwritingReq.setListener(callback);
                restClient.execute(handwritingReq);
                break;
            }
            // If neither download is needed, nothing is executed and the listener is not called.
            if (imageReq != null) {
                imageReq.setErrorHandler(filter);
                imageReq.setListener(callback);
                restClient.execute(imageReq);
            }
            // req stays null on this path, so the shared execute block below is skipped.
            break;
            
        default:
            req = requestFactory.createAction(actionId, payload);
            if (FlagSet.getFlag(flags, 1)) {
                // Presetting the count to MAX_RETRY makes retryRequest fail this request instead
                // of retrying it.
                setRetryCount(req, MAX_RETRY);
            }
            break;
        }
        // If the factory returns null, nothing is sent and the listener is not told.
        if (req != null) {
            req.setListener(callback);
            req.setErrorHandler(filter);
            restClient.execute(req);
        }
    }

    @Override
    public final boolean handleError(RestClientException e, RestRequest<?> req) {
        // failRequest ignores a null request, so a request that is not a BaseRequest gets no
        // notification there.
        BaseRequest baseReq = req instanceof BaseRequest ? (BaseRequest) req : null;
        if (e.getCause() != null) {
            // FileNotFoundException is a subclass of IOException, so any I/O cause is treated as a
            // transport problem and retried.
            if (e.getCause() instanceof FileNotFoundException || e.getCause() instanceof IOException) {
                retryRequest(baseReq);
                return true;
            }
        }
        try {
            // Rethrown to branch on subtype. ResourceAccessException is tried before the general
            // RestClientException.
            throw e;
        } catch (ResourceAccessException se) {
            se.printStackTrace();
            if (se.getCause() instanceof FileNotFoundException)
                throw new RuntimeException(se.getCause());
            // Any other resource access failure is retried as well.
            retryRequest(baseReq);
        } catch (RestClientException e1) {
            e1.printStackTrace();
            // Remaining client exceptions fail the request without retrying.
            failRequest(baseReq);
        }
        return true;
    }

    @Override
    public final boolean handleError(HttpServerErrorException e, RestRequest<?> req) {
        HttpStatus errorCode = e.getStatusCode();
        BaseRequest baseReq = req instanceof BaseRequest ? (BaseRequest) req : null;
        // The request's own filter decides first: if it returns true for this status, the listener
        // is told of failure and nothing is logged.
        if ((baseReq != null) && matchesFilter(baseReq, errorCode, 0)) {
            failRequest(baseReq);
            return true;
        }
        // Every server status, listed or not, ends in failure plus a log line; no server error is
        // retried.
        switch (errorCode) {
        case NOT_FOUND:
        case INTERNAL_SERVER_ERROR:
        case SERVICE_UNAVAILABLE:
        default:
        	failRequest(baseReq);
            
        	Log.e("rest", "URL = " + baseReq.getUri() + " " + (e.getStatusText() == null ? "" : e.getStatusText()));
        }

        return true;
    }

    final void showUnauthorizedAlert() {
        // Posts to the UI thread so that the alert message is dispatched from there.
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message msg = DialogHandler.createAlertMessage(R.string.alert_ok_label, -1, R.string.unauthorized_access, -1, R.style.AlertDialog);
                LoopDispatcher core = host.getDispatcher();
                // If the dispatcher is gone, no alert is shown.
                if (core != null)
                    core.dispatchMessage(msg);
            }
        });
    }

    @Override
    public final boolean handleError(HttpClientErrorException e, RestRequest<?> req) {
        HttpStatus errorCode = e.getStatusCode();
        BaseRequest baseReq = req instanceof BaseRequest ? (BaseRequest) req : null;
        // As for server errors, a filter that accepts the status turns it into a plain failure.
        if ((baseReq != null) && matchesFilter(baseReq, errorCode, 0)) {
            failRequest(baseReq);
        } else {
            Log.e("rest", "URL = " + baseReq.getUri() + " " + (e.getStatusText() == null ? "" : e.getStatusText()));
            switch (errorCode) {
            // 408 is the only client status that is retried.
            case REQUEST_TIMEOUT:
                retryRequest(baseReq);
                break;

            case UNAUTHORIZED:
                // A 401 on the silent login action itself shows the alert and fails, rather than
                // starting another silent sign-in.
                if(baseReq != null && (baseReq.getActionId() == R.id.rest_silent_login_action)) {
                    showUnauthorizedAlert();
                    failRequest(baseReq);
                    break;
                }
                // Held in a field: the sign-in callback keeps the manager only weakly.
                if (accountMgr == null) {
                    accountMgr = new AccountManager2(host.asContext());
                }
                final UserPreferences preferences = UserPreferences.getInstance(host.asContext());
                final BaseRequest request = baseReq;
                // Kept now: the request is disposed (its listener cleared) before the silent
                // sign-in answers, and the retry must still report to the caller.
                final ResultListener listener = baseReq.getListener();
                final RequestErrorHandler filter = baseReq.getErrorHandler();
                accountMgr.signInSilently(new Consumer<Bundle>() {
                    @Override
                    public void call(Bundle result) {
                        // Saves the new token in preferences before the retry is dispatched.
                        preferences.updateAccountToken(result.getString("com.renreria.bambooloop.auth.token"));
                        // Restores the listener and filter captured earlier, because retryRequest
                        // reads both from the request.
                        request.setListener(listener);
                        request.setErrorHandler(filter);
                        // This retry counts against the same MAX_RETRY budget as other retries.
                        retryRequest(request);
                    }
                }, new Consumer<Exception>() {
                    @Override
                    public void call(Exception ex) {
                        // Only a 403 or 401 from the sign-in shows the alert; any sign-in failure
                        // still reports onResult(null, false) to the original listener.
                        if(ex instanceof AccountActionException) {
                            AccountActionException aae = (AccountActionException) ex;
                            if(aae.getErrorCode() == HttpStatus.FORBIDDEN.value() || aae.getErrorCode() == HttpStatus.UNAUTHORIZED.value()){
                                showUnauthorizedAlert();
                            }
                        }
                        notifyCallback(listener);
                    }
                });
                break;
            // A 403 shows the alert, and the listener is not called.
            case FORBIDDEN:
                showUnauthorizedAlert();
                break;

            default:
                // Other client statuses fail at once.
                failRequest(baseReq);
            }
        }
        return true;
    }

    private void retryRequest(BaseRequest<?> baseReq) {
        // Refreshes connectivity first, which may replay parked requests before this retry.
        refreshOfflineState();
        final ResultListener callback = baseReq.getListener();
        // For example, a count of 0 becomes 1 and the request is sent again; once the stored count
        // reaches 3, the next call fails it.
        if (getRetryCount(baseReq) < MAX_RETRY) {
            setRetryCount(baseReq, getRetryCount(baseReq) + 1);
            final int actionId = baseReq.getActionId();
            final Object argument = baseReq.getPayload();
            final RequestErrorHandler filter = baseReq.getErrorHandler();
            // The retry goes through dispatch on the UI thread, so a lost connection parks it
            // instead of sending it; flags are reset to 0.
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (FlagSet.getFlag(0, 2)) {
                        dispatch(actionId, argument, callback, 0,
                                new NoConnectionErrorHandler(host.asContext().getApplicationContext()));
                    } else {
                        dispatch(actionId, argument, callback, 0, filter);
                    }
                }
            });
        } else {
            failRequest(baseReq);
        }
    }

    private void failRequest(BaseRequest<?> baseReq) {
        // Null requests are ignored.
        if (baseReq != null)
            notifyCallback(baseReq.getListener());
    }

    private void notifyCallback(final ResultListener callback) {
        // A null listener is skipped; others get data null and result false on the UI thread.
        if (callback != null)
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(null, false);
                }
            });
    }

    private boolean matchesFilter(BaseRequest<?> req, HttpStatus code, int extra) {
        // Asks the request's own error handler about the status; a request without a handler never
        // matches.
        return applyFilter(req.getErrorHandler(), code, 0, req.getPayload());
    }

    private static boolean applyFilter(RequestErrorHandler filter, HttpStatus code, int extra, Object payload) {
        // A null filter counts as not handled.
        return (filter != null) ? filter.onError(code, extra, payload) : false;
    }

    private int getRetryCount(BaseRequest<?> req) {
        // A request with no stored entry counts as zero retries.
        if ((retryCounts != null) && retryCounts.containsKey(Integer.valueOf(req.hashCode()))) {
            return retryCounts.get(req.hashCode());
        }
        return 0;
    }

    @SuppressLint("UseSparseArrays")
    private void setRetryCount(BaseRequest<?> req, int count) {
        if (retryCounts == null)
            retryCounts = new HashMap();
        // Keyed by hashCode, so two requests with the same hash code share one count.
        retryCounts.put(req.hashCode(), count);
    }

    final void refreshOfflineState() {
        // Re-reads the monitor; used on resume, on the broadcast and before each retry.
        setOffline(!connectionMonitor.isConnected());
    }

    @Override
    public final void dispose() {
        // Unhooks from the monitor first, so no connectivity change can replay requests after the
        // fields below are cleared.
        connectionMonitor.removeListener(this);
        connectionMonitor = null;
        // we have to make sure no other message holds a ref
        host.getDispatcher().discardPending(16);
        // Stops receiving type-16 messages from the host's dispatcher.
        unsubscribe(host.getDispatcher(), 16);
        // After this, host, factory and client are null, so the manager cannot dispatch again.
        host = null;
        requestFactory = null;
        restClient = null;
        if (pendingRequests != null) {
            // Parked requests are dropped without notifying their listeners.
            pendingRequests.clear();
            pendingRequests = null;
        }
    }

}
