/*
 * Plain data holders that fastjson fills from a server reply and can write back out. PSAdRep
 * carries a status string and one Offer. Each Offer carries app identifiers, display text, timing
 * values, reason texts, a rating and two lists of UrlItem entries. Each @JSONField pins the JSON
 * key, so a Java field can be renamed without changing the wire format. Apart from rating and
 * psCid, which are public, fields are private and reached through getters and setters, and nothing
 * here checks or transforms a value.
 */
package com.zenralix.ads.lib.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Holds no state of its own and only groups the nested types; they are static, so each can be
 * created without a PsSeverProducer instance.
 */
public class PsSeverProducer {
    /**
     * Top-level reply shape; neither field is checked here, so offer is null whenever the reply
     * has no offer key, and readers must test it before use.
     */
    public static class PSAdRep {
        @JSONField(name = "status")
        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @JSONField(name = "offer")
        private Offer offer;

        public Offer getOffer() {
            return offer;
        }

        public void setOffer(Offer offer) {
            this.offer = offer;
        }
    }
    /**
     * One advertised app; reference fields stay null and numeric or boolean fields stay at 0 or
     * false when their key is missing, so a zero timing value can mean either an explicit 0 or an
     * absent key.
     */
    public static class Offer {

        @JSONField(name = "appId")
        private String appId;
        /**
         * A second app identifier held apart from appId; both are stored as received and nothing
         * in this class relates the two.
         */
        @JSONField(name = "appIdPs")
        private String appIdPs;
        @JSONField(name = "pkgName")
        private String pkgName;
        @JSONField(name = "banner")
        private String banner;
        @JSONField(name = "iconUrl")
        private String iconUrl;
        @JSONField(name = "title")
        private String title;
        @JSONField(name = "appShortDesc")
        private String appShortDesc;
        /**
         * This timing value is an int while the three that follow are long; no units are recorded
         * anywhere in this class.
         */
        @JSONField(name = "offerResolveTimeout")
        private int offerResolveTimeout;
        @JSONField(name = "offerConnectTimeout")
        private long offerConnectTimeout;
        @JSONField(name = "offerReadTimeout")
        private long offerReadTimeout;
        @JSONField(name = "twoUrlSpan")
        private long twoUrlSpan;
        /**
         * Stays false unless the JSON sets it; isChecked follows the JavaBean boolean naming, so
         * the getter pairs with this field and its key.
         */
        @JSONField(name = "checked")
        private boolean checked;
        /**
         * Underscored names match their JSON keys one to one, and the accessors keep the
         * underscores, as in getReason_title.
         */
        @JSONField(name = "reason_title")
        private String reason_title;
        @JSONField(name = "reason_des")
        private String reason_des;
        @JSONField(name = "tips")
        private String tips;
        @JSONField(name = "reason_app")
        private String reason_app;
        /**
         * rating and psCid are public, unlike the other fields, so they can be written directly as
         * well as through setRating and setPsCid; both are 0 when their key is absent.
         */
        @JSONField(name = "rating")
        public float rating;
        @JSONField(name = "psCid")
        public long psCid;
        /**
         * clickUrls and clickUrlsPs are separate lists of the same item type; either is null if
         * its key is absent or empty if the server sends an empty array, and items keep the order
         * received.
         */
        @JSONField(name = "clickUrls")
        private List<UrlItem> clickUrls;
        @JSONField(name = "clickUrlsPs")
        private List<UrlItem> clickUrlsPs;

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAppShortDesc() {
            return appShortDesc;
        }

        public void setAppShortDesc(String appShortDesc) {
            this.appShortDesc = appShortDesc;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppIdPs() {
            return appIdPs;
        }

        public void setAppIdPs(String appIdPs) {
            this.appIdPs = appIdPs;
        }

        public int getOfferResolveTimeout() {
            return offerResolveTimeout;
        }

        public void setOfferResolveTimeout(int offerResolveTimeout) {
            this.offerResolveTimeout = offerResolveTimeout;
        }

        public long getOfferConnectTimeout() {
            return offerConnectTimeout;
        }

        public void setOfferConnectTimeout(long offerConnectTimeout) {
            this.offerConnectTimeout = offerConnectTimeout;
        }

        public long getOfferReadTimeout() {
            return offerReadTimeout;
        }

        public void setOfferReadTimeout(long offerReadTimeout) {
            this.offerReadTimeout = offerReadTimeout;
        }

        public long getTwoUrlSpan() {
            return twoUrlSpan;
        }

        public void setTwoUrlSpan(long twoUrlSpan) {
            this.twoUrlSpan = twoUrlSpan;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Returns the stored list itself, so changes a caller makes to it are seen by this Offer.
         */
        public List<UrlItem> getClickUrls() {
            return clickUrls;
        }

        public void setClickUrls(List<UrlItem> clickUrls) {
            this.clickUrls = clickUrls;
        }

        public List<UrlItem> getClickUrlsPs() {
            return clickUrlsPs;
        }

        public void setClickUrlsPs(List<UrlItem> clickUrlsPs) {
            this.clickUrlsPs = clickUrlsPs;
        }

        public String getReason_app() {
            return reason_app;
        }

        public void setReason_app(String reason_app) {
            this.reason_app = reason_app;
        }

        public String getReason_des() {
            return reason_des;
        }

        public void setReason_des(String reason_des) {
            this.reason_des = reason_des;
        }

        public String getReason_title() {
            return reason_title;
        }

        public void setReason_title(String reason_title) {
            this.reason_title = reason_title;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public float getRating() {
            return rating;
        }

        public void setRating(float rating) {
            this.rating = rating;
        }

        public long getPsCid() {
            return psCid;
        }

        public void setPsCid(long psCid) {
            this.psCid = psCid;
        }
    }
    /**
     * One URL entry holding a click URL, an impression URL and a preClickable flag that is false
     * unless the JSON sets it true.
     */
    public static class UrlItem{

        @JSONField(name = "clickUrl")
        private String clickUrl;

        @JSONField(name = "preClickable")
        private boolean preClickable;


        @JSONField(name = "impressionUrl")
        private String impressionUrl;

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public String getImpressionUrl() {
            return impressionUrl;
        }

        public void setImpressionUrl(String impressionUrl) {
            this.impressionUrl = impressionUrl;
        }

        public boolean isPreClickable() {
            return preClickable;
        }

        public void setPreClickable(boolean preClickable) {
            this.preClickable = preClickable;
        }
    }

}
