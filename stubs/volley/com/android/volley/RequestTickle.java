// Stands in for VolleyPlus, a library no registry here serves; written from the app's callers.
package com.android.volley;

import com.android.volley.error.VolleyError;

/** Sends one request synchronously on the calling thread. */
public class RequestTickle {

    private Request<?> request;

    public <T> Request<T> add(Request<T> request) {
        this.request = request;
        return request;
    }

    /**
     * Sends the added request and returns its response; an error status returns that response, and
     * a failed connection a response with status 0 and no data. Listeners, if any, run on this thread.
     */
    public NetworkResponse start() {
        if (request == null) throw new IllegalStateException("no request added");
        return send(request);
    }

    private static <T> NetworkResponse send(Request<T> request) {
        NetworkResponse response;
        try {
            response = Network.perform(request);
        } catch (VolleyError e) {
            request.deliverError(e);
            return e.networkResponse != null ? e.networkResponse : new NetworkResponse(0, null, null);
        }
        request.deliver(request.parseNetworkResponse(response));
        return response;
    }
}
