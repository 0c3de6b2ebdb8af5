/*
 * Sends a GET request through the shared Volley queue for each usable URL in a list, and ignores
 * every response and error.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

public final class UrlPreloader {
    /**
     * urls must not be null; an empty list returns at once.
     */
    public static void preload(Context context, List<String> urls) {
        if (urls.size() <= 0) {
            return;
        }
        for (String url : urls) {
            try {
                // An empty or "null" entry is skipped; later URLs in the list are still requested.
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                // The match ignores case, so "NULL" is skipped too.
                if ("null".equalsIgnoreCase(url)) {
                    continue;
                }
                StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public final void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                    }
                });
                // init creates the queue only on its first call, so repeating it for each URL
                // reuses the same queue.
                VolleyHolder.init(context);
                VolleyHolder.getRequestQueue().add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
