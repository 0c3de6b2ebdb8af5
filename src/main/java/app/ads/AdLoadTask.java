package app.ads;

import com.zenralix.ads.lib.formats.AbsNativeAd;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A started load of one ad network, read like a Future of its ad list. Both getters throw the
 * network's AdException when it finished without any ads.
 */
public interface AdLoadTask<T extends AbsNativeAd> {
    /**
     * True once the load has all its answers. After that, getAds and waitFor return without
     * blocking.
     */
    boolean isDone();

    /**
     * Blocks until the load is done, then returns its ads.
     */
    List<T> getAds() throws InterruptedException, ExecutionException;

    /**
     * Blocks at most the given time; throws TimeoutException when the load is still running.
     */
    List<T> waitFor(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException;
}
