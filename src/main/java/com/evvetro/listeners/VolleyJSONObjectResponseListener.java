/*
 * Two callbacks for a Volley request's outcome: a VolleyError on failure and a JSONObject on
 * success.
 */
package com.evvetro.listeners;

import com.android.volley.error.VolleyError;

import org.json.JSONObject;

public interface VolleyJSONObjectResponseListener
{
    public void onError(VolleyError error);
    public void onSuccess(JSONObject object);
}
