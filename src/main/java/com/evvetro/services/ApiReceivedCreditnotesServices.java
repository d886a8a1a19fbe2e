/*
 * Turns each received-credit-note operation into an authenticated Volley JSON request and returns
 * nothing directly. Each method picks the HTTP method, URL and optional body, then attaches
 * callbacks that log and hand the response or VolleyError to the caller's
 * VolleyJSONObjectResponseListener. It queues the request under TAG on the application's shared
 * queue. Results therefore arrive asynchronously after the method has returned. The two page loads
 * write the response to disk before notifying the listener, using the name that filename()
 * supplies to the base class contract.
 */
package com.evvetro.services;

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
 * Singleton client for received (supplier) credit notes, the same calls as ApiCreditnotesServices
 * on the receivedcreditnote endpoint. Page loads save their response as receivedcreditnotes.json;
 * single-item and action calls do not.
 */
public class ApiReceivedCreditnotesServices extends ApiBaseServices {
    /**
     * Used both as the log tag and as the tag every request is queued under, so the queue can
     * group this client's requests.
     */
    private static final String TAG = "com.evvetro.services.ApiReceivedCreditnotesServices";

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ApiReceivedCreditnotesServices instance = null;

    /**
     * Protected so callers go through getInstance while subclasses can still construct it.
     */
    protected ApiReceivedCreditnotesServices() {
    }

    /**
     * Synchronized so two threads calling it at the same time still end up with a single instance.
     */
    public static synchronized ApiReceivedCreditnotesServices getInstance() {
        if (instance == null) {
            instance = new ApiReceivedCreditnotesServices();
        }
        return instance;
    }

    /**
     * POSTs the caller's body unchanged to the collection URL; the server's reply is forwarded as
     * it arrives, without parsing.
     */
    public void create(JSONObject body, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/receivedcreditnote", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "createReceivedCreditnote: " + response.toString());
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "createReceivedCreditnote: " + error.toString());
                resultListener.onError(error);
            }
        });

        // Nothing is sent until the request is queued, and the listener runs later, so callers
        // must act in onSuccess or onError rather than after this call.
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Always filters by the user's current fiscal year.
     */
    public void getReceivedCreditnoteInPage(int page, final VolleyJSONObjectResponseListener resultListener)
    {
        // The base class builds the relative path with paging and the fiscal year; it is then
        // appended to the fixed API root.
        String uri = getUrlWithParametersForPageAndFiscalYear("receivedcreditnote", page, UserHelper.getInstance().currentFiscalYear());
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET, "https://api.billing.example/" + uri, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "getReceivedCreditnoteInPage: " + response.toString());
                try {
                    // The file is written before onSuccess so a listener reading it sees this
                    // page. A failed write is only printed and the listener is still called. Every
                    // page and both variants use the same path.
                    FileSystemHelper.getInstance().writeJson(response, FileSystemHelper.getInstance().getJsonFolder() + File.separator + filename());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getReceivedCreditnoteInPage: " + error.toString());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Date-range variant. It builds the whole URL itself and sends no fiscal year.
     */
    public void getReceivedCreditnoteInPage(String fromDate, String toDate, int page, final VolleyJSONObjectResponseListener resultListener)
    {
        // The row offset is PAGE_SIZE * page, so page 0 starts at row 0 and page 2 at row 2 *
        // PAGE_SIZE, with pages counted from 0. The dates go into the query exactly as passed.
        String result = String.format("https://api.billing.example/receivedcreditnote?pagesize=%1$s&row=%2$s&fromdate=%3$s&todate=%4$s", PAGE_SIZE, PAGE_SIZE * page, fromDate, toDate);
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET, result, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "getReceivedCreditnoteInPage: " + response.toString());
                try {
                    // Same disk write as the fiscal-year variant, to the same file name, so
                    // whichever page load finished last is the one left on disk.
                    FileSystemHelper.getInstance().writeJson(response, FileSystemHelper.getInstance().getJsonFolder() + File.separator + filename());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getReceivedCreditnoteInPage: " + error.toString());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * GETs one credit note by its id appended to the path; the response is not saved to disk.
     */
    public void getReceivedCreditnote(int id, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET, "https://api.billing.example/receivedcreditnote/" + id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "getReceivedCreditnote: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getReceivedCreditnote: " + error.toString());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * PUTs the whole body to the item's URL; the server decides how the stored note changes.
     */
    public void updateReceivedCreditnote(int id, JSONObject body, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.PUT, "https://api.billing.example/receivedcreditnote/" + id, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "updateReceivedCreditnote: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "updateReceivedCreditnote: " + error.toString());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * DELETE with no body, addressed only by the id in the path.
     */
    public void deleteReceivedCreditnote(int id, final VolleyJSONObjectResponseListener resultListener)
    {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.DELETE, "https://api.billing.example/receivedcreditnote/" + id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "deleteReceivedCreditnote: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "deleteReceivedCreditnote: " + error.toString());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Asks the server for the next received credit note code in the given fiscal year.
     */
    public void nextReceivedCreditnoteCode(String fiscalYear, final VolleyJSONObjectResponseListener resultListener)
    {
        // If the put fails, the exception is only printed and the request still goes out, with a
        // body lacking FiscalYear.
        JSONObject body = new JSONObject();
        try {
            body.put("FiscalYear", fiscalYear);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/receivedcreditnote/action/nextcode", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "nextReceivedCreditnoteCode: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "nextReceivedCreditnoteCode: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Totals come from the server. The products, currency and the document's fiscal parameters
     * (sent under "FiscalParameters", as in the document itself) are posted.
     */
    public void computeAmounts(JSONArray products, String currency, JSONObject fiscalParameters, final VolleyJSONObjectResponseListener resultListener)
    {
        // The products array and the fiscal parameters object are nested as given, so they must
        // already have the shape the server expects.
        JSONObject body = new JSONObject();
        try {
            body.put("Products", products);
            body.put("Currency", currency);
            body.put("FiscalParameters", fiscalParameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The server's computed totals reach the listener unchanged; no amounts are computed on
        // the device.
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/receivedcreditnote/action/calculatetotals", body, new Response.Listener<JSONObject>() {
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
     * Used by the page loads to name their file under getJsonFolder, joined with the platform's
     * path separator.
     */
    @Override
    public String filename() {
        return "receivedcreditnotes.json";
    }
}
