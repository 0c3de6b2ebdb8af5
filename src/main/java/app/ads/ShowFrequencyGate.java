package app.ads;

import com.zenralix.ads.lib.model.AdPolicy;
import com.zenralix.ads.lib.model.PlacementPolicy;

import java.util.concurrent.TimeUnit;

/**
 * Reads one page's show limits from the ad policy. PageAdLoader replaces policy when a newer one
 * is loaded.
 */
public final class ShowFrequencyGate {
    public AdPolicy policy;
    public final int pageId;

    public ShowFrequencyGate(AdPolicy policy, int pageId) {
        this.policy = policy;
        this.pageId = pageId;
    }

    /**
     * Null when there is no policy or it has no entry for the page.
     */
    public PlacementPolicy getPlacementPolicy() {
        return policy != null ? policy.getPlacementPolicy(pageId) : null;
    }

    /**
     * Least time in ms between two shows of this page's ad; 0 without a placement.
     */
    public long getMinShowInterval() {
        PlacementPolicy placement = getPlacementPolicy();
        return placement != null ? TimeUnit.SECONDS.toMillis(placement.getMinShowInterval()) : 0;
    }

    /**
     * Least time in ms between a show of another full-screen ad and this page's; 0 without a
     * placement.
     */
    public long getMinOtherShowInterval() {
        PlacementPolicy placement = getPlacementPolicy();
        return placement != null ? TimeUnit.SECONDS.toMillis(placement.getMinOtherShowInterval()) : 0;
    }
}
