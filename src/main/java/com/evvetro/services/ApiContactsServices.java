/*
 * Wraps the contact endpoints in a singleton that is created the first time it is asked for. Every
 * method builds an authenticated JSON request and queues it on the application's request queue.
 * The result comes back through the listener's onSuccess or onError once the call completes. Only
 * the paged listing writes its reply to the contacts cache file before telling the listener.
 * Single reads and the create, update and delete calls pass the reply straight through.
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

public class ApiContactsServices extends ApiBaseServices {
    /**
     * Log tag, and also the tag every request from this class is queued under.
     */
    private static final String TAG = "com.evvetro.services.ApiContactsServices";

    private static ApiContactsServices instance = null;

    protected ApiContactsServices() {
        // Exists only to defeat instantiation.
    }

    /**
     * Synchronized lazy creation: the first call builds the instance and every later call returns
     * it.
     */
    public static synchronized ApiContactsServices getInstance() {
        if (instance == null) {
            instance = new ApiContactsServices();
        }
        return instance;
    }

    /**
     * POSTs the contact JSON to the collection. Unlike a page fetch, the reply is not cached.
     */
    public void createContact(JSONObject contact, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/contact", contact,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "createContact: " + response.toString());
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "createContact: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * The page number times the page size gives the row offset. Page 0 reads from row 0, and page
     * 1 with size 20 reads from row 20.
     */
    public void getContactsInPage(int page, final VolleyJSONObjectResponseListener resultListener)
    {
        String uri  = getUrlWithParametersForPage("contact", page);
        Log.e(TAG, "getContactsInPage: https://api.billing.example/" + uri);

        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET, "https://api.billing.example/" + uri, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "getContactsInPage: " + response.toString());
                // Write errors are only printed. onSuccess still fires, so the listener gets the
                // data even when the cache file was not updated.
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
                Log.e(TAG, "getContactsInPage: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Ids are longs here. The value becomes the final path segment, and no request body is sent.
     */
    public void getContact(long id, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET, "https://api.billing.example/contact/" + id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "getContactsInPage: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getContactsInPage: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Replaces the contact with the given body via PUT on its own URL.
     */
    public void updateContact(long id, JSONObject contact, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.PUT, "https://api.billing.example/contact/" + id, contact, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "updateContact: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "updateContact: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Sends a DELETE with no body to the contact URL. The outcome arrives only through the
     * listener.
     */
    public void deleteContact(long id, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.DELETE, "https://api.billing.example/contact/" + id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "deleteContact: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "deleteContact: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Cache file that getContactsInPage writes inside the JSON folder.
     */
    @Override
    public String filename() {
        return "contacts.json";
    }
}
