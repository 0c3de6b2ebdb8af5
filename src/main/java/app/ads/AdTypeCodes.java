package app.ads;

/**
 * Numeric ad type codes carried by AbsNativeAd.AdType and reported as "adType".
 */
public final class AdTypeCodes {
    /**
     * These values go out in reports as they are. Changing one changes what reported codes mean.
     */
    public static final int APP_CODE = 1;
    public static final int CONTENT_CODE = 2;

    private AdTypeCodes() {
    }
}
