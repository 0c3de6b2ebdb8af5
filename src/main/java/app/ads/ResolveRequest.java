package app.ads;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One click resolution for ResolveManager: the click URLs to follow, in order, the package the
 * store link should name, the time limits, how long a result may be reused, and who is told.
 */
public final class ResolveRequest {
    public final List<String> urls = new ArrayList<>();
    public String packageName;
    /**
     * Whole-resolution limit in ms; each connect and read is cut to what is left of it.
     */
    public long timeout = 15000L;
    public long connectTimeout = 15000L;
    public long readTimeout = 15000L;
    /**
     * How long in ms a successful result is answered from the cache; 0 keeps no result.
     */
    public long cacheDuration;
    /**
     * Report values carried along to the callback (string values only are reported).
     */
    public final Bundle extras = new Bundle();
    /**
     * May be null when the caller only wants the click URLs to be followed.
     */
    public ResolveCallback callback;
    /**
     * What the resolution found, filled in by ResolveManager before the callback runs.
     */
    public final ResolveState state = new ResolveState();

    /**
     * Null entries and empty collections are skipped.
     */
    public void addUrls(Collection<String> clickUrls) {
        if (clickUrls != null) {
            for (String url : clickUrls) {
                if (url != null) {
                    urls.add(url);
                }
            }
        }
    }

    public interface ResolveCallback {
        /**
         * Runs on the main thread. uri is the store link that was reached, or null on failure;
         * clickUrl is the click URL it was reached from (the last one tried on failure).
         */
        void onResult(ResolveRequest request, boolean cacheHit, Uri uri, String clickUrl, boolean success);
    }
}
