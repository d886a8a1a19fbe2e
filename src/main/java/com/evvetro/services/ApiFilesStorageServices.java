/*
 * Lists stored files page by page and deletes a stored file by id on the billing API. Each call
 * builds an AuthJsonObjectRequest, queues it under this class's name and reports through the given
 * listener. A successful list page is saved to files.json in the JSON folder before the listener
 * hears of it, while delete leaves that file as it is. The paged URL comes from the base helper
 * that takes no fiscal year, unlike the document services.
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

public class ApiFilesStorageServices extends ApiBaseServices {
    private static final String TAG = ApiFilesStorageServices.class.getName();

    private static ApiFilesStorageServices instance;

    protected ApiFilesStorageServices() {

    }

    public static synchronized ApiFilesStorageServices getInstance() {
        if (instance == null)
            instance = new ApiFilesStorageServices();
        return instance;
    }

    public void getFilesInPage(int page, final VolleyJSONObjectResponseListener resultListener) {
        // The URL is built twice, once for this log line and once for the request, from the same
        // arguments, so both match.
        Log.e(TAG, "getFilesInPage: https://api.billing.example/" + this.getUrlWithParametersForPage("filestorage", page) );
        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.GET,
                "https://api.billing.example/" + this.getUrlWithParametersForPage("filestorage", page),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        Log.e(TAG, "getFilesInPage: " + resp.toString());
                        try {
                            // Overwrites files.json with this page alone; a failed write is only
                            // printed and onSuccess still runs.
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
                Log.e(TAG, "getFilesInPage: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        }
        );

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * The long id is appended to the path, e.g. 15 gives .../filestorage/15; files.json is not
     * updated, so it may still list the deleted file.
     */
    public void deleteFile(long fileId, final VolleyJSONObjectResponseListener resultListener) {
        AuthJsonObjectRequest request = new AuthJsonObjectRequest(
                Request.Method.DELETE,
                "https://api.billing.example/filestorage/" + fileId,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        Log.e(TAG, "deleteFile: " + resp.toString());
                        resultListener.onSuccess(resp);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "deleteFile: " + error.getLocalizedMessage());
                resultListener.onError(error);
            }
        }
        );

        // Add the request to the queue
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public String filename() {
        // The cache file name that getFilesInPage places in the JSON folder.
        return "files.json";
    }
}
