/*
 * Sends one GET for the sectionals of a fiscal year and document type, queued under this class's
 * TAG. The response or error is logged and then passed to the listener unchanged, and getInstance
 * lazily creates the one shared object.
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

/**
 * Singleton for the account settings the editors need. The response is passed on, not cached.
 */
public class ApiSettingsServices extends ApiBaseServices {
    private static final String TAG = ApiSettingsServices.class.getName();

    private static ApiSettingsServices instance = null;

    protected ApiSettingsServices() {
    }

    /**
     * Being synchronized makes concurrent first calls share a single instance.
     */
    public static synchronized ApiSettingsServices getInstance() {
        if (instance == null) {
            instance = new ApiSettingsServices();
        }
        return instance;
    }

    /**
     * Sectionals (numbering series) of a document type ("InvoiceOut", ...) in a fiscal year. The
     * caller parses ResultData with MFSectionals.createFromJsonObject.
     */
    public void getSectionals(String fiscalYear, String documentType, final VolleyJSONObjectResponseListener resultListener)
    {
        // The arguments are inserted without URL encoding, and String.format turns a null into the
        // literal text "null", so a null year sends fiscalYear=null.
        String url = String.format("https://api.billing.example/settings/sectionals?fiscalYear=%1$s&documentType=%2$s", fiscalYear, documentType);
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both outcomes are logged at error level before the listener runs.
                Log.e(TAG, "getSectionals: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getSectionals: " + error.toString());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    @Override
    public String filename() {
        // getSectionals writes no file, so no call in this class uses this name.
        return "settings.json";
    }
}
