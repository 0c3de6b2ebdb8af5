package app.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.strek.wp.theme.R;
import com.zenralix.ads.lib.formats.AbsNativeAd;
import com.zenralix.ads.lib.model.AdRecordInfo;
import com.zenralix.ads.lib.model.PsSeverProducer;
import com.zenralix.ads.lib.ui.GPForwardActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An app offer from the PS server. A click opens GPForwardActivity, which resolves the offer's
 * click URLs and then opens the app's store page.
 */
public class OfferNativeAd extends AbsNativeAd {
    /**
     * The install type GPForwardActivity reports as a clone install (only 3 is incognito).
     */
    private static final int INSTALL_TYPE_CLONE = 1;

    protected final PsSeverProducer.Offer offer;
    protected final Context context;
    protected final int pageId;

    public OfferNativeAd(PsSeverProducer.Offer offer, Context context, int pageId) {
        this.offer = offer;
        // Holds the application context when there is one, so a kept ad does not hold an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.pageId = pageId;
        createTime = System.currentTimeMillis();
        // The creation time and page also go into extras, so whoever reads extras sees them
        // without this class.
        extras.putLong("createTime", createTime);
        extras.putInt("pageId", pageId);
    }

    @Override
    public String getTitle() {
        return offer.getTitle();
    }

    @Override
    public String getBody() {
        return offer.getAppShortDesc();
    }

    @Override
    public String getCallToAction() {
        // Every offer shows the same text; the offer has no text of its own for this.
        return context.getString(R.string.get_it_now);
    }

    @Override
    public String getAppId() {
        return offer.getAppId();
    }

    @Override
    public String getPkgName() {
        return offer.getPkgName();
    }

    @Override
    public AdType getAdType() {
        return AdType.APP;
    }

    /**
     * The offer gives no image sizes, so width and height are 0 (load at full size).
     */
    @Override
    public ImageInfo getCover() {
        return new ImageInfo(offer.getBanner(), 0, 0);
    }

    @Override
    public ImageInfo getIcon() {
        return new ImageInfo(offer.getIconUrl(), 0, 0);
    }

    @Override
    public Dimensions getImageSize() {
        ImageInfo cover = getCover();
        // Always 0 by 0, since getCover gives no sizes.
        return new Dimensions(cover.width, cover.height);
    }

    /**
     * An offer is worth showing while it is not destroyed, names an app, and that app is still
     * not installed.
     */
    @Override
    public boolean isValid() {
        // The package is looked up on each call, so an offer becomes invalid as soon as its app is
        // installed.
        return !destroyed && !TextUtils.isEmpty(getTitle()) && !TextUtils.isEmpty(getPkgName())
                && NetworkUtils.getPackageInfo(context, getPkgName()) == null;
    }

    @Override
    public int getAdSource() {
        // The same value is passed to GPForwardActivity on a click.
        return 7;
    }

    @Override
    public View renderAdView(Context context, View viewContainer) {
        return render(this, context, viewContainer);
    }

    @Override
    public View bindAdViews(Context context, View container, NativeViews adViews) {
        return bind(this, container, adViews);
    }

    /**
     * Counts the ad as shown, and makes a click on the view tell the listeners and open the store
     * hop.
     */
    @Override
    public void registerView(View view) {
        // A show is counted on each registerView call, whether or not the view is on screen yet.
        DefaultAdEventListener.notifyShown(this);
        // Replaces any click listener the view already had.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before the store hop starts.
                DefaultAdEventListener.notifyClicked(OfferNativeAd.this);
                openStore(v.getContext());
            }
        });
    }

    /**
     * Hands the click URLs (the offer's own, then the PS ones) to GPForwardActivity with the
     * offer's resolve timeout and a record that also carries the PS ids.
     */
    final void openStore(Context context) {
        ArrayList<String> clickUrls = new ArrayList<>();
        // The offer's own URLs come first. Null items and empty URLs are skipped, so the list may
        // end up empty.
        addClickUrls(clickUrls, offer.getClickUrls());
        addClickUrls(clickUrls, offer.getClickUrlsPs());
        AdRecordInfo record = toRecordInfo(this);
        record.setPsCid(String.valueOf(offer.getPsCid()));
        record.setAppIdPs(offer.getAppIdPs());
        GPForwardActivity.startForward(context, getTitle(), offer.getIconUrl(), clickUrls, getAdSource(),
                offer.getOfferResolveTimeout(), INSTALL_TYPE_CLONE, getPkgName(), record);
    }

    private static void addClickUrls(List<String> urls, List<PsSeverProducer.UrlItem> items) {
        if (items != null) {
            for (PsSeverProducer.UrlItem item : items) {
                if (item != null && !TextUtils.isEmpty(item.getClickUrl())) {
                    urls.add(item.getClickUrl());
                }
            }
        }
    }

    /**
     * Builds a plain ad view (icon, title, body, cover, call-to-action button, top to bottom),
     * puts it in place of the container's children when the container is a ViewGroup, and binds
     * the ad to it. Shared by every native ad format in this package.
     */
    static View render(AbsNativeAd ad, Context context, View viewContainer) {
        NativeViews views = new NativeViews();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        views.iconView = new ImageView(context);
        views.titleView = new TextView(context);
        views.bodyView = new TextView(context);
        views.mediaView = new ImageView(context);
        views.callToActionView = new Button(context);
        layout.addView(views.iconView);
        layout.addView(views.titleView);
        layout.addView(views.bodyView);
        layout.addView(views.mediaView);
        layout.addView(views.callToActionView);
        // A container that is not a ViewGroup is left as it is; the caller must then place the
        // returned layout.
        if (viewContainer instanceof ViewGroup) {
            ((ViewGroup) viewContainer).removeAllViews();
            ((ViewGroup) viewContainer).addView(layout);
        }
        // Goes through the ad's own bindAdViews, so a subclass that overrides binding is used here
        // too.
        return ad.bindAdViews(context, layout, views);
    }

    /**
     * Fills whichever of the given views are set (texts into TextViews, icon and cover into
     * ImageViews) and registers the container for shows and clicks.
     */
    static View bind(AbsNativeAd ad, View container, NativeViews adViews) {
        setText(adViews.titleView, ad.getTitle());
        setText(adViews.bodyView, ad.getBody());
        setText(adViews.callToActionView, ad.getCallToAction());
        setImage(adViews.iconView, ad.getIcon());
        setImage(adViews.mediaView, ad.getCover());
        // Registered on the whole container, so a tap anywhere in it is a click, and this also
        // counts a show.
        ad.registerView(container);
        return container;
    }

    private static void setText(View view, String text) {
        // Null views and views of other types are skipped. A Button is a TextView, so the call to
        // action is filled.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private static void setImage(View view, ImageInfo image) {
        // A null image leaves the view as it is; the url itself is passed on unchecked.
        if (view instanceof ImageView && image != null) {
            UiHelper.loadImage((ImageView) view, image.url);
        }
    }
}
