// Stands in for VolleyPlus, a library no registry here serves; written from the app's callers.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestTickle;

/** Entry points for synchronous requests. */
public final class VolleyTickle {

    private VolleyTickle() {
    }

    public static RequestTickle newRequestTickle(Context context) {
        return new RequestTickle();
    }

    /** The body as text, or null when there is no response. */
    public static String parseResponse(NetworkResponse response) {
        return response == null ? null : Network.text(response);
    }
}
