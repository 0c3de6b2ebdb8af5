package app.ads;

import com.zenralix.ads.lib.formats.AbsNativeAd;
import com.zenralix.ads.lib.model.AdRecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The listener every ad starts with: it stamps the show and click times on the ad and sends each
 * as an ad event (event type "1" shown, "2" clicked) with the time since the step before.
 */
public final class DefaultAdEventListener implements AbsNativeAd.AdEventListener {

    @Override
    public void onAdShown(AbsNativeAd ad) {
        ad.impressionTime = System.currentTimeMillis();
        // Time from creation to show: created at 1000 and shown at 4000 reports 3000.
        report(ad, "1", ad.impressionTime - ad.createTime);
    }

    /**
     * A click on an ad that was never reported shown counts from its creation.
     */
    @Override
    public void onAdClicked(AbsNativeAd ad) {
        ad.clickTime = System.currentTimeMillis();
        // impressionTime of 0 means never shown. Shown at 4000 and clicked at 9000 reports 5000.
        report(ad, "2", ad.clickTime - (ad.impressionTime > 0 ? ad.impressionTime : ad.createTime));
    }

    private static void report(AbsNativeAd ad, String eventType, long interval) {
        AdRecordInfo record = AbsNativeAd.toRecordInfo(ad);
        record.setEventType(eventType);
        record.setEventInterval(String.valueOf(interval));
        EventTracker.trackAdEvent(record.toHashMap());
    }

    /**
     * Tells every listener of the ad that it is on screen. The set is copied first, so a listener
     * may add or remove listeners (or destroy the ad) while being told.
     */
    static void notifyShown(AbsNativeAd ad) {
        for (AbsNativeAd.AdEventListener listener : copyListeners(ad)) {
            listener.onAdShown(ad);
        }
    }

    /**
     * Tells every listener of the ad that it was clicked.
     */
    static void notifyClicked(AbsNativeAd ad) {
        for (AbsNativeAd.AdEventListener listener : copyListeners(ad)) {
            listener.onAdClicked(ad);
        }
    }

    private static List<AbsNativeAd.AdEventListener> copyListeners(AbsNativeAd ad) {
        // Copying under the collection's own lock gives a consistent snapshot against writers that
        // lock the same object.
        synchronized (ad.listeners) {
            return new ArrayList<>(ad.listeners);
        }
    }
}
