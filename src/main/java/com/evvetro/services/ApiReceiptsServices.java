/*
 * Client for the remote receipt endpoints, built the same way as the proforma client: each public
 * method wraps one REST call in an AuthJsonObjectRequest, queues it on the shared Volley queue
 * under this class's tag, and reports the result through the caller's
 * VolleyJSONObjectResponseListener. The paged listings also save each response under the JSON
 * folder before notifying the caller. Receipt creation is the one place that, on failure, also
 * logs the raw server response body so rejected payloads can be inspected.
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
 * Singleton service for receipts; ApiBaseServices provides PAGE_SIZE, the paging URL builder and
 * the filename() contract.
 */
public class ApiReceiptsServices extends ApiBaseServices {
    /**
     * The class name serves as both the log tag and the Volley request tag for everything this
     * service queues.
     */
    private static final String TAG = ApiReceiptsServices.class.getName();
    /**
     * Assigned on the first getInstance() call and reused on every later one.
     */
    private static ApiReceiptsServices instance;
    private SharedPreferences mPrefs;

    /**
     * Depends on the application singleton already being available for its SharedPreferences
     * lookup.
     */
    protected ApiReceiptsServices() {
        mPrefs = EvvetroApplication.getInstance().getSharedPreferences("evvetro", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still yield exactly one instance.
     */
    public static synchronized ApiReceiptsServices getInstance() {
        if (instance == null) {
            instance = new ApiReceiptsServices();
        }

        return instance;
    }

    /**
     * POSTs the caller-built receipt JSON unchanged to the receipt collection and forwards the
     * server's reply or error.
     */
    public void create(JSONObject body, final VolleyJSONObjectResponseListener resultListener) {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing-service.example/receipt", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "createReceipt: " + response.toString());
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "createReceipt: " + error.toString());
                // networkResponse is absent when no HTTP response came back, such as on a timeout
                // or connection failure, and data can be absent too, so both are checked before
                // the body is decoded.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // Decodes the error body with the platform default charset, which shows the
                    // server's explanation of a rejected receipt in the log.
                    Log.e(TAG, new String(error.networkResponse.data));
                }
                resultListener.onError(error);
            }
        });

        // The request runs on Volley's queue, and the listeners fire later, after this method has
        // returned.
        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * The list URL comes from the base-class helper, using the page index and the fiscal year
     * UserHelper reports at the moment of the call.
     */
    public void getReceiptInPage(int pageIndex, final VolleyJSONObjectResponseListener resultListener) {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET,
                "https://api.billing-service.example/" + getUrlWithParametersForPageAndFiscalYear("receipt", pageIndex, UserHelper.getInstance().currentFiscalYear()), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "getReceiptInPage: " + response.toString());
                        try {
                            // The same cache path is used by both paging overloads, so they share
                            // one file for receipt listings.
                            FileSystemHelper.getInstance().writeJson(response, FileSystemHelper.getInstance().getJsonFolder() + File.separator + filename());
                        } catch (IOException e) {
                            // An IOException while saving is printed, and processing continues to
                            // the success callback.
                            e.printStackTrace();
                        }
                        // The caller gets the response whether or not the file was written.
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getReceiptInPage: " + error.toString());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Filtered listing by date range and paid/expired flags; string arguments go into the query
     * exactly as passed, and a null becomes the literal text "null".
     */
    public void getReceiptInPage(String fromDate, String toDate, String isPaid, String isExpired, int pageIndex, final VolleyJSONObjectResponseListener resultListener) {
        // Positional specifiers fix the parameter order, and row is the zero-based offset; for
        // example, with a page size of 20, pageIndex 3 gives row 60.
        String url = String.format("https://api.billing-service.example/receipt?pagesize=%1$s&row=%2$s&fromdate=%3$s&todate=%4$s&paid=%5$s&expired=%6$s", PAGE_SIZE, pageIndex * PAGE_SIZE, fromDate, toDate, isPaid, isExpired);
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "getReceiptInPage: " + response.toString());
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
                Log.e(TAG, "getReceiptInPage: " + error.toString());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Fetches one receipt by appending the numeric id to the collection path; for example, id 7
     * requests the receipt path followed by "/7".
     */
    public void getReceipt(int receiptID, final VolleyJSONObjectResponseListener resultListener) {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.GET,
                "https://api.billing-service.example/receipt/" + receiptID, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "getReceipt: " + response.toString());
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getReceipt: " + error.toString());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Sends the full body with PUT to the per-receipt path that getReceipt reads from.
     */
    public void updateReceipt(int receiptID, final JSONObject body, final VolleyJSONObjectResponseListener resultListener) {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.PUT, "https://api.billing-service.example/receipt/" + receiptID, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "updateReceipt: " + response.toString());
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "updateReceipt: " + error.toString());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Sends a DELETE with no body; the server's JSON reply, if any, is forwarded through
     * onSuccess.
     */
    public void deleteReceipt(int receiptID, final VolleyJSONObjectResponseListener resultListener) {
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.DELETE, "https://api.billing-service.example/receipt/" + receiptID, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "deleteReceipt: " + response.toString());
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "deleteReceipt: " + error.toString());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * methods specific for receipts
     */
    public void nextReceiptCode(String fiscalYear, final VolleyJSONObjectResponseListener resultListener) {
        // Only the fiscal year is sent; the server decides which receipt code comes next.
        JSONObject body = new JSONObject();
        try {
            body.put("FiscalYear", fiscalYear);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POST to the next-code action under the receipt path; the reply holding the code is
        // handed back unchanged.
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing-service.example/receipt/action/nextcode", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "nextReceiptCode: " + response.toString());
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getLocalizedMessage() may be null, and the log line then ends with "null".
                Log.e(TAG, "nextReceiptCode: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Delegates total calculation to the server's receipt action, sending the product list,
     * currency and fiscal regime id together.
     */
    public void computeAmounts(JSONArray products, String currency, int fiscalAccountRegimeID, final VolleyJSONObjectResponseListener resultListener) {
        // The keys Products, Currency and FiscalAccountRegimeID must match the fields the totals
        // action expects.
        JSONObject body = new JSONObject();
        try {
            body.put("Products", products);
            body.put("Currency", currency);
            body.put("FiscalAccountRegimeID", fiscalAccountRegimeID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Follows the same action-path pattern as nextcode, under the receipt collection.
        AuthJsonObjectRequest jsonObjReq = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing-service.example/receipt/action/calculatetotals", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "computeAmounts: " + response.toString());
                        resultListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the localized message is logged here, not the response body that the create
                // path logs.
                Log.e(TAG, "computeAmounts: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Implements the base-class hook and names the cache file that the receipt paging calls write.
     */
    @Override
    public String filename() {
        return "receipts.json";
    }
}
