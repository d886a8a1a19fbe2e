/*
 * Wraps the invoice endpoints of the billing API as asynchronous Volley calls behind one lazily
 * built singleton. Each public method builds an AuthJsonObjectRequest from the given or assembled
 * JSON body, adds it to the application's shared request queue under this class's tag, and returns
 * at once. The outcome arrives later through the caller's listener, with successes and
 * VolleyErrors passed through unchanged. The two page readers also write each fetched page to one
 * JSON file in the helper's folder before notifying, so that file holds only the most recent page.
 * The action methods build small request bodies from their arguments instead of taking a ready
 * JSON object.
 */
package com.evvetro.services;

import android.content.Context;
import android.content.SharedPreferences;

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

public class ApiInvoicesServices extends ApiBaseServices {

    /**
     * Built on first use by getInstance and then shared by every caller; null until then.
     */
    private static ApiInvoicesServices instance = null;
    private static final String TAG = ApiInvoicesServices.class.getName();
    /**
     * Opened when the singleton is built, so the application object must already exist by the
     * first getInstance call.
     */
    private SharedPreferences mPrefs = EvvetroApplication.getInstance().getSharedPreferences("evvetro", Context.MODE_PRIVATE);

    protected ApiInvoicesServices() {
    }

    // Singleton
    public static synchronized ApiInvoicesServices getInstance() {
        // The method is synchronized, so two threads calling at once still create only one
        // instance.
        if (instance == null) {
            instance = new ApiInvoicesServices();
        }
        return instance;
    }

    //
    // Create
    //
    public void createInvoice(JSONObject invoice, final VolleyJSONObjectResponseListener resultListener) {

        // Posts the caller's invoice object as the body and hands the server's reply, or the
        // error, straight to the listener without inspecting it.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/invoice", invoice, new Response.Listener<JSONObject>() {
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

        // The request is only queued here; the callbacks above run later, when the queue completes
        // it.
        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    //
    // Read
    //
    public void getInvoicesInPage(int page, final VolleyJSONObjectResponseListener resultListener) {

        // The fiscal year is read when the call is made, not when the response arrives, so the URL
        // reflects the year selected at that moment.
        String fiscalYear = UserHelper.getInstance().currentFiscalYear();
        // The path and its page and fiscal-year query come from the base class helper; only the
        // host prefix is added here.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.GET, "https://api.billing.example/" + getUrlWithParametersForPageAndFiscalYear("invoice", page, fiscalYear), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {

                // Save to file
                try {
                    // Written to the fixed invoices.json name, so each page fetched by either
                    // overload replaces the previous one in the cache file.
                    FileSystemHelper.getInstance().writeJson(object, FileSystemHelper.getInstance().getJsonFolder() + File.separator + filename());
                } catch (IOException e) {
                    // A failed write is only printed; the caller still receives onSuccess with the
                    // fetched page.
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

    public void getInvoicesInPage(String fromDate, String toDate, String paid, String expired, int page, final VolleyJSONObjectResponseListener resultListener) {

        // Fills the query by position: row is the zero-based offset page * PAGE_SIZE, so page 0
        // starts at row 0 and, were PAGE_SIZE 20, page 3 would start at row 60. The filter strings
        // are inserted verbatim, so they must already be valid in a query string, and a null
        // argument becomes the text null.
        final String url = String.format("https://api.billing.example/invoice?pagesize=%1$s&row=%2$s&fromdate=%3$s&todate=%4$s&paid=%5$s&expired=%6$s", PAGE_SIZE, page * PAGE_SIZE, fromDate, toDate, paid, expired);

        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {

                // Save to file
                try {
                    // Shares the invoices.json target with the page-only overload, so whichever of
                    // the two responded last is what the file holds.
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

        // The id is appended as the last path segment, so id 42 addresses invoice/42; the reply is
        // not cached.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.GET, "https://api.billing.example/invoice/" + id, null, new Response.Listener<JSONObject>() {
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

        // Sends the full invoice object with PUT to the same id-based path used for reading.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.PUT, "https://api.billing.example/invoice/" + id, invoice, new Response.Listener<JSONObject>() {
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

        // DELETE carries no body; whatever JSON the server returns is forwarded as is.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.DELETE, "https://api.billing.example/invoice/" + id, null, new Response.Listener<JSONObject>() {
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

        // If put fails, the exception is only printed and the request is still sent with the body
        // built so far.
        JSONObject invoice = new JSONObject();
        try {
            invoice.put("FiscalYear", currentYear);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POSTs to the nextcode action with a body holding only the fiscal year string passed in.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/invoice/action/nextcode", invoice, new Response.Listener<JSONObject>() {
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

    public void computeAmounts(JSONArray invoiceArray, String currency, int fiscalAccountRegimeId, final VolleyJSONObjectResponseListener resultListener) {

        // Wraps the product lines, currency and regime id into one body for the calculatetotals
        // action; the totals come back in the response object.
        JSONObject invoice = new JSONObject();
        try {
            invoice.put("Products", invoiceArray);
            invoice.put("Currency", currency);
            invoice.put("FiscalAccountRegimeID", fiscalAccountRegimeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/invoice/action/calculatetotals", invoice, new Response.Listener<JSONObject>() {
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

    public void transmitInvoice(int id, final VolleyJSONObjectResponseListener resultListener) {

        JSONObject invoice = new JSONObject();
        try {
            // The id travels in the POST body of the transmit action, not in the path as with get,
            // update and delete.
            invoice.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/invoice/action/transmit", invoice, new Response.Listener<JSONObject>() {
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
        // Bare file name; the page readers join it to the JSON folder themselves.
        return "invoices.json";
    }
}
