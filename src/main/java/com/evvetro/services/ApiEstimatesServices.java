/*
 * Sends estimate requests to the billing API with the same shape as the delivery-note service:
 * create, two page queries, and fetch, update or delete by id. It also covers the next-code action
 * and the server-side totals action. Each public method builds an AuthJsonObjectRequest, queues it
 * on the application-wide queue under this class's name and returns, and the result comes back
 * only through the listener's onSuccess or onError. No callback here logs anything. The two page
 * methods save each successful page to estimates.json in the JSON folder before notifying the
 * caller; the other calls leave that file untouched.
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

/**
 * The page methods rely on the inherited PAGE_SIZE and URL helper, and on filename() below for the
 * name of the cache file they write.
 */
public class ApiEstimatesServices extends ApiBaseServices {
    // TAG
    private static final String TAG = ApiEstimatesServices.class.getName();
    private SharedPreferences mPrefs;
    /**
     * Null until the first getInstance() call.
     */
    private static ApiEstimatesServices instance = null;

    /**
     * Reads the "evvetro" preferences through the application singleton, so EvvetroApplication
     * must exist before the first getInstance() call.
     */
    protected ApiEstimatesServices() {
        mPrefs = EvvetroApplication.getInstance().getSharedPreferences("evvetro", Context.MODE_PRIVATE);
    }

    public static synchronized ApiEstimatesServices getInstance() {
        // Because the method is synchronized, concurrent first calls cannot create two instances.
        if (instance == null) {
            instance = new ApiEstimatesServices();
        }
        return instance;
    }

    public void createEstimate(final JSONObject body, final VolleyJSONObjectResponseListener resultListener) {
        // POSTs body unchanged; nothing is added or validated before sending.
        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.POST,
                "https://api.billing.example/estimate",
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        resultListener.onSuccess(resp);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        resultListener.onError(error);
                    }
                });

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    public void getEstimatesInPage(int page, final VolleyJSONObjectResponseListener resultListener) {
        // The current fiscal year is read from UserHelper at the moment the URL is built.
        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.GET,
                "https://api.billing.example/" + this.getUrlWithParametersForPageAndFiscalYear("estimate",
                        page, UserHelper.getInstance().currentFiscalYear()),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        try {
                            // Overwrites estimates.json, so only the latest page is kept, and the
                            // filtered overload writes to the same file.
                            FileSystemHelper.getInstance()
                                    .writeJson(resp, FileSystemHelper.getInstance().getJsonFolder()
                                            + File.separator + filename());
                        } catch (IOException e) {
                            // A write failure is only printed; onSuccess still follows with the
                            // response in memory.
                            e.printStackTrace();
                        }
                        resultListener.onSuccess(resp);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultListener.onError(error);
            }
        }
        );

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    public void getEstimatesInPage(String fromDate, String toDate, String confirmed, int page, final VolleyJSONObjectResponseListener resultListener) {
        // row is page times PAGE_SIZE, so page 2 with a page size of 25 gives row=50. confirmed is
        // passed through as a string, so the caller decides its exact form. All five values go
        // into the URL without encoding.
        String url = String.format("https://api.billing.example/estimate?pagesize=%1$s&row=%2$s&fromdate=%3$s&todate=%4$s&confirmed=%5$s",
                PAGE_SIZE,
                page * PAGE_SIZE,
                fromDate,
                toDate,
                confirmed);

        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        try {
                            // A filtered page replaces whatever page the other overload cached
                            // last.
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
                resultListener.onError(error);
            }
        }
        );

        // Queued under this class's tag, like every other request in this class.
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    public void getEstimate(int id, final VolleyJSONObjectResponseListener resultListener) {
        // The id is appended directly to the path, e.g. 7 gives .../estimate/7.
        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.GET,
                "https://api.billing.example/estimate/" + id,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        resultListener.onSuccess(resp);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultListener.onError(error);
            }
        }
        );

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    public void updateEstimate(int id, final JSONObject body, final VolleyJSONObjectResponseListener resultListener) {
        // PUT sends body for that id; estimates.json is not refreshed, so a cached page may show
        // old values.
        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.PUT,
                "https://api.billing.example/estimate/" + id,
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        resultListener.onSuccess(resp);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        resultListener.onError(error);
                    }
                });

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    public void deleteEstimate(int id, final VolleyJSONObjectResponseListener resultListener) {
        // DELETE sends no body; a cached page may still list the estimate until the next page
        // fetch.
        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.DELETE,
                "https://api.billing.example/estimate/" + id,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        resultListener.onSuccess(resp);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultListener.onError(error);
            }
        }
        );

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    public void nextEstimateCode(String fiscalYear, final VolleyJSONObjectResponseListener resultListener) {
        JSONObject body = new JSONObject();
        try {
            // The year goes in the POST body under FiscalYear; if put fails, the exception is
            // printed and an empty body is sent.
            body.put("FiscalYear", fiscalYear);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.POST,
                "https://api.billing.example/estimate/action/nextcode",
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        resultListener.onSuccess(resp);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultListener.onError(error);
            }
        });

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    public void computeAmounts(JSONArray products, String currency, int fiscalAccountRegimeId,
                               final VolleyJSONObjectResponseListener resultListener) {
        JSONObject params = new JSONObject();
        try {
            // A JSONException on one put skips the keys after it, and the request is still sent
            // with what was added.
            params.put("Products", products);
            params.put("Currency", currency);
            params.put("FiscalAccountRegimeID", fiscalAccountRegimeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The server computes the totals, and the result reaches the caller only through
        // onSuccess.
        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.POST,
                "https://api.billing.example/estimate/action/calculatetotals",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        resultListener.onSuccess(resp);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultListener.onError(error);
            }
        });

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public String filename() {
        // The cache file name that both page methods place in the JSON folder.
        return "estimates.json";
    }
}
