// Stands in for the Facebook Audience Network SDK's AdListener (com.facebook.ads.AdListener),
// which is not available to this build. Its callbacks run on the main thread.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
