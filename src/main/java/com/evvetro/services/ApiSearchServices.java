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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Eager singleton for the paged full-text search over the given entity types. The latest
 * response is also written to disk as search.json.
 */
public class ApiSearchServices extends ApiBaseServices
{
    private static final String TAG = ApiSearchServices.class.getName();

    private static ApiSearchServices ourInstance = new ApiSearchServices();

    public static ApiSearchServices getInstance()
    {
        return ourInstance;
    }

    private ApiSearchServices()
    {
    }

    /**
     * Asynchronous. The query is URL-encoded; entities (a comma-separated list, see
     * MFBaseListFragment.getSearchEntities) goes into the URL as given. row is page times
     * PAGE_SIZE, so page 0 starts at row 0.
     */
    public void search(String query, String entities, int page, final VolleyJSONObjectResponseListener resultListener)
    {
        String esc_query;
        try
        {
            esc_query = URLEncoder.encode(query, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, "Error on encoding query: " + e.getLocalizedMessage());
            esc_query = null;
        }

        String baseURL  = "https://api.billing.example/search?q=%1$s&entities=%2$s&pagesize=%3$s&row=%4$s";
        int row=PAGE_SIZE*page;
        String URL = String.format(baseURL, (esc_query == null ? query : esc_query), entities, PAGE_SIZE, row);

        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse (JSONObject response){

                // The file is written before the listener runs. A failed write is only printed.
                try
                {
                    FileSystemHelper.getInstance().writeJson(response, FileSystemHelper.getInstance().getJsonFolder() + File.separator + filename());
                } catch (IOException e)
                {
                    e.printStackTrace();
                }

                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse (VolleyError error){
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    @Override
    public String filename(){
        return "search.json";
    }

}
