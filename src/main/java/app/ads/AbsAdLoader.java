package app.ads;

import android.content.Context;
import android.os.SystemClock;

import com.zenralix.ads.lib.formats.AbsNativeAd;
import com.zenralix.ads.lib.utils.AdException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Base of the per-network loaders: collects the answers of expectCount requests, ads or errors,
 * and is done once that many have come. Each answer is also passed to the network callback.
 */
public abstract class AbsAdLoader<T extends AbsNativeAd> implements AdLoadTask<T> {
    public final int pageId;
    /**
     * The network's unit or placement id; null for networks that have none.
     */
    public final String placementId;
    protected final Context context;
    private final AdNetworkCallback<T> callback;
    private final int expectCount;
    private final long startTime;
    private final List<T> ads = new ArrayList<>();
    private AdException lastError;
    private int answers;

    public AbsAdLoader(int pageId, String placementId, AdNetworkCallback<T> callback, int expectCount, Context context) {
        this.pageId = pageId;
        this.placementId = placementId;
        this.callback = callback;
        this.expectCount = expectCount;
        this.context = context;
        this.startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Milliseconds since this loader was created.
     */
    public final long getLoadTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    /**
     * Records one answer that carried ads.
     */
    public final void notifyLoaded(List<T> loaded) {
        // Only the bookkeeping is under the lock; the network callback runs outside it, so a slow
        // callback does not hold up threads waiting in getAds or waitFor.
        synchronized (this) {
            ads.addAll(loaded);
            answers++;
            // Wakes every waiting thread to recheck isDone; one answer may not complete the count.
            notifyAll();
        }
        if (callback != null) {
            callback.onLoaded(loaded);
        }
    }

    /**
     * Records one failed answer; the last one is what getAds throws when no ads came.
     */
    public final void notifyError(AdException error) {
        synchronized (this) {
            // A later error replaces an earlier one. It is thrown only if no answer carried ads.
            lastError = error;
            answers++;
            notifyAll();
        }
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * With an expectCount of zero or less the loader is done from the start, with no ads.
     */
    @Override
    public final synchronized boolean isDone() {
        return answers >= expectCount;
    }

    @Override
    public final synchronized List<T> getAds() throws InterruptedException {
        // Waits in a loop because a wakeup can come from an answer that does not finish the load,
        // or from no answer at all.
        while (!isDone()) {
            wait();
        }
        return result();
    }

    /**
     * The deadline runs on System.nanoTime, so it passes in real time whatever the Android clock
     * does.
     */
    @Override
    public final synchronized List<T> waitFor(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (!isDone()) {
            // Rounds down, so less than 1 ms left counts as timed out. Calling wait(0) would
            // instead block with no limit.
            long leftMs = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
            if (leftMs <= 0) {
                throw new TimeoutException("ad load not done after " + unit.toMillis(timeout) + " ms");
            }
            wait(leftMs);
        }
        return result();
    }

    private List<T> result() {
        // Ads win over errors: one answer with ads and three failures still returns those ads.
        if (ads.isEmpty() && lastError != null) {
            throw lastError;
        }
        // A copy, so the caller's list does not change when later answers add to the loader's
        // list.
        return new ArrayList<>(ads);
    }
}
