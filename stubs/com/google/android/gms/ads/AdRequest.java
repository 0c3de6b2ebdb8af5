// Stands in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads.AdRequest),
// which is not available to this build. Requests carry no targeting here.
package com.google.android.gms.ads;

public class AdRequest {
    /**
     * The error code a load reports when the ad service has no ad for it.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
