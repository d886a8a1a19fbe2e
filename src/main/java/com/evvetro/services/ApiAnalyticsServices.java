/*
 * Asks the analytics endpoint for the available fiscal years on the shared Volley queue and relays
 * the reply or the error to the caller's listener. One eagerly created instance is reached through
 * getInstance(); nothing is written to disk.
 */
package com.evvetro.services;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.requests.AuthJsonObjectRequest;

import org.json.JSONObject;

public class ApiAnalyticsServices extends ApiBaseServices
{
    private static final String TAG = ApiAnalyticsServices.class.getName();

    private static ApiAnalyticsServices ourInstance = new ApiAnalyticsServices();

    public static ApiAnalyticsServices getInstance()
    {
        return ourInstance;
    }

    private ApiAnalyticsServices()
    {
    }

    /**
     * Asynchronous GET with no body. The reply and any error are logged before they are passed on,
     * so the listener runs on Volley's callback rather than inside this method.
     */
    public void getFiscalYears(final VolleyJSONObjectResponseListener resultListener)
    {
        String URL  = "https://api.billing.example/analytics/action/years";

        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest( Request.Method.GET , URL, null, new
                Response.Listener<org.json.JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        Log.e(TAG, "getFiscalYears: " + response.toString());
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.e(TAG, "getFiscalYears: " + error.getLocalizedMessage());
                        resultListener.onError(error);
                    }
                });

        // The class-name tag groups these requests on the shared queue, the same way the other
        // services do.
        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    @Override
    public String filename()
    {
        // No cache file name, because getFiscalYears writes nothing to disk.
        return null;
    }
}
