package app.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.zenralix.ads.lib.formats.AbsNativeAd;

import java.util.List;

/**
 * An AdMob native ad: either an app-install ad or a content ad, never both.
 */
public final class AdmobNativeAd extends AbsNativeAd {
    /**
     * AdMob native ads may be shown for one hour after they were loaded.
     */
    private static final long VALID_MILLIS = 60 * 60 * 1000L;

    /**
     * The public constructors set one of these and leave the other null. The getters test
     * appInstallAd and otherwise use contentAd.
     */
    private final NativeAppInstallAd appInstallAd;
    private final NativeContentAd contentAd;

    public AdmobNativeAd(NativeAppInstallAd appInstallAd) {
        this(appInstallAd, null);
    }

    public AdmobNativeAd(NativeContentAd contentAd) {
        this(null, contentAd);
    }

    private AdmobNativeAd(NativeAppInstallAd appInstallAd, NativeContentAd contentAd) {
        this.appInstallAd = appInstallAd;
        this.contentAd = contentAd;
        // isValid measures its one-hour window from this wall-clock time.
        createTime = System.currentTimeMillis();
        extras.putLong("createTime", createTime);
    }

    @Override
    public String getTitle() {
        return text(appInstallAd != null ? appInstallAd.getHeadline() : contentAd.getHeadline());
    }

    @Override
    public String getBody() {
        return text(appInstallAd != null ? appInstallAd.getBody() : contentAd.getBody());
    }

    @Override
    public String getCallToAction() {
        return text(appInstallAd != null ? appInstallAd.getCallToAction() : contentAd.getCallToAction());
    }

    /**
     * AdMob names neither an app id nor a package for its ads, so both are null.
     */
    @Override
    public String getAppId() {
        return null;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public AdType getAdType() {
        return appInstallAd != null ? AdType.APP : AdType.CONTENT;
    }

    /**
     * The first of the ad's images, or null when it has none. AdMob gives no sizes up front.
     */
    @Override
    public ImageInfo getCover() {
        List<NativeAd.Image> images = appInstallAd != null ? appInstallAd.getImages() : contentAd.getImages();
        // A null or empty list both mean no cover.
        return images == null || images.isEmpty() ? null : imageInfo(images.get(0));
    }

    /**
     * The app icon of an app-install ad, the advertiser logo of a content ad.
     */
    @Override
    public ImageInfo getIcon() {
        return imageInfo(appInstallAd != null ? appInstallAd.getIcon() : contentAd.getLogo());
    }

    @Override
    public Dimensions getImageSize() {
        ImageInfo cover = getCover();
        // imageInfo always sets 0 by 0, so this is 0 by 0 with or without a cover.
        return cover == null ? new Dimensions(0, 0) : new Dimensions(cover.width, cover.height);
    }

    @Override
    public boolean isValid() {
        // Example: loaded at t, valid while now < t + 3,600,000. Moving the device clock moves
        // this window.
        return !destroyed && System.currentTimeMillis() - createTime < VALID_MILLIS;
    }

    @Override
    public int getAdSource() {
        return 4;
    }

    @Override
    public View renderAdView(Context context, View viewContainer) {
        return OfferNativeAd.render(this, context, viewContainer);
    }

    @Override
    public View bindAdViews(Context context, View container, NativeViews adViews) {
        return OfferNativeAd.bind(this, container, adViews);
    }

    /**
     * Counts the ad as shown and makes a click on the view tell the listeners.
     */
    @Override
    public void registerView(View view) {
        // Each call counts another show, so registering the ad twice reports two shows.
        DefaultAdEventListener.notifyShown(this);
        // Replaces any click listener the view already had.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultAdEventListener.notifyClicked(AdmobNativeAd.this);
            }
        });
    }

    private static String text(CharSequence text) {
        // Null stays null; any styling spans in the text are dropped.
        return text == null ? null : text.toString();
    }

    private static ImageInfo imageInfo(NativeAd.Image image) {
        // A missing image or URI gives null rather than an ImageInfo without a URL.
        return image == null || image.getUri() == null ? null : new ImageInfo(image.getUri().toString(), 0, 0);
    }
}
