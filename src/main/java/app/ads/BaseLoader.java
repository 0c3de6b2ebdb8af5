package app.ads;

/**
 * Work that TaskLoaderManager runs off the main thread; its result goes to
 * TaskLoaderManager.Callbacks.onLoadFinished on the main thread.
 */
public abstract class BaseLoader {
    /**
     * Runs off the main thread, so it must not touch views.
     */
    public abstract Object loadInBackground();
}
