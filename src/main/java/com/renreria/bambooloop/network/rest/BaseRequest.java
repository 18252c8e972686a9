/*
 * Holds the state every REST request shares and builds its common headers. The constructor
 * snapshots the auth token, the user BLID and the app version from preferences and resources.
 * Subclasses chain newBuilder, withJsonContentType and withAuthorization to build headers, then
 * report outcomes to the single listener through deliverResult or deliverError. Identity for
 * equals and hashCode comes from the subclass payload plus the action id.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.rest.RestRequest;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Shared state for REST requests: action id, auth token, user BLID, endpoint URI, httpMethod and the
 * listener that receives the outcome.
 */
public abstract class BaseRequest<T> implements RestRequest<T> {
    /**
     * JSON with an explicit UTF-8 charset, used by withJsonContentType.
     */
    private static final MediaType JSON_CONTENT_TYPE = MediaType.parseMediaType("application/json; charset=utf-8");
    private String authToken;
    /**
     * Package-private, like requestType and requestUri, so subclasses in this package that build
     * their own URI in setEndpoint can write these fields directly.
     */
    HttpMethod httpMethod;
    private RequestErrorHandler errorHandler;
    private ResultListener listener;
    private String appVersion;
    int requestType;
    URI requestUri;
    private String userBlid;

    public abstract Object getPayload();

    private BaseRequest(int requestType, String authToken, String blid) {
        this.requestType = requestType;
        this.authToken = authToken;
        this.userBlid = blid;
    }

    public BaseRequest(int requestType, Context ctx) {
        // Token and BLID are read once here, so a token stored in preferences later does not reach
        // a request that is already built.
        this(requestType, UserPreferences.getInstance(ctx).getAuthToken(), UserPreferences.getUserDataString(ctx, "com.renreria.bambooloop.ud.blid"));
        this.appVersion = ctx.getString(R.string.app_version);
    }

    @Override
    public final int getActionId() {
        return this.requestType;
    }

    protected static HttpHeaders withJsonContentType(HttpHeaders headerGroup) {
        headerGroup.setContentType(JSON_CONTENT_TYPE);
        return headerGroup;
    }

    protected final HttpHeaders withAuthorization(HttpHeaders headerGroup) {
        // Sends the token captured at construction as a bearer credential.
        headerGroup.set("Authorization", "Bearer " + this.authToken);
        return headerGroup;
    }

    /**
     * Every header set starts with the app version as User-Agent; callers add content type and
     * authorization on top.
     */
    protected final HttpHeaders newBuilder() {
        HttpHeaders headerGroup = new HttpHeaders();
        headerGroup.setUserAgent(this.appVersion);
        return headerGroup;
    }

    @Override
    public void setEndpoint(String scheme, String host, int port, String pathPattern, HttpMethod httpMethod) {
        try {
            // The multi-part URI constructor quotes illegal path characters. On a syntax error
            // requestUri keeps its previous value, and the httpMethod is still set.
            this.requestUri = new URI(scheme, null, host, port, pathPattern, null, null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        this.httpMethod = httpMethod;
    }

    public final URI getUri() {
        return this.requestUri;
    }

    public final void setListener(ResultListener resultListener) {
        this.listener = resultListener;
    }

    public final ResultListener getListener() {
        return this.listener;
    }

    protected final void deliverResult(Object result) {
        notifyListener(result, true);
    }

    protected final void deliverError() {
        notifyListener(null, false);
    }

    protected void notifyListener(Object result, boolean success) {
        // With no listener set, the outcome is dropped without notice.
        if (this.listener != null) {
            this.listener.onResult(result, success);
        }
    }

    @Override
    public void dispose() {
        // requestType and appVersion survive dispose, so getActionId still answers afterwards.
        this.requestUri = null;
        this.authToken = null;
        this.listener = null;
        this.httpMethod = null;
        this.userBlid = null;
        this.errorHandler = null;
    }

    @Override
    public boolean equals(Object obj) {
        // Two requests are equal whenever their hash codes match, and those depend only on payload
        // and action id; requests of different subclasses with the same payload and action
        // therefore compare equal.
        return (obj instanceof BaseRequest) && ((BaseRequest) obj).hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // Example: a payload hashing to 5 with requestType 3 gives 5 ^ 3 = 6; a null payload
        // yields just the requestType.
        return ((getPayload() == null ? 0 : getPayload().hashCode()) ^ this.requestType);
    }

    protected final String getBlid() {
        return this.userBlid;
    }

    public final RequestErrorHandler getErrorHandler() {
        return this.errorHandler;
    }

    public final void setErrorHandler(RequestErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }
}
