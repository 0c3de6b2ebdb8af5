package app.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zenralix.theme.referrer.ResolveException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Follows ad click URLs through their HTTP redirects, off the main thread, until one reaches a
 * store link (market:// or play.google.com), and tells the request's callback on the main thread.
 */
public final class ResolveManager {
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_IO = -2;
    public static final int ERROR_TIMEOUT = -3;
    public static final int ERROR_NOT_STORE = -4;
    public static final int ERROR_TOO_MANY_REDIRECTS = -5;
    private static final int MAX_REDIRECTS = 10;

    /**
     * Made lazily by getInstance, or set by callers that make their own.
     */
    public static ResolveManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Successful results by the request's URL list: {store link, click URL, expiry in elapsed ms}.
     */
    private final Map<String, Object[]> cache = new HashMap<>();

    public ResolveManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ResolveManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResolveManager(context);
        }
        return instance;
    }

    /**
     * A result still fresh in the cache is answered without any request (the callback still runs
     * later, on the main thread); otherwise the URLs are tried in order on a worker until one
     * reaches the store or the request's timeout has passed.
     */
    public void resolve(final ResolveRequest request) {
        final String key = request.urls.toString();
        synchronized (cache) {
            Object[] hit = cache.get(key);
            if (hit != null && (Long) hit[2] > SystemClock.elapsedRealtime()) {
                finish(request, true, (Uri) hit[0], (String) hit[1]);
                return;
            }
            cache.remove(key);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long deadline = SystemClock.elapsedRealtime() + request.timeout;
                ResolveState state = request.state;
                String clickUrl = null;
                Uri uri = null;
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    state.errorCode = ERROR_NETWORK;
                    state.errorMsg = "network unavailable";
                } else if (request.urls.isEmpty()) {
                    state.errorCode = ERROR_NOT_STORE;
                    state.errorMsg = "no click url";
                } else {
                    for (String url : request.urls) {
                        clickUrl = url;
                        try {
                            uri = follow(url, deadline, request);
                            break;
                        } catch (ResolveException e) {
                            Log.d("ps-ad", "resolve failed " + url + " : " + e.getMessage());
                            // The time is used up, so the URLs left are not tried.
                            if (state.errorCode == ERROR_TIMEOUT) {
                                break;
                            }
                        }
                    }
                }
                if (uri != null && request.cacheDuration > 0) {
                    synchronized (cache) {
                        cache.put(key, new Object[]{uri, clickUrl, SystemClock.elapsedRealtime() + request.cacheDuration});
                    }
                }
                finish(request, false, uri, clickUrl);
            }
        });
    }

    /**
     * Fills the request's state from the store link (null on failure) and posts the callback to
     * the main thread.
     */
    private void finish(final ResolveRequest request, final boolean cacheHit, final Uri uri, final String clickUrl) {
        ResolveState state = request.state;
        state.success = uri != null;
        if (uri != null) {
            state.referrer = uri.getQueryParameter("referrer");
            state.resolvePackage = uri.getQueryParameter("id");
            state.packageMatched = TextUtils.equals(state.resolvePackage, request.packageName);
            state.errorCode = 0;
            state.errorMsg = null;
        }
        if (request.callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.callback.onResult(request, cacheHit, uri, clickUrl, uri != null);
                }
            });
        }
    }

    /**
     * Requests url and each Location it points to, without letting HttpURLConnection follow them,
     * until a store link comes up. Each connect and read waits at most the request's own limit or
     * what is left before the deadline, whichever is less.
     */
    private static Uri follow(String url, long deadline, ResolveRequest request) throws ResolveException {
        String current = url;
        for (int hop = 0; hop <= MAX_REDIRECTS; hop++) {
            if (isStoreLink(current)) {
                return Uri.parse(current);
            }
            long left = deadline - SystemClock.elapsedRealtime();
            if (left <= 0) {
                throw fail(request.state, ERROR_TIMEOUT, "timed out before " + current);
            }
            String next = null;
            int code;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(current).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout((int) Math.min(request.connectTimeout, left));
                connection.setReadTimeout((int) Math.min(request.readTimeout, left));
                code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (code >= 300 && code < 400 && !TextUtils.isEmpty(location)) {
                    // A Location with a scheme (market:// has no URL handler) is taken as it is;
                    // a relative one is resolved against the current URL.
                    next = Uri.parse(location).getScheme() != null ? location
                            : new URL(new URL(current), location).toString();
                }
            } catch (SocketTimeoutException e) {
                throw fail(request.state, ERROR_TIMEOUT, e.toString());
            } catch (IOException e) {
                throw fail(request.state, ERROR_IO, e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            if (next == null) {
                throw fail(request.state, ERROR_NOT_STORE, "HTTP " + code + " at " + current);
            }
            current = next;
        }
        throw fail(request.state, ERROR_TOO_MANY_REDIRECTS, "more than " + MAX_REDIRECTS + " redirects from " + url);
    }

    private static ResolveException fail(ResolveState state, int code, String msg) {
        state.errorCode = code;
        state.errorMsg = msg;
        return new ResolveException(code, msg);
    }

    private static boolean isStoreLink(String url) {
        Uri uri = Uri.parse(url);
        return "market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost());
    }
}
