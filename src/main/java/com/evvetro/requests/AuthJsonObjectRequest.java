/*
 * Volley JSON-object request that attaches authentication and API-version headers to each call it
 * sends. Both constructors pass their arguments straight to JsonObjectRequest, and getHeaders
 * reads the current token from the UserHelper singleton every time Volley asks for headers.
 */
package com.evvetro.requests;

import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.request.JsonObjectRequest;
import com.evvetro.helpers.UserHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthJsonObjectRequest extends JsonObjectRequest
{
    public AuthJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public AuthJsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        super(url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        // A new map is built on every call, so a token that has changed in UserHelper is used the
        // next time Volley asks for headers, without rebuilding the request.
        Map<String,String> headers =  new HashMap<String, String>();
        headers.put("Authorization", UserHelper.getInstance().currentTokenType() + " " + UserHelper.getInstance().currentToken());
        headers.put("Accept", "application/vnd.billing.v1+json");

        return headers;
    }
}
