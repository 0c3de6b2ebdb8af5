// Stands in for the Facebook Audience Network SDK's NativeAd (com.facebook.ads.NativeAd), which is
// not available to this build. There is no ad service behind it: a load answers "no fill" unless a
// test has queued an ad's content with deliverNext.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.EnumSet;
import java.util.LinkedList;

public class NativeAd implements Ad {
    private static final LinkedList<Object[]> pending = new LinkedList<>();

    private final String placementId;
    private AdListener adListener;
    private boolean loaded;
    private String title;
    private String body;
    private String callToAction;
    private Image icon;
    private Image coverImage;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        if (context == null) {
            throw new IllegalArgumentException("context is required");
        }
        this.placementId = placementId;
    }

    /**
     * For tests: the next load, by any NativeAd, fills in this content instead of failing.
     */
    public static void deliverNext(String title, String body, String callToAction, Image icon, Image coverImage) {
        synchronized (pending) {
            pending.add(new Object[]{title, body, callToAction, icon, coverImage});
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers on the main looper, after this call returns: with queued content the ad becomes
     * loaded and the listener hears onAdLoaded, otherwise onError with AdError.NO_FILL. Media are
     * not fetched, whatever the flags ask.
     */
    public void loadAd(EnumSet<MediaCacheFlag> mediaCacheFlags) {
        final Object[] content;
        synchronized (pending) {
            content = pending.poll();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (content != null) {
                    title = (String) content[0];
                    body = (String) content[1];
                    callToAction = (String) content[2];
                    icon = (Image) content[3];
                    coverImage = (Image) content[4];
                    loaded = true;
                    if (adListener != null) {
                        adListener.onAdLoaded(NativeAd.this);
                    }
                } else if (adListener != null) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public Image getAdIcon() {
        return icon;
    }

    public Image getAdCoverImage() {
        return coverImage;
    }

    /**
     * A click on the view is reported to the listener's onAdClicked; a view registered before is
     * let go.
     */
    public void registerViewForInteraction(View view) {
        unregisterView();
        registeredView = view;
        // This replaces the view's click listener, and unregistering clears it; the real SDK also
        // tracks impressions and child views' clicks.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    /**
     * The ad is no longer loaded and tells nobody anything more.
     */
    @Override
    public void destroy() {
        unregisterView();
        adListener = null;
        loaded = false;
    }

    public enum MediaCacheFlag {
        ICON, IMAGE
    }

    /**
     * One image of an ad: its address and size in pixels.
     */
    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
