// Stands in for VolleyPlus, a library no registry here serves; written from the app's callers.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The HTTP transport every request path goes through (queue, tickle, download, images). */
public final class Network {

    /** System property: when set (e.g. http://127.0.0.1:8089), it replaces each URL's scheme://host[:port]. */
    public static final String API_PROPERTY = "evvetro.api";

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};
    private static final int TIMEOUT_MS = 30000;

    private Network() {
    }

    /** The URL a request is sent to: with evvetro.api set, its origin replaces the URL's, path and query kept. */
    public static String target(String url) {
        String api = System.getProperty(API_PROPERTY);
        if (api == null || api.isEmpty() || url == null) return url;
        if (api.endsWith("/")) api = api.substring(0, api.length() - 1);
        int scheme = url.indexOf("://");
        if (scheme < 0) return url.startsWith("/") ? api + url : url;
        int rest = scheme + 3;
        while (rest < url.length() && "/?#".indexOf(url.charAt(rest)) < 0) rest++;
        return api + url.substring(rest);
    }

    /** Sends the request on the calling thread. Status >= 400 throws a VolleyError holding the response. */
    public static NetworkResponse perform(Request<?> request) throws VolleyError {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(target(request.getUrl())).openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setUseCaches(false);
            c.setRequestMethod(METHODS[request.getMethod()]);
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
            }
            // Only POST and PUT carry a body (HttpURLConnection would turn a GET with a body into a POST).
            if (request.getMethod() == Request.Method.POST || request.getMethod() == Request.Method.PUT) {
                byte[] body = request.getBody();
                if (body == null) body = new byte[0];
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", request.getBodyContentType());
                c.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = c.getResponseCode();
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            NetworkResponse response = new NetworkResponse(status, read(in), headers(c));
            if (status >= 400) throw new VolleyError(response);
            return response;
        } catch (IOException e) {
            throw new VolleyError(e);
        } finally {
            if (c != null) c.disconnect();
        }
    }

    /** The body as text, in the charset of its Content-Type (UTF-8 by default). */
    public static String text(NetworkResponse response) {
        Charset charset = StandardCharsets.UTF_8;
        String type = response.headers.get("Content-Type");
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        charset = Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // unknown charset: keep UTF-8
                    }
                }
            }
        }
        return new String(response.data, charset);
    }

    /** Runs r on the main looper, or right here when there is none (plain JVM). */
    static void onMain(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) r.run();
        else new Handler(main).post(r);
    }

    private static byte[] read(InputStream in) throws IOException {
        if (in == null) return new byte[0];
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private static Map<String, String> headers(HttpURLConnection c) {
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
            if (e.getKey() != null) map.put(e.getKey(), String.join(", ", e.getValue()));
        }
        return map;
    }
}
