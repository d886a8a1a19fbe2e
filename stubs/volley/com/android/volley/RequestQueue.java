// Stands in for VolleyPlus, a library no registry here serves; written from the app's callers.
package com.android.volley;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends requests on background threads and delivers their outcome on the main looper.
 * Tests wait with: while (RequestQueue.pending() > 0) { shadowOf(getMainLooper()).idle(); Thread.sleep(5); }
 */
public class RequestQueue {

    private static final AtomicInteger PENDING = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "volley-network");
        t.setDaemon(true);
        return t;
    });

    private final Set<Request<?>> inFlight = ConcurrentHashMap.newKeySet();

    /** Requests added to any queue whose listener has not yet run (or that were cancelled but not yet dropped). */
    public static int pending() {
        return PENDING.get();
    }

    public <T> Request<T> add(final Request<T> request) {
        PENDING.incrementAndGet();
        inFlight.add(request);
        try {
            EXECUTOR.execute(() -> {
                final Response<T> response = request.execute();
                Network.onMain(() -> {
                    try {
                        if (!request.isCanceled()) request.deliver(response);
                    } finally {
                        inFlight.remove(request);
                        PENDING.decrementAndGet();
                    }
                });
            });
        } catch (RuntimeException e) {
            inFlight.remove(request);
            PENDING.decrementAndGet();
            throw e;
        }
        return request;
    }

    /** Cancels every in-flight request with this tag: its listeners are not called. */
    public void cancelAll(Object tag) {
        for (Request<?> r : inFlight) {
            if (tag != null && tag.equals(r.getTag())) r.cancel();
        }
    }
}
