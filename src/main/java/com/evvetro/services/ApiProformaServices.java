/*
 * Wraps the remote proforma endpoints in Volley JSON requests: create, two paged listings, fetch,
 * update and delete by id, plus next-code and totals actions. Every method builds an
 * AuthJsonObjectRequest, attaches a success listener and an error listener that log and then
 * forward to the caller's VolleyJSONObjectResponseListener, and hands the request to the
 * application-wide request queue. Calls return at once, and results arrive later through the
 * listener. Only the two paged listings also write the response to a JSON file under
 * FileSystemHelper's JSON folder, named by filename(), before reporting success.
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

/**
 * Process-wide singleton built on ApiBaseServices, which supplies PAGE_SIZE, the page/fiscal-year
 * URL helper and the filename() hook overridden at the end of this class.
 */
public class ApiProformaServices extends ApiBaseServices {
    /**
     * Fully qualified class name, used as both the log tag and the request-queue tag, so every
     * request queued here carries the same tag.
     */
    private static final String TAG = ApiProformaServices.class.getName();
    /**
     * Created lazily by getInstance() and then kept for the life of the process.
     */
    private static ApiProformaServices instance;
    private SharedPreferences mPrefs;

    /**
     * Reads the application singleton, so it must not run before that instance exists; protected
     * so subclasses can still be built.
     */
    protected ApiProformaServices() {
        mPrefs = EvvetroApplication.getInstance().getSharedPreferences("evvetro", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance; the first call
     * pays the construction cost.
     */
    public static synchronized ApiProformaServices getInstance() {
        if (instance == null) {
            instance = new ApiProformaServices();
        }

        return instance;
    }

    /**
     * Sends the caller's body unchanged as a POST to the proforma collection; the server's JSON
     * reply goes to onSuccess, and any Volley failure goes to onError.
     */
    public void create(JSONObject body, final VolleyJSONObjectResponseListener resultListener) {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing-service.example/proforma", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "createProforma: " + response.toString());
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "createProforma: " + error.toString());
                resultListener.onError(error);
            }
        });

        // Queuing starts the request asynchronously; both listeners are invoked later by Volley,
        // not before this method returns.
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Builds the list URL through the base-class helper from the page index and the current fiscal
     * year taken from UserHelper at call time, so a fiscal-year change affects only later calls.
     */
    public void getProformaInPage(int pageIndex, final VolleyJSONObjectResponseListener resultListener) {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET,
                "https://api.billing-service.example/" + getUrlWithParametersForPageAndFiscalYear("proforma", pageIndex, UserHelper.getInstance().currentFiscalYear()), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "getProformaInPage: " + response.toString());
                        try {
                            // Both paging overloads write to the same path, so the filtered and
                            // unfiltered listings share one cache file under the JSON folder.
                            FileSystemHelper.getInstance().writeJson(response, FileSystemHelper.getInstance().getJsonFolder() + File.separator + filename());
                        } catch (IOException e) {
                            // A failed write is only printed; it does not stop the caller from
                            // receiving the response.
                            e.printStackTrace();
                        }
                        // Runs after the write attempt, so the caller is notified only once the
                        // file step has finished or failed.
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getProformaInPage: " + error.toString());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Filtered listing; the date, paid and expired strings are placed into the query as given, and
     * a null string becomes the text "null" through String.format.
     */
    public void getProformaInPage(String fromDate, String toDate, String isPaid, String isExpired, int pageIndex, final VolleyJSONObjectResponseListener resultListener) {
        // The row offset is pageIndex times PAGE_SIZE; for example, with a page size of 20, page 0
        // starts at row 0 and page 2 at row 40.
        String url = String.format("https://api.billing-service.example/proforma?pagesize=%1$s&row=%2$s&fromdate=%3$s&todate=%4$s&paid=%5$s&expired=%6$s", PAGE_SIZE, pageIndex * PAGE_SIZE, fromDate, toDate, isPaid, isExpired);
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "getProformaInPage: " + response.toString());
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
                Log.e(TAG, "getProformaInPage: " + error.toString());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * The id is appended as a path segment, so id 15 requests the proforma collection path
     * followed by "/15".
     */
    public void getProforma(int proformaID, final VolleyJSONObjectResponseListener resultListener) {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET,
                "https://api.billing-service.example/proforma/" + proformaID, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "getProforma: " + response.toString());
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getProforma: " + error.toString());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * PUT to the same per-id path used by getProforma, with the caller's body as the replacement
     * content.
     */
    public void updateProforma(int proformaID, final JSONObject body, final VolleyJSONObjectResponseListener resultListener) {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.PUT, "https://api.billing-service.example/proforma/" + proformaID, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "updateProforma: " + response.toString());
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "updateProforma: " + error.toString());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * DELETE with no body; the reply still goes through the JSON response listener, like the other
     * calls.
     */
    public void deleteProforma(int proformaID, final VolleyJSONObjectResponseListener resultListener) {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.DELETE, "https://api.billing-service.example/proforma/" + proformaID, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "deleteProforma: " + response.toString());
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "deleteProforma: " + error.toString());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * methods specific for proformas
     */
    public void nextProformaCode(String fiscalYear, final VolleyJSONObjectResponseListener resultListener) {
        // The request body holds a single FiscalYear field and carries no other data about the
        // proforma.
        JSONObject body = new JSONObject();
        try {
            body.put("FiscalYear", fiscalYear);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POST to the next-code action under the proforma path; the reply holding the code is
        // passed to onSuccess as received.
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing-service.example/proforma/action/nextcode", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "nextProformaCode: " + response.toString());
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs getLocalizedMessage(), which can be null for some Volley errors, in which
                // case the log shows "null".
                Log.e(TAG, "nextProformaCode: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Asks the server to compute totals for the given products, currency and fiscal regime id
     * rather than computing them locally; the reply is forwarded unchanged.
     */
    public void computeAmounts(JSONArray products, String currency, int fiscalAccountRegimeID, final VolleyJSONObjectResponseListener resultListener) {
        // Field names must match what the totals action reads: Products, Currency and
        // FiscalAccountRegimeID.
        JSONObject body = new JSONObject();
        try {
            body.put("Products", products);
            body.put("Currency", currency);
            body.put("FiscalAccountRegimeID", fiscalAccountRegimeID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The action path mirrors nextcode: the collection path followed by an action segment.
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing-service.example/proforma/action/calculatetotals", body,
                new Response.Listener<JSONObject>() {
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
     * Supplies the base class's file-name hook and names the cache file the paging listings write.
     */
    @Override
    public String filename() {
        return "proformas.json";
    }
}
