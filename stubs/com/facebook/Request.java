/*
 * Stand-in for the Facebook SDK 3.x Request (the SDK and Facebook can't be reached here): a Graph
 * request answered on this device by LocalGraph from stubs/facebook-users.json; no network.
 */
package com.facebook;

import android.os.Bundle;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    /** Answers the request on the calling thread, hands the answer to the callback, and returns it. */
    public static Response executeAndWait(Request request) {
        Response response = LocalGraph.answer(request.session, request.graphPath, request.parameters, request.httpMethod);
        if (request.callback != null) {
            request.callback.onCompleted(response);
        }
        return response;
    }
}
