/*
 * Holds one process-wide Volley request queue and image loader, created together by init. The
 * getters throw until init has run.
 */
package app.ads;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public final class VolleyHolder {
    public static    RequestQueue requestQueue;
    public static    ImageLoader  imageLoader;
    public static    ImageCache   imageCache;

    /**
     * Creates the queue, the image cache and the image loader on the first call only.
     */
    public static synchronized void init(Context context) {
        if (requestQueue == null) {
            // The application context is used so the queue is not tied to an activity that may be
            // passed in.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            imageCache = new ImageCache();
            imageLoader = new ImageLoader(requestQueue, imageCache);
        }
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        }
        // Callers must run init first; otherwise this throws.
        throw new IllegalStateException("RequestQueue not initialized");
    }

    public static ImageLoader getImageLoader() {
        if (imageLoader != null) {
            return imageLoader;
        }
        throw new IllegalStateException("ImageLoader not initialized");
    }
}
