package app.ads;

/**
 * Process-wide ads settings.
 */
public final class AdConfig {
    /**
     * Created once when the class loads, so every caller shares the same settings.
     */
    private static final AdConfig instance = new AdConfig();

    /**
     * Which policy request PlacementPolicyManager sends: 0 the encrypted one, anything else the
     * cached one.
     */
    public volatile int ratio;

    private AdConfig() {
    }

    public static AdConfig getInstance() {
        return instance;
    }
}
