package com.zenralix.ads.lib.formats;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenralix.ads.lib.model.AdRecordInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.ads.AdCache;
import app.ads.AdTypeCodes;
import app.ads.DefaultAdEventListener;

/**
 * Common base for every network's native ad: abstract content getters plus shared state for
 * position, timing, listeners and destruction.
 */
public abstract class AbsNativeAd {
    protected Bundle extras = new Bundle();

    public abstract String getTitle();

    public abstract String getBody();

    public abstract String getCallToAction();

    //用于存储appid为了上报数据
    public abstract String getAppId();

    public abstract String getPkgName();

    public abstract AdType getAdType();

    public abstract ImageInfo getCover();

    public abstract ImageInfo getIcon();

    public abstract Dimensions getImageSize();

    public abstract boolean isValid();

    /**
     * 获取广告平台
     */
    public abstract int getAdSource();

    public abstract View renderAdView(Context context, View viewContainer);

    public abstract View bindAdViews(Context context, View container, NativeViews adViews);

    public abstract void registerView(View view);

    /**
     * 作为通用属性
     */
    protected int position;
    public long impressionTime, clickTime, createTime;
    /**
     * Synchronized because listeners may be added and cleared from different threads; iteration
     * still needs the set's lock.
     */
    public Set<AdEventListener> listeners = Collections.synchronizedSet(new HashSet<AdEventListener>());
    public boolean hidden;
    protected boolean destroyed;

    public AbsNativeAd() {
        destroyed = false;
        hidden = false;
        // Every ad starts with the default listener, so the set is never empty until
        // clearListeners or destroy.
        addListener(new DefaultAdEventListener());
    }

    /**
     * 公共的一些状态读取
     */
    public final boolean isDestroyed() {
        return destroyed;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final Bundle getExtras() {
        return extras;
    }

    public final void addListener(AdEventListener listener) {
        listeners.add(listener);
    }

    public final void resetClickTime() {
        clickTime = 0;
    }

    /**
     * Marks the ad destroyed, drops all listeners including the default one, and evicts it from
     * AdCache.
     */
    public void destroy() {
        destroyed = true;
        clearListeners();
        AdCache.getInstance().remove(this);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public int getPosition() {
        return position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    public interface AdEventListener {
        /**
         * 展示回调
         */
        void onAdShown(AbsNativeAd ad);

        /**
         * 点击回调
         */
        void onAdClicked(AbsNativeAd ad);
    }

    /**
     * 视图对象
     */
    public static final class NativeViews {
        public View iconView, titleView, bodyView, callToActionView, mediaView, adChoicesView;
    }

    public enum AdType {
        APP("app", AdTypeCodes.APP_CODE), CONTENT("content", AdTypeCodes.CONTENT_CODE);
        public final int code;
        private final String adType;

        AdType(String adType, int code) {
            this.adType = adType;
            this.code = code;
        }

        @Override
        public final String toString() {
            return adType;
        }
    }

    /**
     * 尺寸信息
     */
    public static final class Dimensions {
        public double width;
        /**
         * Private with no getter, so height is never readable outside this class.
         */
        private double height;

        public Dimensions(double width, double height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 图像对象
     */
    public static final class ImageInfo {
        public String url;
        public int width, height;

        public ImageInfo(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 从ad object生成ad record
     */
    public static AdRecordInfo toRecordInfo(AbsNativeAd ad) {
        AdRecordInfo adRecordInfo = null;
        if (ad == null) {
            adRecordInfo = new AdRecordInfo();
        } else {
            Bundle extras = ad.getExtras();
            // Missing int extras read as 0, so an absent policyId becomes "0".
            String policyId = String.valueOf(extras.getInt("policyId"));
            long timestamp = extras.getLong("createTime");
            int fromPageId = extras.getInt("fromPageId");
            String pageId = String.valueOf(extras.getInt("pageId"));
            String rowId = extras.getString("rowId");
            String colId = extras.getString("colId");
            String eventType = extras.getString("eventType");
            String appKey = ad.getAppId();
            String pkgName = ad.getPkgName();
            String adMobUnitId = extras.getString("adMobUnitId");
            String fbPlacementId = extras.getString("fbPlacementId");
            String clickPos = extras.getString("clickPos");
            // Eventype defaults to "2" when no event type was stored in extras.
            eventType = TextUtils.isEmpty(eventType) ? "2" : eventType;
            AdRecordInfo.Builder builder = new AdRecordInfo.Builder();
            builder.setPolicyId(policyId).setPageId(pageId).setRowId(rowId).setColId(colId)
                    .setAdSource(String.valueOf(ad.getAdSource())).setEventType(eventType).setAppId(appKey).setPkgName(pkgName)
                    .setTimeStamp(timestamp).setAdMobUnitId(adMobUnitId).setFbPlacementId(fbPlacementId).setClickPos(clickPos)
                    .setEventTime(String.valueOf(System.currentTimeMillis()))
                    .setAdType(String.valueOf(ad.getAdType().code));
            // fromPageId is recorded only when positive; 0 means absent.
            if (fromPageId > 0) {
                builder.setFromPageId(String.valueOf(fromPageId));
            }
            adRecordInfo = builder.buildAdRecord();
        }
        return adRecordInfo;
    }
}
