// Stands in for VolleyPlus, a library no registry here serves; written from the app's callers.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/** A failed request; networkResponse is null when no HTTP answer arrived. */
public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
