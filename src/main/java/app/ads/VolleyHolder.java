package app.ads;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * Static Volley singletons that must be assigned before use.
 */
public final class VolleyHolder {
    public static    RequestQueue requestQueue;
    public static    ImageLoader  imageLoader;
    public static    ImageCache   imageCache;

    /**
     * Throws instead of creating a queue lazily.
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        }
        throw new IllegalStateException("RequestQueue not initialized");
    }
}
