// Stands in for the Amplitude Android client's activity lifecycle callbacks (foreground tracking).
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells the client when an activity of the app comes to the front or leaves it, so a session lasts
 * while the app is in the foreground and the timeout only counts from when it left.
 */
final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private final AmplitudeClient client;

    ForegroundTracker(AmplitudeClient client) {
        this.client = client;
        client.usingForegroundTracking = true;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        client.enterForeground(System.currentTimeMillis());
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        client.exitForeground(System.currentTimeMillis());
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
