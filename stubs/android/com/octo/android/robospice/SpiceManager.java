/*
 * Stand-in for the RoboSpice library (not served from any repository): a small working replacement
 * written for this app, with only the members the app calls.
 */
package com.octo.android.robospice;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.file.InFileObjectPersister;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests off the main thread and tells their listeners the outcome on the main thread.
 * <ul>
 * <li>start(context) makes an instance of the service class (its RestTemplate, cache and thread
 *     count); shouldStop() drops the listeners (running requests go on and still fill the cache).</li>
 * <li>execute(request, cacheKey, cacheExpiryDuration, listener): with a cache key, a cached result
 *     younger than cacheExpiryDuration ms (when above 0) is returned without a network call, and a
 *     fresh result is cached; a request with the same result class and key that is still running
 *     gets the listener instead of a second call. No network: NoNetworkException. A failure is
 *     retried as the request's RetryPolicy says; the listener gets a SpiceException whose cause is
 *     what the request threw.</li>
 * <li>cancel(class, cacheKey): the listeners get RequestCancelledException.</li>
 * <li>addListenerIfPending(class, cacheKey, listener): joins a running request, else onRequestNotFound().</li>
 * </ul>
 */
public class SpiceManager {

    private static final String TAG = "SpiceManager";

    private final Class<? extends SpringAndroidSpiceService> serviceClass;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Pending<?>> pending = new HashMap<>();
    private SpringAndroidSpiceService service;
    private CacheManager cacheManager;
    private ExecutorService executor;
    private Context context;
    private volatile boolean started;

    public SpiceManager(Class<? extends SpringAndroidSpiceService> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public synchronized void start(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (service == null) {
            try {
                // In this stub, start() creates the service object itself and calls onCreate()
                // directly, with no bindService(), so the SpringAndroidSpiceService never runs as
                // an Android service. RoboSpice, in contrast, binds to the spice service declared
                // in the manifest.
                service = serviceClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create " + serviceClass.getName(), e);
            }
            service.onCreate();
            try {
                cacheManager = service.createCacheManager((Application) this.context);
            } catch (Exception e) {
                Log.e(TAG, "No cache", e);
                cacheManager = null;
            }
        }
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Math.max(1, service.getThreadCount()), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "SpiceManager-" + serviceClass.getSimpleName());
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public synchronized void shouldStop() {
        started = false;
        for (Pending<?> request : pending.values()) {
            request.listeners.clear();
        }
        if (service != null) {
            // In this stub, shouldStop() calls onDestroy() and drops the service object directly,
            // where RoboSpice unbinds from its bound service.
            service.onDestroy();
            service = null;
        }
    }

    public <T> void execute(SpringAndroidSpiceRequest<T> request, RequestListener<T> listener) {
        execute(request, null, -1L, listener);
    }

    public synchronized <T> void execute(SpringAndroidSpiceRequest<T> request, Object cacheKey, long cacheExpiryDuration, RequestListener<T> listener) {
        if (service == null) {
            Log.e(TAG, "execute() before start(): " + request.getClass().getName());
            return;
        }
        String key = cacheKey != null ? key(request.getResultType(), cacheKey) : request.getClass().getName() + "@" + System.identityHashCode(request);
        @SuppressWarnings("unchecked")
        Pending<T> running = (Pending<T>) pending.get(key);
        if (running != null && cacheKey != null) {
            if (listener != null) {
                running.listeners.add(listener);
            }
            return;
        }
        Pending<T> entry = new Pending<>(key, request);
        if (listener != null) {
            entry.listeners.add(listener);
        }
        pending.put(key, entry);
        request.setRestTemplate(service.getRestTemplate());
        final CacheManager cache = cacheManager;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                SpiceException failure = null;
                try {
                    result = load(entry.request, cache, cacheKey, cacheExpiryDuration);
                } catch (SpiceException e) {
                    failure = e;
                } catch (Throwable e) {
                    failure = new SpiceException(e);
                }
                if (entry.request.isCancelled()) {
                    failure = new RequestCancelledException("Request has been cancelled");
                }
                deliver(entry, result, failure);
            }
        });
    }

    public synchronized <T> void cancel(Class<T> clazz, Object cacheKey) {
        Pending<?> entry = pending.get(key(clazz, cacheKey));
        if (entry != null) {
            entry.request.cancel();
            pending.remove(entry.key);
            deliver(entry, null, new RequestCancelledException("Request has been cancelled"));
        }
    }

    public synchronized <T> void addListenerIfPending(Class<T> clazz, Object cacheKey, final PendingRequestListener<T> listener) {
        @SuppressWarnings("unchecked")
        Pending<T> entry = (Pending<T>) pending.get(key(clazz, cacheKey));
        if (entry != null) {
            entry.listeners.add(listener);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        listener.onRequestNotFound();
                    }
                }
            });
        }
    }

    private <T> T load(SpringAndroidSpiceRequest<T> request, CacheManager cache, Object cacheKey, long cacheExpiryDuration) throws Exception {
        InFileObjectPersister<T> persister = cache != null && cacheKey != null ? cache.getPersister(request.getResultType()) : null;
        if (persister != null && cacheExpiryDuration > 0) {
            try {
                T cached = persister.loadDataFromCache(cacheKey, cacheExpiryDuration);
                if (cached != null) {
                    return cached;
                }
            } catch (Exception e) {
                Log.w(TAG, "Cache read failed", e);
            }
        }
        if (!isNetworkAvailable()) {
            throw new NoNetworkException();
        }
        T result = loadWithRetry(request);
        if (persister != null && result != null) {
            try {
                persister.saveDataToCacheAndReturnData(result, cacheKey);
            } catch (Exception e) {
                Log.w(TAG, "Cache write failed", e);
            }
        }
        return result;
    }

    private static <T> T loadWithRetry(SpringAndroidSpiceRequest<T> request) throws SpiceException, InterruptedException {
        RetryPolicy policy = request.getRetryPolicy();
        while (true) {
            if (request.isCancelled()) {
                throw new RequestCancelledException("Request has been cancelled");
            }
            try {
                return request.loadDataFromNetwork();
            } catch (Exception e) {
                SpiceException failure = e instanceof SpiceException ? (SpiceException) e : new SpiceException("Network request failed", e);
                if (policy == null) {
                    throw failure;
                }
                policy.retry(failure);
                if (policy.getRetryCount() <= 0) {
                    throw failure;
                }
                Thread.sleep(policy.getDelayBeforeRetry());
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    private <T> void deliver(final Pending<T> entry, final T result, final SpiceException failure) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<RequestListener<T>> listeners;
                synchronized (SpiceManager.this) {
                    if (entry.done) {
                        return;
                    }
                    entry.done = true;
                    if (pending.get(entry.key) == entry) {
                        pending.remove(entry.key);
                    }
                    listeners = new ArrayList<>(entry.listeners);
                }
                if (!started) {
                    return;
                }
                for (RequestListener<T> listener : listeners) {
                    if (failure != null) {
                        listener.onRequestFailure(failure);
                    } else {
                        listener.onRequestSuccess(result);
                    }
                }
            }
        });
    }

    private static String key(Class<?> clazz, Object cacheKey) {
        return clazz.getName() + "#" + cacheKey;
    }

    private static final class Pending<T> {
        final String key;
        final SpringAndroidSpiceRequest<T> request;
        final List<RequestListener<T>> listeners = new ArrayList<>();
        boolean done;

        Pending(String key, SpringAndroidSpiceRequest<T> request) {
            this.key = key;
            this.request = request;
        }
    }
}
