// Stands in for the Facebook Audience Network SDK's Ad (com.facebook.ads.Ad), which is not
// available to this build.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
