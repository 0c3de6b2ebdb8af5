// Stands in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads.AdListener),
// which is not available to this build. Only the failure callback is used by this app.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Called on the main thread when a load fails; errorCode is e.g. AdRequest.ERROR_CODE_NO_FILL.
     */
    public abstract void onAdFailedToLoad(int errorCode);
}
