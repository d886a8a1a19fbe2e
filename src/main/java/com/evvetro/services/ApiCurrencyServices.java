/*
 * Exposes the currency exchange-rate action as a singleton created eagerly. The instance exists
 * once the class is loaded, so getInstance needs no locking. Its one request posts the caller's
 * body and passes the server's reply or error to the listener.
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

public class ApiCurrencyServices extends ApiBaseServices {
    private static final String TAG = "com.evvetro.services.ApiCurrencyServices";
    /**
     * Built during class initialisation, which runs once, so every getInstance call returns this
     * same object.
     */
    private static ApiCurrencyServices ourInstance = new ApiCurrencyServices();

    public static ApiCurrencyServices getInstance() {
        return ourInstance;
    }

    private ApiCurrencyServices() {
    }

    /**
     * Returns null because this class writes no cache file. Any caller of filename() on this
     * service must cope with null.
     */
    @Override
    public String filename() {
        return null;
    }

    /**
     * Sends the body exactly as given. Nothing is written to disk on success.
     */
    public void getExchangeRate(JSONObject body, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/currency/action/exchangerate", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "getExchangeRate: " + response.toString());
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getExchangeRate: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }
}
