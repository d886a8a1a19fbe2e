// Stand-in for the app's billing API, which can't be had here; written from the app's own calls.
package billingapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory HTTP stand-in for the billing API the app talks to. All paths are served on one loopback port,
 * whatever host the app's URL named; a trailing slash is optional.
 */
public final class BillingApi {
    private final HttpServer server;
    private final ExecutorService pool;
    private final Service svc = new Service();

    private BillingApi(HttpServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
    }

    /** Starts on 127.0.0.1:{@code port} (0 = any free port). */
    public static BillingApi start(int port) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
            ExecutorService p = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "billing-api");
                t.setDaemon(true);
                return t;
            });
            BillingApi api = new BillingApi(s, p);
            s.createContext("/", api::handle);
            s.setExecutor(p);
            s.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] a) throws InterruptedException {
        BillingApi api = start(a.length > 0 ? Integer.parseInt(a[0]) : 8089);
        System.out.println("Billing API stand-in listening on " + api.baseUrl());
        new CountDownLatch(1).await();
    }

    /** An error answered as {"Error":{"Status","Code","Message"}}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One request: method, decoded path segments, query (lower-case names), headers, body. */
    static final class Req {
        final String method, body, remote;
        final List<String> seg = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        private final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            for (String s : ex.getRequestURI().getRawPath().split("/")) if (!s.isEmpty()) seg.add(decode(s));
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq)).toLowerCase(Locale.ROOT);
                    query.putIfAbsent(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            remote = ex.getRemoteAddress().getAddress().getHostAddress();
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new ApiError(400, "BadRequest", "Malformed URL encoding: " + s);
            }
        }

        String seg(int i) {
            return i < seg.size() ? seg.get(i).toLowerCase(Locale.ROOT) : "";
        }

        String q(String name) {
            return query.get(name);
        }

        int qInt(String name, int def) {
            String v = q(name);
            if (v == null || v.trim().isEmpty()) return def;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "InvalidParameter", name + " must be a whole number");
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JsonObject json() {
            if (body.trim().isEmpty()) throw new ApiError(400, "BadJson", "A JSON object body is required");
            JsonElement e;
            try {
                e = new JsonParser().parse(body);
            } catch (JsonParseException ex) {
                throw new ApiError(400, "BadJson", "Malformed JSON: " + ex.getMessage());
            }
            if (!e.isJsonObject()) throw new ApiError(400, "BadJson", "The body must be a JSON object");
            return e.getAsJsonObject();
        }

        JsonObject jsonOrEmpty() {
            return body.trim().isEmpty() ? new JsonObject() : json();
        }
    }

    private static final class Resp {
        final int status;
        final String type;
        final byte[] bytes;
        String filename;

        Resp(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Resp json(int status, JsonObject o) {
            return new Resp(status, "application/json; charset=utf-8", Json.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            resp = route(new Req(ex));
        } catch (ApiError e) {
            resp = Resp.json(e.status, Json.obj("Error", Json.obj("Status", e.status, "Code", e.code, "Message", e.getMessage())));
            if (e.status == 401) ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"billing\"");
        } catch (RuntimeException e) {
            resp = Resp.json(500, Json.obj("Error", Json.obj("Status", 500, "Code", "InternalError", "Message", String.valueOf(e))));
        }
        ex.getResponseHeaders().add("Content-Type", resp.type);
        if (resp.filename != null) ex.getResponseHeaders().add("Content-Disposition", "inline; filename=\"" + resp.filename + "\"");
        ex.sendResponseHeaders(resp.status, resp.bytes.length == 0 ? -1 : resp.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.bytes);
        }
    }

    private static void method(Req r, String... allowed) {
        for (String m : allowed) if (m.equals(r.method)) return;
        throw new ApiError(405, "MethodNotAllowed", r.method + " not allowed on /" + String.join("/", r.seg));
    }

    private static ApiError noRoute(Req r) {
        return new ApiError(404, "NotFound", "No resource /" + String.join("/", r.seg));
    }

    private static long id(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new ApiError(404, "NotFound", "No such id: " + s);
        }
    }

    private Resp route(Req r) {
        String s0 = r.seg(0), s1 = r.seg(1), s2 = r.seg(2);
        int n = r.seg.size();
        if (s0.equals("authorization") && n == 1) {
            method(r, "GET");
            return Resp.json(200, svc.login(r));
        }
        if (s0.equals("subscription") && s1.equals("action") && n == 3) {
            if (s2.equals("signup")) {
                method(r, "POST");
                return Resp.json(200, svc.signup(r));
            }
            if (s2.equals("recoverpassword")) {
                method(r, "GET", "POST");
                return Resp.json(200, svc.recoverPassword(r));
            }
            throw noRoute(r);
        }
        if (s0.equals("file") && s1.equals("action") && s2.equals("resizeimage") && n == 4) {
            method(r, "GET");
            Service.StoredFile f;
            String key = r.seg.get(3);
            try {
                Service.Account a = svc.auth(r);
                synchronized (a) {
                    f = svc.file(a, key);
                }
            } catch (ApiError e) {
                if (e.status != 401) throw e;
                f = svc.publicFile(key);
            }
            int w = Math.max(16, Math.min(512, r.qInt("width", r.qInt("w", 128))));
            int h = Math.max(16, Math.min(512, r.qInt("height", r.qInt("h", w))));
            return new Resp(200, "image/png", Render.thumbnail(f.publicId, w, h));
        }
        Service.Account a = svc.auth(r);
        synchronized (a) {
            return authed(a, r, s0, s1, s2, n);
        }
    }

    private Resp authed(Service.Account a, Req r, String s0, String s1, String s2, int n) {
        switch (s0) {
            case "accountprofile":
                method(r, "GET");
                return Resp.json(200, svc.profile(a));
            case "activity":
                method(r, "GET");
                return Resp.json(200, svc.activity(a, r));
            case "analytics":
                if (s1.equals("action") && s2.equals("years") && n == 3) {
                    method(r, "GET");
                    return Resp.json(200, svc.years(a));
                }
                throw noRoute(r);
            case "autocomplete":
                if (s1.equals("action") && n == 3) {
                    method(r, "GET");
                    return Resp.json(200, svc.autocomplete(a, s2, r));
                }
                throw noRoute(r);
            case "search":
                method(r, "GET");
                return Resp.json(200, svc.search(a, r));
            case "settings":
                if (s1.equals("sectionals") && n == 2) {
                    method(r, "GET");
                    return Resp.json(200, svc.sectionals(a, r));
                }
                throw noRoute(r);
            case "currency":
                if (s1.equals("action") && s2.equals("exchangerate") && n == 3) {
                    method(r, "POST", "GET");
                    return Resp.json(200, svc.exchangeRate(a, r));
                }
                throw noRoute(r);
            case "validation":
                if (s1.equals("action") && (s2.equals("vatnumber") || s2.equals("fiscalcode")) && n == 3) {
                    method(r, "GET");
                    return Resp.json(200, svc.validate(s2, r));
                }
                throw noRoute(r);
            case "filestorage":
                if (n == 1) {
                    method(r, "GET");
                    return Resp.json(200, svc.fileList(a, r));
                }
                if (n == 2) {
                    method(r, "GET", "DELETE");
                    return Resp.json(200, r.method.equals("GET") ? svc.fileInfo(a, r.seg.get(1)) : svc.deleteFile(a, r.seg.get(1), r));
                }
                throw noRoute(r);
            case "file":
                if (n == 2) {
                    method(r, "GET");
                    Service.StoredFile f = svc.file(a, r.seg.get(1));
                    Resp resp = new Resp(200, f.contentType, f.bytes);
                    resp.filename = f.filename;
                    return resp;
                }
                throw noRoute(r);
            default:
                return collection(a, r, s0, s1, s2, n);
        }
    }

    private Resp collection(Service.Account a, Req r, String kind, String s1, String s2, int n) {
        if (!Service.KINDS.containsKey(kind)) throw noRoute(r);
        if (n == 1) {
            method(r, "GET", "POST");
            return Resp.json(200, r.method.equals("GET") ? svc.list(a, kind, r) : svc.create(a, kind, r));
        }
        if (n == 2 && !s1.equals("action")) {
            method(r, "GET", "PUT", "DELETE");
            long id = id(s1);
            switch (r.method) {
                case "GET": return Resp.json(200, svc.get(a, kind, id));
                case "PUT": return Resp.json(200, svc.update(a, kind, id, r));
                default: return Resp.json(200, svc.delete(a, kind, id, r));
            }
        }
        if (n == 3 && s1.equals("action") && Service.isDoc(kind)) {
            method(r, "POST");
            if (s2.equals("nextcode")) return Resp.json(200, svc.nextCode(a, kind, r));
            if (s2.equals("calculatetotals")) return Resp.json(200, svc.calculateTotals(a, r));
            if (s2.equals("transmit") && kind.equals("invoice")) return Resp.json(200, svc.transmit(a, r));
        }
        throw noRoute(r);
    }
}
