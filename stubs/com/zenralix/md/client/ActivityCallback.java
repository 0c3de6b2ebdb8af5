// Stands in for the host app's client library (com.zenralix.parallel.intl): the callback through
// which the host reports the hosted app's application and activity lifecycle.
package com.zenralix.md.client;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the host's lifecycle reports. Each "After" hook runs once the activity's own method
 * has returned. The callback is handed to the host as its transport.
 */
public abstract class ActivityCallback {
    private final Transport transport = new Transport(this);

    public abstract void OnActivityAfterCreate(Activity activity, Bundle bundle);

    public abstract void OnActivityAfterDestroy(Activity activity);

    public abstract void OnActivityAfterResume(Activity activity);

    public abstract void OnActivityAfterPause(Activity activity);

    public abstract void OnActivityAfterStart(Activity activity);

    public abstract void OnActivityAfterStop(Activity activity);

    public abstract void OnActivityAfterNewIntent(Activity activity, Intent newIntent);

    public abstract void OnApplicationCreate(Application application);

    public final Transport getTransport() {
        return transport;
    }

    /**
     * What the host's client registers: it carries the reports to the callback.
     */
    public static final class Transport {
        public final ActivityCallback callback;

        Transport(ActivityCallback callback) {
            this.callback = callback;
        }
    }
}
