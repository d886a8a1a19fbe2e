/*
 * Handles sign-in, account profile, password recovery and sign-up against the billing API through
 * a lazily built singleton. login sends HTTP Basic credentials and stores the returned token,
 * token type, username and password in UserHelper. It then chains straight into profile, so the
 * caller's listener hears back only once the profile request finishes. profile loads the account
 * profile into UserHelper and caches it on disk under a per-user file name. forgot and register
 * use a plain JsonObjectRequest without the Basic header.
 */
package com.evvetro.services;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.helpers.FileSystemHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.requests.AuthJsonObjectRequest;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiLoginServices extends ApiBaseServices {

    private static ApiLoginServices instance = null;
    private static final String TAG = ApiLoginServices.class.getName();

    protected ApiLoginServices() {
    }

    // Singleton
    public static synchronized ApiLoginServices getInstance() {
        if (instance == null) {
            instance = new ApiLoginServices();
        }
        return instance;
    }

    //
    // Login
    //
    public void login(final Context ctx, final String username, final String password, final VolleyJSONObjectResponseListener resultListener) {

        Log.e(TAG, "https://api.billing.example/");

        // A plain JsonObjectRequest with getHeaders overridden below, so this call carries Basic
        // credentials rather than a stored token.
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "https://api.billing.example/authorization", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {

                        // optString with a null fallback leaves each value null when the key is
                        // missing, and that null is stored as is.
                        String currentToken = object.optString("access_token", null);
                        String currentTokenType = object.optString("token_type", null);

                        // Token and type are stored before profile is called below, so they are
                        // already in UserHelper when the profile request is built.
                        UserHelper.getInstance().setCurrentToken(currentToken);
                        UserHelper.getInstance().setCurrentTokenType(currentTokenType);

                        // Save credentials in User class
                        UserHelper.getInstance().setUsername(username);
                        // After the credentials are saved, the listener is passed on to profile,
                        // so it gets the profile JSON or the profile error, never this
                        // authorization response.
                        UserHelper.getInstance().setPassword(password);

                        // Get profile
                        getInstance().profile(ctx, resultListener);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both the error and its message are checked because a Throwable's localized
                // message can be null; the listener is called either way.
                if (error != null && error.getLocalizedMessage() != null) {
                    Log.e(TAG, error.getLocalizedMessage());
                }
                resultListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The returned map replaces the request's headers and holds only Authorization.
                Map<String, String> headers = new HashMap<>();
                String credentials = username + ":" + password;
                // Encodes username:password in Base64 using the platform default charset for the
                // bytes; NO_WRAP keeps the value on one line, as a header value needs.
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(),
                        Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };

        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    //
    // Account profile
    //
    public void profile(Context context, final VolleyJSONObjectResponseListener resultListener) {

        // Account profile
        AuthJsonObjectRequest accountProfileObjectRequest = new AuthJsonObjectRequest(Request.Method.GET, "https://api.billing.example/accountprofile", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {

                Log.e(TAG, object.toString());
                // Values go into UserHelper before the write below, so filename() is resolved
                // after the profile has been applied.
                UserHelper.getInstance().prepareUserWithValues(object);

                // Save to file
                try {
                    // filename() already returns a full path inside the JSON folder, so no folder
                    // prefix is added here.
                    FileSystemHelper.getInstance().writeJson(object, filename());
                } catch (IOException e) {
                    // A failed write is only printed; the listener still gets onSuccess.
                    e.printStackTrace();
                }

                resultListener.onSuccess(object);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getLocalizedMessage() != null) {
                    Log.e(TAG, error.getLocalizedMessage());
                }
                resultListener.onError(error);
            }
        });
        EvvetroApplication.getInstance().addToRequestQueue(accountProfileObjectRequest, TAG);
    }

    //
    //  Forgot password
    //
    public void forgot(String email, final VolleyJSONObjectResponseListener resultListener) {

        String encodedEmail = null;
        try {
            // Every Java platform must support UTF-8, so the catch is not expected to run;
            // encoding turns characters such as @ and + into percent escapes.
            encodedEmail = URLEncoder.encode(email, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // No Authorization header is set on this request; the encoded address goes in the query
        // string.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "https://api.billing.example/subscription/action/recoverpassword?email=" + encodedEmail, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                Log.e(TAG, object.toString());
                resultListener.onSuccess(object);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getLocalizedMessage() != null) {
                    Log.e(TAG, error.getLocalizedMessage());
                }
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    //
    //  Register
    //
    public void register(String email, String password, String country, String language, final VolleyJSONObjectResponseListener resultListener) {

        // The field names are fixed here, so callers pass plain strings rather than a ready JSON
        // body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Email", email);
            jsonObject.put("Password", password);
            jsonObject.put("Country", country);
            jsonObject.put("Language", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posted with a plain JsonObjectRequest, so no stored token is involved in sign-up.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://api.billing.example/subscription/action/signup", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString());
                resultListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getLocalizedMessage() != null) {
                    Log.e(TAG, error.getLocalizedMessage());
                }
                resultListener.onError(error);
            }
        });

        EvvetroApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    @Override
    public String filename() {
        // A saved username user1 gives <json folder>/user1_accountprofile, one profile file per
        // user name, with no extension.
        String savedUsername = UserHelper.getInstance().savedUsername();
        return FileSystemHelper.getInstance().getJsonFolder() + File.separator + savedUsername + "_" + "accountprofile";
    }
}
