// Stands in for VolleyPlus, a library no registry here serves; written from the app's callers.
package com.android.volley.request;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON request whose answer is a JSONObject (an empty body gives an empty object). */
public class JsonObjectRequest extends JsonRequest<JSONObject> {

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    /** GET without a body, POST with one. */
    public JsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String text = Network.text(response).trim();
        try {
            return Response.success(text.isEmpty() ? new JSONObject() : new JSONObject(text));
        } catch (JSONException e) {
            return Response.error(new VolleyError(e));
        }
    }
}
