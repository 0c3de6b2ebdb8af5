// Stands in for the Google Mobile Ads SDK's NativeAd (com.google.android.gms.ads.formats.NativeAd),
// the base of the native ad formats, which is not available to this build.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    /**
     * One image of an ad, known by its address.
     */
    public static class Image {
        private final Uri uri;

        public Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
