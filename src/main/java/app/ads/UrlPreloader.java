package app.ads;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

/**
 * Fires GET requests for each URL in the list and drops both the response and any error.
 */
public final class UrlPreloader {
    public static void preload(Context context, List<String> list) {
        if (list.size() <= 0) {
            return;
        }
        for (String str : list) {
            try {
                // An empty or "null" entry is skipped; later URLs in the list are still requested.
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                if ("null".equalsIgnoreCase(str)) {
                    continue;
                }
                StringRequest request = new StringRequest(str, new Response.Listener<String>() {
                    @Override
                    public final void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                    }
                });
                // Called on every iteration, before each request is queued.
                VolleyHolder.init(context);
                VolleyHolder.getRequestQueue().add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
