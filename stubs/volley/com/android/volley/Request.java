// Stands in for VolleyPlus, a library no registry here serves; written from the app's callers.
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.util.HashMap;
import java.util.Map;

/** One HTTP call; subclasses turn the response into T and hand it to their listener. */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Map<String, String> headers = new HashMap<>();
    private Object tag;
    private volatile boolean canceled;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() { return method; }

    /** The URL as given; {@link Network#target} applies the evvetro.api setting when it is sent. */
    public String getUrl() { return url; }

    public Object getTag() { return tag; }

    public Request<?> setTag(Object tag) { this.tag = tag; return this; }

    public Map<String, String> getHeaders() throws AuthFailureError { return headers; }

    public void setHeaders(Map<String, String> headers) { this.headers = headers != null ? headers : new HashMap<>(); }

    /** The request body, or null for none. */
    public byte[] getBody() { return null; }

    public String getBodyContentType() { return "application/x-www-form-urlencoded; charset=UTF-8"; }

    public void cancel() { canceled = true; }

    public boolean isCanceled() { return canceled; }

    /** Runs on a worker thread. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) errorListener.onErrorResponse(error);
    }

    /** Delivers a parsed outcome to the listener or the error listener. */
    void deliver(Response<T> response) {
        if (response.isSuccess()) deliverResponse(response.result);
        else deliverError(response.error);
    }

    /** Sends the request and parses the answer; failures come back as an error response. */
    Response<T> execute() {
        try {
            return parseNetworkResponse(Network.perform(this));
        } catch (VolleyError e) {
            return Response.error(e);
        } catch (RuntimeException e) {
            return Response.error(new VolleyError(e));
        }
    }
}
