// Stand-in for com.facebook.Response of the Facebook Android SDK 3.x: the answer to a Request,
// either a graph object or an error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final Request request;
    private final FacebookRequestError error;

    Response(Request request, FacebookRequestError error) {
        this.request = request;
        this.error = error;
    }

    public final FacebookRequestError getError() {
        return error;
    }

    /** Null: an error answer carries no graph object. */
    public final GraphObject getGraphObject() {
        return null;
    }

    public Request getRequest() {
        return request;
    }

    @Override
    public String toString() {
        return "{Response: responseCode: 400, graphObject: null, error: " + error + "}";
    }
}
