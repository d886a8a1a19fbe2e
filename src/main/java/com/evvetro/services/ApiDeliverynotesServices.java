/*
 * Sends delivery-note requests to the billing API: create a note, fetch a page of notes (by fiscal
 * year or by date range), and fetch, update or delete one note by id. It can also ask the server
 * for the next note code and have the server compute totals. Every public method builds an
 * AuthJsonObjectRequest, hands it to the application-wide request queue and returns at once. The
 * outcome reaches the caller only through the given VolleyJSONObjectResponseListener: onSuccess
 * with the response object, or onError with the VolleyError. Both page methods also save each
 * successful response to deliverynotes.json in the JSON folder before notifying the caller, and
 * one shared instance is obtained through getInstance().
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
 * This class extends ApiBaseServices and it manages the CRUD operations about deliverynotes on the API
 * server.
 */
public class ApiDeliverynotesServices extends ApiBaseServices {
    // TAG
    private static final String TAG = ApiDeliverynotesServices.class.getName();

    private SharedPreferences mPrefs;
    /**
     * Stays null until the first getInstance() call builds the shared instance.
     */
    private static ApiDeliverynotesServices instance = null;

    /**
     * Reads the app-wide "evvetro" preferences through the application singleton, so
     * EvvetroApplication must exist before the first getInstance() call.
     */
    protected ApiDeliverynotesServices() {
        mPrefs = EvvetroApplication.getInstance().getSharedPreferences("evvetro", Context.MODE_PRIVATE);
    }

    /**
     * Singleton
     */
    public static synchronized ApiDeliverynotesServices getInstance() {
        // The method is synchronized on the class, so two threads making the first call at the
        // same time cannot both see null and build two instances.
        if (instance == null) {
            instance = new ApiDeliverynotesServices();
        }
        return instance;
    }

    /**
     * Create a new Deliverynote
     *
     * @param body
     * @param resultListener
     */
    public void create(final JSONObject body, final VolleyJSONObjectResponseListener resultListener) {
        // POSTs the caller's body unchanged to the collection URL; nothing is added or checked
        // here, so body must already hold the whole note.
        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.POST,
                "https://api.billing.example/deliverynote",
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        Log.e(TAG, "createDeliverynote: " + resp.toString());
                        // The listener receives the same response object that was just logged;
                        // create writes nothing to disk, so deliverynotes.json does not yet list
                        // the new note.
                        resultListener.onSuccess(resp);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "createDeliverynote: " + error.toString());
                        // Any VolleyError, whether from the network, an HTTP status or parsing, is
                        // forwarded unchanged, so the caller must inspect it to tell these cases
                        // apart.
                        resultListener.onError(error);
                    }
                });

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Get the list of deliverynotes in a specific page
     *
     * @param page
     * @param resultListener
     */
    public void getDeliverynoteInPage(int page, final VolleyJSONObjectResponseListener resultListener) {
        // The base-class helper builds the path and query, and the fiscal year is read from
        // UserHelper while the request is being built; changing the year afterwards does not alter
        // a request that is already queued.
        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.GET,
                "https://api.billing.example/" + this.getUrlWithParametersForPageAndFiscalYear("deliverynote",
                        page, UserHelper.getInstance().currentFiscalYear()),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        Log.e(TAG, "getDeliverynoteInPage: " + resp.toString());
                        try {
                            // Overwrites deliverynotes.json with this page, so the file only ever
                            // holds the most recently received page and not an accumulated list.
                            FileSystemHelper.getInstance()
                                    .writeJson(resp, FileSystemHelper.getInstance().getJsonFolder()
                                            + File.separator + filename());
                        } catch (IOException e) {
                            // A failed write is only printed; the next line still reports success
                            // with the response in memory, so callers cannot tell whether the
                            // cache was updated.
                            e.printStackTrace();
                        }
                        resultListener.onSuccess(resp);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getDeliverynoteInPage: " + error.toString());
                resultListener.onError(error);
            }
        }
        );

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Get the list of deliverynotes in a specific page, filtered by date range
     *
     * @param fromDate
     * @param toDate
     * @param page
     * @param resultListener
     */
    public void getDeliverynoteInPage(String fromDate, String toDate, int page, final VolleyJSONObjectResponseListener resultListener) {
        // row is the offset of the first record, page times PAGE_SIZE, so page 0 starts at row 0
        // and, with a page size of 20, page 3 asks from row 60. fromDate and toDate are inserted
        // exactly as given, with no encoding here, so they must already be valid inside a query
        // string.
        String url = String.format("https://api.billing.example/deliverynote?pagesize=%1$s&row=%2$s&fromdate=%3$s&todate=%4$s",
                PAGE_SIZE,
                page * PAGE_SIZE,
                fromDate,
                toDate);

        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        Log.e(TAG, "getDeliverynoteInPage: " + resp.toString());
                        try {
                            // This is the same file the fiscal-year overload writes, so a
                            // date-filtered page replaces a cached unfiltered one and the reverse.
                            FileSystemHelper.getInstance()
                                    .writeJson(resp, FileSystemHelper.getInstance().getJsonFolder()
                                            + File.separator + filename());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        resultListener.onSuccess(resp);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getDeliverynoteInPage: " + error.toString());
                resultListener.onError(error);
            }
        }
        );

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Get a Deliverynote identified by its ID
     *
     * @param id
     * @param resultListener
     */
    public void getDeliverynote(int id, final VolleyJSONObjectResponseListener resultListener) {
        // The int id is appended directly to the path, e.g. 42 gives .../deliverynote/42, and no
        // range check is made here.
        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.GET,
                "https://api.billing.example/deliverynote/" + id,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        Log.e(TAG, "getDeliverynote: " + resp.toString());
                        resultListener.onSuccess(resp);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getDeliverynote: " + error.toString());
                resultListener.onError(error);
            }
        }
        );

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Update a Deliverynote identified by its ID
     *
     * @param id
     * @param body
     * @param resultListener
     */
    public void updateDeliverynote(int id, final JSONObject body, final VolleyJSONObjectResponseListener resultListener) {
        // PUT sends body for the note with that id; the response goes to the listener untouched
        // and nothing is written to disk, so deliverynotes.json can be stale until a page is
        // fetched again.
        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.PUT,
                "https://api.billing.example/deliverynote/" + id,
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        Log.e(TAG, "updateDeliverynote: " + resp.toString());
                        resultListener.onSuccess(resp);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "updateDeliverynote: " + error.toString());
                        resultListener.onError(error);
                    }
                });

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Delete a Deliverynote identified by its ID
     *
     * @param id
     * @param resultListener
     */
    public void deleteDeliverynote(int id, final VolleyJSONObjectResponseListener resultListener) {
        // DELETE sends no body; like update, it leaves deliverynotes.json as it was, so a cached
        // page may still list the removed note.
        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.DELETE,
                "https://api.billing.example/deliverynote/" + id,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        Log.e(TAG, "deleteDeliverynote: " + resp.toString());
                        resultListener.onSuccess(resp);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "deleteDeliverynote: " + error.toString());
                resultListener.onError(error);
            }
        }
        );

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Get the next deliverynote code value
     *
     * @param fiscalYear
     * @param resultListener
     */
    public void nextDeliverynoteCode(String fiscalYear, final VolleyJSONObjectResponseListener resultListener) {
        // The fiscal year travels in the POST body under FiscalYear, not in the URL as it does for
        // the page request.
        JSONObject body = new JSONObject();
        try {
            body.put("FiscalYear", fiscalYear);
        } catch (JSONException e) {
            // If put fails, the exception is only printed and the request is still sent, with an
            // empty body.
            e.printStackTrace();
        }

        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.POST,
                "https://api.billing.example/deliverynote/action/nextcode",
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        Log.e(TAG, "nextDeliverynoteCode: " + resp.toString());
                        resultListener.onSuccess(resp);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "nextDeliverynoteCode: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Compute the deliverynote amounts
     *
     * @param products
     * @param currency
     * @param fiscalAccountRegimeId
     * @param resultListener
     */
    public void computeAmounts(JSONArray products, String currency, int fiscalAccountRegimeId,
                               final VolleyJSONObjectResponseListener resultListener) {
        // Keys are put in this order, and a JSONException on one skips the puts after it; the
        // request is then still sent with whatever was added.
        JSONObject params = new JSONObject();
        try {
            params.put("Products", products);
            params.put("Currency", currency);
            params.put("FiscalAccountRegimeID", fiscalAccountRegimeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The totals are computed by the server, not here, and the result arrives only through
        // onSuccess.
        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.POST,
                "https://api.billing.example/deliverynote/action/calculatetotals",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        Log.e(TAG, "computeAmounts: " + resp.toString());
                        resultListener.onSuccess(resp);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "computeAmounts: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public String filename() {
        // The name that both page methods append to the JSON folder path for their cache file.
        return "deliverynotes.json";
    }
}
