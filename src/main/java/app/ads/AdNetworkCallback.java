package app.ads;

import com.zenralix.ads.lib.utils.AdException;

import java.util.List;

/**
 * Hears every answer one ad network gives to an AbsAdLoader, as it arrives and on the thread that
 * delivers it.
 */
public interface AdNetworkCallback<T> {
    /**
     * One answer that carried ads.
     */
    void onLoaded(List<T> ads);

    /**
     * One answer that failed.
     */
    void onError(AdException error);
}
