/*
 * Wraps the product endpoints of the billing API (create, paged list, read, update, delete) as
 * asynchronous Volley calls behind a lazily built singleton. Each method builds an
 * AuthJsonObjectRequest, hands it to the application's shared request queue tagged with this class
 * name, and returns at once. The caller's listener later gets the server's JSON or the VolleyError
 * unchanged. Only the paged list writes its response to disk, into products.json in the helper's
 * JSON folder, overwriting the previous page. Each callback also logs the response or error under
 * the class tag.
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

public class ApiProductsServices extends ApiBaseServices {

    private static ApiProductsServices instance = null;
    private static final String TAG = ApiProductsServices.class.getName();

    protected ApiProductsServices() {
    }

    // Singleton
    public static synchronized ApiProductsServices getInstance() {
        // Lazy creation under the class lock, so concurrent first calls share one instance.
        if (instance == null) {
            instance = new ApiProductsServices();
        }
        return instance;
    }

    //
    // Create
    //
    public void create(JSONObject product, final VolleyJSONObjectResponseListener resultListener) {

        // POSTs the caller's product object unchanged as the body.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.POST, "https://api.billing.example/product", product, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "createProduct: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "createProduct: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });

        // getBody() serializes the product object, so the outgoing JSON can be logged at debug
        // level before the request is queued.
        Log.d(TAG, new String(jsObjRequest.getBody()));

        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    //
    // Read all products
    //
    public void getProductsInPage(int page, final VolleyJSONObjectResponseListener resultListener) {

        // Unlike the invoice list, the page URL comes from the base helper without a fiscal year;
        // the host prefix is joined here.
        final String url = "https://api.billing.example/" + getUrlWithParametersForPage("product", page);

        Log.e(TAG, "getProductsInPage: " + url);
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                Log.e(TAG, "getProductsInPage: " + object.toString());

                // Save to file
                try {
                    // Every page goes to the same products.json, so after several pages only the
                    // last one fetched remains on disk.
                    FileSystemHelper.getInstance().writeJson(object, FileSystemHelper.getInstance().getJsonFolder() + File.separator + filename());
                } catch (IOException e) {
                    // A failed write is only printed, and the listener still gets onSuccess.
                    e.printStackTrace();
                }

                resultListener.onSuccess(object);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getProductsInPage: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    //
    // Read
    //
    public void getProduct(int id, final VolleyJSONObjectResponseListener resultListener) {

        // The id becomes the final path segment, so id 7 gives product/7; this single read is not
        // cached.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.GET, "https://api.billing.example/product/" + id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {

                Log.e(TAG, "getProduct: " + object.toString());
                resultListener.onSuccess(object);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the full error via toString, which includes its class name, unlike the
                // other handlers that log only the message.
                Log.e(TAG, "getProduct: " + error.toString());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    //
    //  Update
    //
    public void updateProduct(int id, JSONObject product, final VolleyJSONObjectResponseListener resultListener) {

        // PUT sends the whole product object to the same id path used for reading.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.PUT, "https://api.billing.example/product/" + id, product, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "updateProduct: " + response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "updateProduct: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });

        // Logs the serialized update body before queueing, as create does.
        Log.d(TAG, new String(jsObjRequest.getBody()));

        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    //
    // Delete
    //
    public void deleteProduct(int id, final VolleyJSONObjectResponseListener resultListener) {

        // DELETE sends no body; the server's JSON reply goes straight to the listener.
        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.DELETE, "https://api.billing.example/product/" + id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                Log.e(TAG, "deleteProduct: " + object.toString());
                resultListener.onSuccess(object);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "deleteProduct: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    @Override
    public String filename() {
        // Bare name; getProductsInPage joins it to the JSON folder.
        return "products.json";
    }
}
