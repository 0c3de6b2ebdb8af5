package com.zenralix.theme;

import app.ads.VolleyHolder;

/**
 * The application as the tests run it (robolectric.properties names it). Robolectric makes a new
 * Application for each test but keeps the statics, and a queue left by an earlier test may hold
 * requests whose answers were never delivered, which would stall every later request for the same
 * url: each test starts with a queue of its own.
 */
public class TestAPP extends APP {

    @Override
    public void onCreate() {
        // Dropped before super.onCreate, so the application's own start-up never reuses the
        // earlier test's queue.
        if (VolleyHolder.requestQueue != null) {
            VolleyHolder.requestQueue.stop();
            VolleyHolder.requestQueue = null;
        }
        super.onCreate();
    }
}
