// Stands in for VolleyPlus, a library no registry here serves; written from the app's callers.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

/** Status, body and headers of an HTTP answer. */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data != null ? data : new byte[0];
        this.headers = headers != null ? headers : Collections.<String, String>emptyMap();
    }
}
