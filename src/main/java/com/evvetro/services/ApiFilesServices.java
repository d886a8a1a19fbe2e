/*
 * Downloads one stored file from the billing API straight to a path on the device, using a
 * DownloadRequest. The Authorization and Accept headers are set here by hand instead of coming
 * from AuthJsonObjectRequest. The caller's own listener and error listener get the outcome
 * directly, with no wrapping.
 */
package com.evvetro.services;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.request.DownloadRequest;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.helpers.UserHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * This class extends ApiBaseServices and it manages the request to download a file
 */
public class ApiFilesServices extends ApiBaseServices {
    private static final String TAG = ApiFilesServices.class.getName();
    private static ApiFilesServices instance;

    protected ApiFilesServices() {

    }

    public static synchronized ApiFilesServices getInstance() {
        if (instance == null)
            instance = new ApiFilesServices();
        return instance;
    }

    /**
     * Download a file specifying its id
     *
     * @param fileId
     * @param destinationFile
     * @param listener
     * @param errorListener
     */
    public void getFile(String fileId, String destinationFile, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Log.e(TAG, "getFile: https://api.billing.example/file/" + fileId );
        DownloadRequest request = new DownloadRequest(
                "https://api.billing.example/file/" + fileId,
                destinationFile,
                listener,
                errorListener
        );

        Map<String, String> mHeaders = new HashMap<String, String>();
        // The header value is the token type, a space, then the token, e.g. type Bearer with token
        // abc gives "Bearer abc"; both are read on each call.
        mHeaders.put("Authorization", UserHelper.getInstance().currentTokenType() + " " + UserHelper.getInstance().currentToken());
        mHeaders.put("Accept", "application/vnd.evvetro.v1+json");
        request.setHeaders(mHeaders);
        EvvetroApplication.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public String filename() {
        // getFile writes no JSON response, so this service has no cache file name.
        return null;
    }
}
