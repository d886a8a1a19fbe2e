/*
 * Wraps the credit note endpoints in a singleton that is created the first time it is asked for.
 * It also covers two server-side actions: issuing the next credit note code for a fiscal year, and
 * computing totals for a list of products. Every call builds an authenticated JSON request, queues
 * it on the application's request queue and answers later through the listener. Both paged
 * listings write their reply to the same cache file before calling onSuccess, while the other
 * calls pass replies straight through. One listing is scoped to the user's current fiscal year
 * through the base helper, and the other to a date range in a URL built by hand.
 */
package com.evvetro.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.helpers.FileSystemHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.requests.AuthJsonObjectRequest;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCreditnotesServices extends ApiBaseServices {
    /**
     * Log tag, and also the request-queue tag shared by every call here.
     */
    private static final String TAG = "com.evvetro.services.ApiCreditnotesServices";

    /**
     * Stays null until the first getInstance call.
     */
    private static ApiCreditnotesServices instance = null;

    /**
     * Set while the instance is being constructed, so the application object must already exist
     * the first time getInstance is called.
     */
    private SharedPreferences mPrefs = EvvetroApplication.getInstance().getSharedPreferences("evvetro", Context.MODE_PRIVATE);

    protected ApiCreditnotesServices() {
        // Exists only to defeat instantiation.
    }

    /**
     * Synchronized so that concurrent first calls can't create two instances.
     */
    public static synchronized ApiCreditnotesServices getInstance() {
        if (instance == null) {
            instance = new ApiCreditnotesServices();
        }
        return instance;
    }

    /**
     * POSTs a new credit note. The reply goes to the listener without being cached.
     */
    public void create(JSONObject body, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/creditnote", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "createCreditnote: " + response.toString());
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "createCreditnote: " + error.toString());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Lists a page of credit notes for the current fiscal year, which is read from UserHelper at
     * call time, so a change of year only affects later calls. Page 1 builds
     * "creditnote?pagesize=20&row=20&fiscalYear=" followed by that year.
     */
    public void getCreditnoteInPage(int page, final VolleyJSONObjectResponseListener resultListener)
    {
        String uri = getUrlWithParametersForPageAndFiscalYear("creditnote", page, UserHelper.getInstance().currentFiscalYear());
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET, "https://api.billing.example/" + uri, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "getCreditnoteInPage: " + response.toString());
                // A write failure is only printed, and the listener is still told of success.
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
                Log.e(TAG, "getCreditnoteInPage: " + error.toString());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Date-range variant that builds the absolute URL itself. It uses the same paging rule, with
     * fromdate and todate in place of fiscalYear. The two strings go into the URL exactly as
     * given, and page 0 yields pagesize=20 and row=0.
     */
    public void getCreditnoteInPage(String fromDate, String toDate, int page, final VolleyJSONObjectResponseListener resultListener)
    {
        String result = String.format("https://api.billing.example/creditnote?pagesize=%1$s&row=%2$s&fromdate=%3$s&todate=%4$s", PAGE_SIZE, PAGE_SIZE * page, fromDate, toDate);
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET, result, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "getCreditnoteInPage: " + response.toString());
                // Writes to the same cache file as the fiscal-year listing. As there, a write
                // failure is printed and onSuccess still runs.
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
                Log.e(TAG, "getCreditnoteInPage: " + error.toString());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Reads one credit note by putting its id in the path. No request body is sent.
     */
    public void getCreditnote(int id, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET, "https://api.billing.example/creditnote/" + id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "getCreditnote: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getCreditnote: " + error.toString());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * PUTs the whole body to the credit note's path and hands the reply on unchanged.
     */
    public void updateCreditnote(int id, JSONObject body, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.PUT, "https://api.billing.example/creditnote/" + id, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "updateCreditnote: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "updateCreditnote: " + error.toString());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Sends a DELETE with no body. Success and failure both arrive only through the listener.
     */
    public void deleteCreditnote(int id, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.DELETE, "https://api.billing.example/creditnote/" + id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "deleteCreditnote: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "deleteCreditnote: " + error.toString());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Asks the server for the next credit note code in the given fiscal year. The year travels in
     * the POST body under "FiscalYear", not in the URL.
     */
    public void nextCreditnoteCode(String fiscalYear, final VolleyJSONObjectResponseListener resultListener)
    {
        JSONObject body = new JSONObject();
        // A JSONException here is only printed, and the request is still sent with whatever the
        // body holds at that point.
        try {
            body.put("FiscalYear", fiscalYear);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/creditnote/action/nextcode", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "nextCreditnoteCode: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "nextCreditnoteCode: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Sends the products, currency and fiscal account regime id to the server's calculatetotals
     * action and passes the server's reply to the listener. No totals are computed locally.
     */
    public void computeAmounts(JSONArray products, String currency, int fiscalAccountRegimeId, final VolleyJSONObjectResponseListener resultListener)
    {
        JSONObject body = new JSONObject();
        // If any put throws, the later keys are skipped, yet the request is still queued.
        try {
            body.put("Products", products);
            body.put("Currency", currency);
            body.put("FiscalAccountRegimeID", fiscalAccountRegimeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/creditnote/action/calculatetotals", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "computeAmounts: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "computeAmounts: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Cache file that both paged listings write inside the JSON folder.
     */
    @Override
    public String filename() {
        return "creditnotes.json";
    }
}
