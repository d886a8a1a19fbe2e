// Stands in for VolleyPlus, a library no registry here serves; written from the app's callers.
package com.android.volley.cache.plus;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

/** Loads images through a RequestQueue; the listener gets them as BitmapDrawables on the main looper. */
public class ImageLoader {

    public interface ImageListener extends Response.ErrorListener {
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    /** The image of one get() call; getBitmap() is null until it has loaded. */
    public static class ImageContainer {
        private final String requestUrl;
        private BitmapDrawable bitmap;

        ImageContainer(String requestUrl) {
            this.requestUrl = requestUrl;
        }

        public BitmapDrawable getBitmap() { return bitmap; }

        public String getRequestUrl() { return requestUrl; }
    }

    private final RequestQueue queue;
    private final Resources resources;

    public ImageLoader(RequestQueue queue, Resources resources) {
        this.queue = queue;
        this.resources = resources;
    }

    public ImageContainer get(String url, final ImageListener listener) {
        final ImageContainer container = new ImageContainer(url);
        queue.add(new Request<Bitmap>(Request.Method.GET, url, listener) {
            @Override
            protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
                return bitmap != null ? Response.success(bitmap) : Response.<Bitmap>error(new VolleyError(response));
            }

            @Override
            protected void deliverResponse(Bitmap bitmap) {
                container.bitmap = new BitmapDrawable(resources, bitmap);
                listener.onResponse(container, false);
            }
        });
        return container;
    }
}
