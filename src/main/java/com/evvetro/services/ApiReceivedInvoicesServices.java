/*
 * Each public method builds one authenticated JSON request against the received-invoice endpoint,
 * adds it to the application's request queue under TAG, and passes the parsed response or the
 * Volley error to the caller's listener unchanged. Every call returns at once, and the listener
 * runs later, so callers cannot read a result when the method returns. Both page reads write their
 * response to the same file named by filename(), so whichever response arrives last replaces the
 * one before. The shared object comes from getInstance and keeps no state between requests.
 */
package com.evvetro.services;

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
 * Singleton for received (supplier) invoices, the same calls as ApiInvoicesServices on the
 * receivedinvoice endpoint. Every request is queued under TAG and its response or error is passed
 * to the caller's listener. Page reads also cache the response to receivedinvoices.json.
 */
public class ApiReceivedInvoicesServices extends ApiBaseServices {

    /**
     * Stays null until the first getInstance call creates the shared object.
     */
    private static ApiReceivedInvoicesServices instance = null;
    /**
     * The class's full name, so all requests from this service carry one tag, and services that
     * use their own class names get different tags.
     */
    private static final String TAG = ApiReceivedInvoicesServices.class.getName();

    /**
     * Protected rather than private, so a subclass or code in this package can still make a
     * separate instance without getInstance.
     */
    protected ApiReceivedInvoicesServices() {
    }

    // Singleton
    public static synchronized ApiReceivedInvoicesServices getInstance() {
        // Because getInstance is synchronized, the check and the assignment happen as one step, so
        // two threads calling at the same moment get the same object.
        if (instance == null) {
            instance = new ApiReceivedInvoicesServices();
        }
        return instance;
    }

    //
    // Create
    //
    public void createInvoice(JSONObject invoice, final VolleyJSONObjectResponseListener resultListener) {

        // The invoice JSON is sent as the POST body exactly as the caller built it.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/receivedinvoice", invoice, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultListener.onError(error);
            }
        });

        // Queuing is asynchronous: the listener is called later, after the server answers or the
        // request fails.
        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    //
    // Read
    //
    public void getInvoicesInPage(int page, final VolleyJSONObjectResponseListener resultListener) {

        // Filtered by the fiscal year selected at the moment of the call.
        String fiscalYear = UserHelper.getInstance().currentFiscalYear();
        // The path and query come from the base-class helper, given the resource name, the page
        // and the year read just above.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.GET, "https://api.billing.example/" + getUrlWithParametersForPageAndFiscalYear("receivedinvoice", page, fiscalYear), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {

                // Save to file (last page fetched); a failed write is only printed.
                try {
                    // The cache is written before onSuccess, so a listener that reads the file
                    // sees this response. Every page overwrites the same file, so the file holds
                    // only the most recent page.
                    FileSystemHelper.getInstance().writeJson(object, FileSystemHelper.getInstance().getJsonFolder() + File.separator + filename());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                resultListener.onSuccess(object);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    /**
     * Unlike the other overload, this one adds no fiscal year. The row offset is page times
     * PAGE_SIZE: with a page size of 20, page 2 sends row=40.
     */
    public void getInvoicesInPage(String fromDate, String toDate, String paid, String expired, int page, final VolleyJSONObjectResponseListener resultListener) {

        // The filter strings are inserted as given, without URL encoding.
        final String url = String.format("https://api.billing.example/receivedinvoice?pagesize=%1$s&row=%2$s&fromdate=%3$s&todate=%4$s&paid=%5$s&expired=%6$s", PAGE_SIZE, page * PAGE_SIZE, fromDate, toDate, paid, expired);

        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {

                // Save to file
                try {
                    // This is the same file the unfiltered read writes, so filtered and unfiltered
                    // results overwrite each other.
                    FileSystemHelper.getInstance().writeJson(object, FileSystemHelper.getInstance().getJsonFolder() + File.separator + filename());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                resultListener.onSuccess(object);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    public void getInvoice(int id, final VolleyJSONObjectResponseListener resultListener) {

        // The id goes into the path, and the single invoice is not cached.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.GET, "https://api.billing.example/receivedinvoice/" + id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                resultListener.onSuccess(object);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    //
    //  Update
    //
    public void updateInvoice(int id, JSONObject invoice, final VolleyJSONObjectResponseListener resultListener) {

        // PUT sends the whole invoice object to receivedinvoice/{id}. Because id is an int, the
        // path needs no encoding.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.PUT, "https://api.billing.example/receivedinvoice/" + id, invoice, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    //
    // Delete
    //
    public void deleteInvoice(int id, final VolleyJSONObjectResponseListener resultListener) {

        // The request has no body, and whatever the server answers is passed on as received.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.DELETE, "https://api.billing.example/receivedinvoice/" + id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                resultListener.onSuccess(object);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    //
    // Next invoice code
    //
    public void nextInvoiceCode(String currentYear, final VolleyJSONObjectResponseListener resultListener) {

        // If currentYear is null, org.json drops the key, so the body is sent as an empty object.
        JSONObject invoice = new JSONObject();
        try {
            // If put throws, the exception is only printed, and the request below is still sent
            // with whatever the object holds.
            invoice.put("FiscalYear", currentYear);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Nothing here reads the returned code. The listener gets the whole response object.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/receivedinvoice/action/nextcode", invoice, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    /**
     * Totals are computed by the server. Received documents have no fiscal regime id: they send
     * their fiscal parameters (the object DocumentApebIncomingV2Fragment.buildFiscalParameters
     * builds) under "FiscalParameters", the key the document itself uses.
     */
    public void computeAmounts(JSONArray invoiceArray, String currency, JSONObject fiscalParameters, final VolleyJSONObjectResponseListener resultListener) {

        JSONObject invoice = new JSONObject();
        // Any of the three keys whose value is null is left out of the body, as in
        // nextInvoiceCode. If one put throws, the keys after it are skipped, and the request is
        // still queued.
        try {
            invoice.put("Products", invoiceArray);
            invoice.put("Currency", currency);
            invoice.put("FiscalParameters", fiscalParameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No response is cached here. The listener gets the server's totals as returned.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/receivedinvoice/action/calculatetotals", invoice, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    // Filename
    @Override
    public String filename() {
        // Only the two page reads write to this name. The other calls in this class never touch
        // the file.
        return "receivedinvoices.json";
    }
}
