/*
 * Sends validation requests for VAT numbers and fiscal codes to a remote API and hands each
 * outcome to a caller's listener. A single shared instance comes from getInstance. Each validate
 * method builds an HTTP GET URL from its arguments, wraps it in an AuthJsonObjectRequest and adds
 * it to the application's request queue under this class's tag. The JSON reply goes to
 * resultListener.onSuccess, and a Volley failure is logged and then goes to
 * resultListener.onError. Both methods return at once, and results arrive later through the
 * listener.
 */
package com.evvetro.services;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.requests.AuthJsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiValidationServices
        extends ApiBaseServices {
    private static final String TAG = ApiValidationServices.class.getName() ;
    /**
     * Created lazily by getInstance and stays null until the first call.
     */
    private static ApiValidationServices instance = null;

    protected ApiValidationServices(){
        super();
    }

    /**
     * Synchronized, so two threads calling at the same moment still end up with one shared
     * instance instead of each building its own.
     */
    public static synchronized ApiValidationServices getInstance() {
        if (null == instance) {
            instance = new ApiValidationServices();
        }
        return instance;
    }

    @Override
    public String filename() {
        return null;
    }

    /**
     * Queues an asynchronous VAT check and returns before any reply arrives. resultListener must
     * be non-null, because both callbacks call it without a check.
     */
    public void validateVAT(String code, String country, boolean useServices, final VolleyJSONObjectResponseListener resultListener) {
        AuthJsonObjectRequest sr = null;
        final JSONObject jObj = new JSONObject();
        try {
            jObj.put("code", code);
            jObj.put("country", country);
            jObj.put("useServices", useServices);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // code and country go into the query string URL encoded, and
        // useServices becomes the literal text "true" or "false".
        String _url = String.format("https://api.evvetro.com/validation/action/vatnumber?code=%1$s&country=%2$s&useServices=%3$s",
        Uri.encode(code), Uri.encode(country), (useServices ? "true" : "false"));
        sr = new AuthJsonObjectRequest(Request.Method.GET, _url, (JSONObject)null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                Log.e(TAG, "validateVAT: " + response.toString());
                resultListener.onSuccess(response);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "validateVAT: " + error.getLocalizedMessage());

                resultListener.onError(error);
            }
        });

        // The request is tagged with TAG, the class name, so every request from this class shares
        // one tag in the queue.
        EvvetroApplication.getInstance().addToRequestQueue(sr, TAG);
    }

    /**
     * Follows the same flow as validateVAT but has no useServices flag, so the URL carries only
     * code and country.
     */
    public void validateFiscalCode(String code, String country, final VolleyJSONObjectResponseListener resultListener) {
        AuthJsonObjectRequest sr = null;
        final JSONObject jObj = new JSONObject();
        try {
            jObj.put("code", code);
            jObj.put("country", country);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uri.encode escapes reserved characters, so a code of "AB 12" is sent as AB%2012.
        String _url = String.format("https://api.evvetro.com/validation/action/fiscalcode?code=%1$s&country=%2$s",
                Uri.encode(code), Uri.encode(country));
        sr = new AuthJsonObjectRequest(Request.Method.GET, _url, jObj, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                Log.e(TAG, "validateFiscalCode: " + response.toString());
                resultListener.onSuccess(response);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "validateFiscalCode: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(sr, TAG);
    }

}
