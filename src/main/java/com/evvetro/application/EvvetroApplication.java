package com.evvetro.application;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.cache.plus.ImageLoader;

/**
 * The application class named in the manifest. It keeps the singleton that helpers and services
 * reach through getInstance(), and the request queue and image loader they share.
 */
public class EvvetroApplication extends Application {

    public static final String TAG = EvvetroApplication.class.getSimpleName();

    private static EvvetroApplication instance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Null until onCreate has run.
     */
    public static synchronized EvvetroApplication getInstance() {
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = new RequestQueue();
        }
        return mRequestQueue;
    }

    /**
     * Tags the request (with TAG when tag is empty) and queues it. Listeners run on the main thread.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), getResources());
        }
        return mImageLoader;
    }
}
