package app.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a loader's loadInBackground on a worker thread and hands the result to the callbacks on the
 * main thread. After destroy, results still on their way are dropped.
 */
public final class TaskLoaderManager {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written on the main thread only.
     */
    private boolean destroyed;

    /**
     * Creates the loader on the calling thread, then loads in the background.
     */
    public final void start(final Callbacks callbacks) {
        final BaseLoader loader = callbacks.createLoader();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loader.loadInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            callbacks.onLoadFinished(result);
                        }
                    }
                });
            }
        });
    }

    public final void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public interface Callbacks {
        BaseLoader createLoader();

        /**
         * Called on the main thread with what loadInBackground returned.
         */
        void onLoadFinished(Object data);
    }
}
