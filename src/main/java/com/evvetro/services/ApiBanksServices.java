/*
 * Wraps the bank endpoints of the billing REST API in a singleton that is created the first time
 * it is asked for. Each method builds an authenticated JSON request for one endpoint and queues it
 * on the application's shared request queue. Each reports its outcome later through the supplied
 * listener's onSuccess or onError, and nothing is returned directly. Only the create path also
 * writes the server's reply to the cache file named by filename(), before the listener is told.
 * Paged listing relies on the base class to build its query string.
 */
package com.evvetro.services;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.helpers.FileSystemHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.requests.AuthJsonObjectRequest;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class ApiBanksServices extends ApiBaseServices {
    /**
     * TAG serves as the log tag and also as the tag attached to every request this class queues.
     */
    private static final String TAG = "com.evvetro.services.ApiBanksServices";
    /**
     * Holds the one shared instance. It stays null until the first getInstance call.
     */
    private static ApiBanksServices instance = null;

    protected ApiBanksServices() {
        // Exists only to defeat instantiation.
    }

    /**
     * Synchronized so that two threads calling at the same time can't both see null and each build
     * an instance. Every later call returns the stored object.
     */
    public static synchronized ApiBanksServices getInstance() {
        if (instance == null) {
            instance = new ApiBanksServices();
        }
        return instance;
    }

    /**
     * POSTs the given body to the bank collection. On success the reply is first written to the
     * cache file and then handed to the listener. On failure the VolleyError goes straight to
     * onError. The method returns as soon as the request is queued.
     */
    public void create(JSONObject body, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/bank", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "createBank: " + response.toString());
                        // A failure writing the cache file is only printed and doesn't stop the
                        // success callback, so the listener can't tell whether the file was
                        // written.
                        try {
                            FileSystemHelper.getInstance().writeJson(response, FileSystemHelper.getInstance().getJsonFolder() + File.separator + filename());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "createBank: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });

        // Queuing is what sends the request. Building the request object alone does nothing.
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Lists one page of banks, with page acting as a multiplier for the row offset. With the
     * default page size of 20, page 2 gives "bank?pagesize=20&row=40", so rows start at 40. Unlike
     * create, the page reply is not cached to disk.
     */
    public void getBanksInPage(int page, final VolleyJSONObjectResponseListener resultListener)
    {
        String uri = getUrlWithParametersForPage("bank", page);
        Log.e(TAG, "getBanksInPage: https://api.billing.example/" + uri);

        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET, "https://api.billing.example/" + uri, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "getBanksInPage: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getBanksInPage: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Fetches one bank by appending the id as the last path segment, so id 7 gives ".../bank/7".
     * The request has no body.
     */
    public void getBank(int id, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET, "https://api.billing.example/bank/" + id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "getBank: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getBank: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Sends the whole body with PUT to the bank's own URL and passes the server's reply through
     * unchanged.
     */
    public void updateBank(int id, JSONObject body, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.PUT, "https://api.billing.example/bank/" + id, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "updateBank: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "updateBank: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Removes the bank by id with a body-less DELETE. The listener gets whatever JSON object the
     * request delivers.
     */
    public void deleteBank(int id, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.DELETE, "https://api.billing.example/bank/" + id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "deleteBank: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "deleteBank: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Picks the default bank through a query parameter on the collection URL, not through an id in
     * the path.
     */
    public void getDefaultBank(final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET, "https://api.billing.example/bank?default=true", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "getDefaultBank: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getDefaultBank: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Name of the cache file that create writes inside the JSON folder.
     */
    @Override
    public String filename() {
        return "banks.json";
    }
}
