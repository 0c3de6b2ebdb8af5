// Stands in for the host app's client library (com.zenralix.parallel.intl): the client through
// which a plug-in registers for the hosted app's lifecycle.
package com.zenralix.doubleagent.client;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.zenralix.md.client.ActivityCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards this process's real activity lifecycle to every registered callback. The application
 * already exists when a callback registers, so OnApplicationCreate is reported at registration.
 */
public final class g {
    private static g instance;

    private final List<ActivityCallback> callbacks = new CopyOnWriteArrayList<ActivityCallback>();
    private Application application;

    public static synchronized g a() {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    public synchronized void registerCallback(ActivityCallback.Transport transport) {
        Application current = currentApplication();
        if (application != current) {
            // A new application is a new process: the callbacks of the old one are gone with it.
            application = current;
            callbacks.clear();
            application.registerActivityLifecycleCallbacks(new Forwarder());
        }
        callbacks.add(transport.callback);
        transport.callback.OnApplicationCreate(application);
    }

    /**
     * The host knows its hosted application; the stand-in asks the framework for this process's.
     */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application in this process", e);
        }
    }

    /**
     * From API 29 the post-callbacks report after the activity's own method; before that the
     * plain ones are the closest.
     */
    private final class Forwarder implements Application.ActivityLifecycleCallbacks {
        private final boolean hasPost = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

        @Override
        public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
            for (ActivityCallback callback : callbacks) {
                callback.OnActivityAfterCreate(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityPostStarted(Activity activity) {
            for (ActivityCallback callback : callbacks) {
                callback.OnActivityAfterStart(activity);
            }
        }

        @Override
        public void onActivityPostResumed(Activity activity) {
            for (ActivityCallback callback : callbacks) {
                callback.OnActivityAfterResume(activity);
            }
        }

        @Override
        public void onActivityPostPaused(Activity activity) {
            for (ActivityCallback callback : callbacks) {
                callback.OnActivityAfterPause(activity);
            }
        }

        @Override
        public void onActivityPostStopped(Activity activity) {
            for (ActivityCallback callback : callbacks) {
                callback.OnActivityAfterStop(activity);
            }
        }

        @Override
        public void onActivityPostDestroyed(Activity activity) {
            for (ActivityCallback callback : callbacks) {
                callback.OnActivityAfterDestroy(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (!hasPost) {
                onActivityPostCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (!hasPost) {
                onActivityPostStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (!hasPost) {
                onActivityPostResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (!hasPost) {
                onActivityPostPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (!hasPost) {
                onActivityPostStopped(activity);
            }
        }

        /**
         * The host has no hook for saved state.
         */
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (!hasPost) {
                onActivityPostDestroyed(activity);
            }
        }
    }
}
