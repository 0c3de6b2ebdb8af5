package app.ads;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each resolution through AdReporter (the result when it reached the store, the error
 * otherwise) with the request's string extras, then hands it on to the wrapped callback.
 */
public final class CallbackReportWrapper implements ResolveRequest.ResolveCallback {
    private final ResolveRequest.ResolveCallback callback;

    public CallbackReportWrapper(ResolveRequest.ResolveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(ResolveRequest request, boolean cacheHit, Uri uri, String clickUrl, boolean success) {
        Map<String, String> values = new HashMap<>();
        for (String key : request.extras.keySet()) {
            Object value = request.extras.get(key);
            // Only string extras are reported; values of other types are left out.
            if (value instanceof String) {
                values.put(key, (String) value);
            }
        }
        // Put after the extras, so these override extras of the same name.
        values.put("clickUrl", clickUrl);
        values.put("cacheHit", String.valueOf(cacheHit));
        ResolveState state = request.state;
        // Written into the request's own state, so the wrapped callback sees it too.
        state.adChannel = PreferenceManager.getInstance().getString("ad_channel_net_work");
        if (success) {
            AdReporter.addResultInfo(values, state);
        } else {
            AdReporter.addErrorInfo(values, state);
        }
        // The report always goes first. With a null callback, the wrapper only reports.
        if (callback != null) {
            callback.onResult(request, cacheHit, uri, clickUrl, success);
        }
    }
}
