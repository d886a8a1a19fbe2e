/*
 * Fetches one page of billing activities asynchronously on the application's shared Volley queue.
 * The raw JSON reply is saved as activities.json in the app's JSON folder and then handed to the
 * caller's listener; errors go straight to the listener. One eagerly created instance is reached
 * through getInstance().
 */
package com.evvetro.services;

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

public class ApiActivitiesServices extends ApiBaseServices
{
    private static final String TAG = ApiActivitiesServices.class.getName();

    private static ApiActivitiesServices ourInstance = new ApiActivitiesServices();

    public static ApiActivitiesServices getInstance()
    {
        return ourInstance;
    }

    private ApiActivitiesServices()
    {
    }


    public void getActivities (String entities, String fromDate, String toDate, String paid, String expired, int page, final VolleyJSONObjectResponseListener resultListener)
    {
        String baseURL  = "https://api.billing.example/activity?pagesize=%1$s&row=%2$s&entities=%3$s&fromdate=%4$s&todate=%5$s&paid=%6$s&expired=%7$s";
        // Turns a page index into a row offset: with a page size of 20, page 0 starts at row 0 and
        // page 2 at row 40.
        int row=PAGE_SIZE*page;
        // Positional arguments fill the template in order, so the caller's date, paid and expired
        // strings go into the URL exactly as given, without encoding.
        String URL = String.format(baseURL,PAGE_SIZE, row , entities, fromDate, toDate, paid, expired);

        AuthJsonObjectRequest jsObjRequest = new AuthJsonObjectRequest(Request.Method.GET, URL, null, new

                Response.Listener<org.json.JSONObject>()
        {
            @Override
            public void onResponse (JSONObject response){

                try
                {
                    // The reply is written to disk before the listener runs. A failed write is
                    // only printed, so onSuccess still receives the data.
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

        // Tagging with the class name groups these requests on the shared queue under one tag.
        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    @Override
    public String filename(){
        // Names the cache file that getActivities writes under the JSON folder.
        return "activities.json";
    }

}
