package app.ads;

/**
 * Carries the last error out of a callback or another thread.
 */
public final class ErrorHolder<E> {
    /**
     * volatile, so a value set on one thread is seen on another without a lock.
     */
    public volatile E error;
}
