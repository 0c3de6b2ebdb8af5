/*
 * Carries one analytics event about an ad as a flat set of mostly string fields, and moves it
 * between components as an Android Parcelable or turns it into a JSON object or string map.
 * Records are usually assembled through the nested Builder, whose buildXxxRecord methods stamp one
 * EventCategory value before every builder field is copied into a new instance. The record's own
 * setters let callers change fields afterwards. writeToParcel and the Parcel constructor walk one
 * shared field order, so the two must change together. toHashMap and toJson both use fastjson's
 * getter-based serialization, so a field reaches their output through its public getter.
 */
package com.zenralix.ads.lib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class AdRecordInfo implements Parcelable {

    /**
     * These getters sit above the field declarations, but fastjson still finds them, so portId,
     * afErrCode, redirection and appType reach toHashMap and toJson through them.
     */
    public String getPortId() {
        return portId;
    }

    public void setPortId(String portId) {
        this.portId = portId;
    }

    public String getAfErrCode() {
        return afErrCode;
    }

    public void setAfErrCode(String afErrCode) {
        this.afErrCode = afErrCode;
    }

    public String getRedirection() {
        return redirection;
    }

    public void setRedirection(String redirection) {
        this.redirection = redirection;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    /**
     * Fluent, mutable staging area for a record: each setter stores one value and returns this for
     * chaining, and nothing is checked until a build method copies the values. One builder can
     * produce several records; each build call copies the values current at that moment, so
     * setters called later do not change records already built.
     */
    public static class Builder {
        private String pageId;
        private String tid;
        private String eventType;
        /**
         * Defaults to the wall-clock time in milliseconds, as a decimal string, taken when the
         * builder is created rather than when it is built, so a builder kept for a while stamps
         * that creation time on every record unless setEventTime overrides it.
         */
        private String eventTime = String.valueOf(System.currentTimeMillis());
        private String appId;
        private String pkgName;
        private String rowId;
        private String colId;
        private String keyword;
        private String appType;
        private String payout;
        private String redirection;
        private String category;
        private String policyId;
        private String adSource;
        private String fromPageId;
        private String clickUrl;
        /**
         * Left at 0 unless setTimeStamp is called; unlike eventTime it gets no automatic default.
         */
        private long timeStamp;
        private String timeCost;
        private String timeInCache;
        private String fbErrCode;
        private String amErrCode;
        private String adType;
        private String fbPlacementId;
        private String adMobUnitId;
        private String clickPos;
        /**
         * Starts true here, whereas a record made through the no-argument constructor starts with
         * effective false; set it explicitly where the value matters.
         */
        private boolean effective = true;
        private String steps;
        private String offerSrc;
        private String offerId;
        private String ecpm;
        private String psCid;
        private String cap;
        private String reason_app;
        private String afErrCode;
        private String portId;
        private String eventInterval;
        private String appIdPs;
        private String referrer;
        /**
         * Defaults to false and, like effective, is parceled as the int 1 or 0.
         */
        private boolean sendReferrer;
        private String errMsg;

        /**
         * Private, so callers reach it only through the buildXxxRecord methods; it falls back to
         * AD_RECORDS when the category is null or empty, then hands the builder to
         * AdRecordInfo(Builder), which copies every field.
         */
        private AdRecordInfo build() {
            if (TextUtils.isEmpty(getCategory())) {
                setCategory(EventCategory.AD_RECORDS);
            }
            return new AdRecordInfo(this);
        }

        /**
         * Each buildXxxRecord method overwrites any category given through setCategory with its
         * own constant before building, so a hand-set category is lost; for example
         * setCategory("x").buildFbRecord() yields category fbRecords.
         */
        public AdRecordInfo buildAdRecord() {
            setCategory(EventCategory.AD_RECORDS);
            return build();
        }

        public AdRecordInfo buildFbRecord() {
            setCategory(EventCategory.FB_RECORDS);
            return build();
        }

        public AdRecordInfo buildAmRecord() {
            setCategory(EventCategory.AM_RECORDS);
            return build();
        }

        public AdRecordInfo buildRsRecord() {
            setCategory(EventCategory.RESOLVE_RECORDS);
            return build();
        }

        public AdRecordInfo buildAfRecord() {
            setCategory(EventCategory.AF_RECORDS);
            return build();
        }

        /**
         * Builder setters store the value as given, nulls and empty strings included; no trimming
         * or checking happens here or at build time.
         */
        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        public Builder setColId(String colId) {
            this.colId = colId;
            return this;
        }

        /**
         * Replaces the creation-time default; passing null leaves eventTime null in the record.
         */
        public Builder setEventTime(String eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public Builder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder setPayout(String payout) {
            this.payout = payout;
            return this;
        }

        public Builder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Builder setRowId(String rowId) {
            this.rowId = rowId;
            return this;
        }

        public Builder setTid(String tid) {
            this.tid = tid;
            return this;
        }

        public Builder setRedirection(String redirection) {
            this.redirection = redirection;
            return this;
        }

        /**
         * Read by build to decide whether a category was already chosen.
         */
        public String getCategory() {
            return category;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setPolicyId(String policyId) {
            this.policyId = policyId;
            return this;
        }

        public Builder setAdSource(String adSource) {
            this.adSource = adSource;
            return this;
        }

        /**
         * Lets code that holds a builder read the ad source before building; the other builder
         * fields have no getter.
         */
        public String getAdSource() {
            return adSource;
        }

        public Builder setFromPageId(String fromPageId) {
            this.fromPageId = fromPageId;
            return this;
        }

        public Builder setSteps(String steps) {
            this.steps = steps;
            return this;
        }

        public Builder setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
            return this;
        }

        public Builder setEffective(boolean effective) {
            this.effective = effective;
            return this;
        }


        /**
         * Takes a raw long, unlike nearly every other field, which is a String; it is parceled
         * with writeLong.
         */
        public Builder setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public Builder setTimeCost(String timeCost) {
            this.timeCost = timeCost;
            return this;
        }

        public Builder setTimeInCache(String timeInCache) {
            this.timeInCache = timeInCache;
            return this;
        }

        public Builder setFbErrCode(String fbErrCode) {
            this.fbErrCode = fbErrCode;
            return this;
        }

        public Builder setAmErrCode(String amErrCode) {
            this.amErrCode = amErrCode;
            return this;
        }

        public Builder setAdType(String adType) {
            this.adType = adType;
            return this;
        }

        public Builder setFbPlacementId(String fbPlacementId) {
            this.fbPlacementId = fbPlacementId;
            return this;
        }

        public Builder setAdMobUnitId(String adMobUnitId) {
            this.adMobUnitId = adMobUnitId;
            return this;
        }

        public Builder setClickPos(String pos) {
            this.clickPos = pos;
            return this;
        }

        public Builder setOfferSrc(String offerSrc) {
            this.offerSrc = offerSrc;
            return this;
        }

        public Builder setOfferId(String offerId) {
            this.offerId = offerId;
            return this;
        }

        public Builder setEcpm(String ecpm) {
            this.ecpm = ecpm;
            return this;
        }

        public Builder setPsCid(String psCid) {
            this.psCid = psCid;
            return this;
        }

        public Builder setCap(String cap) {
            this.cap = cap;
            return this;
        }

        public Builder setReason_app(String reason_app) {
            this.reason_app = reason_app;
            return this;
        }

        public Builder setAfErrCode(String afErrCode) {
            this.afErrCode = afErrCode;
            return this;
        }

        public Builder setPortId(String portId) {
            this.portId = portId;
            return this;
        }

        public Builder setEventInterval(String eventInterval) {
            this.eventInterval = eventInterval;
            return this;
        }

        public Builder setAppIdPs(String appIdPs) {
            this.appIdPs = appIdPs;
            return this;
        }

        public Builder setReferrer(String referrer) {
            this.referrer = referrer;
            return this;
        }

        public Builder setSendReferrer(boolean sendReferrer) {
            this.sendReferrer = sendReferrer;
            return this;
        }

        public Builder setErrMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }
    }

    /**
     * String constants stored in the category field, one picked by each buildXxxRecord method.
     * Although this is an inner class, the constants are compile-time constants, so
     * EventCategory.AD_RECORDS is read without any AdRecordInfo instance.
     */
    public class EventCategory {
        public static final String AD_RECORDS = "adRecords";
        public static final String AM_RECORDS = "amRecords";
        public static final String FB_RECORDS = "fbRecords";
        public static final String RESOLVE_RECORDS = "resolveRecords";
        public static final String AF_RECORDS = "afRecords";
    }

    /**
     * Required by the Parcelable contract: Android looks up this static field by name to rebuild
     * records from a Parcel, and it delegates to the protected Parcel constructor.
     */
    public static final Creator<AdRecordInfo> CREATOR = new Creator<AdRecordInfo>() {
        @Override
        public AdRecordInfo createFromParcel(Parcel in) {
            return new AdRecordInfo(in);
        }

        @Override
        public AdRecordInfo[] newArray(int size) {
            return new AdRecordInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pageId);
        dest.writeString(this.tid);
        dest.writeString(this.eventType);
        dest.writeString(this.eventTime);
        dest.writeString(this.appId);
        dest.writeString(this.pkgName);
        dest.writeString(this.rowId);
        dest.writeString(this.colId);
        dest.writeString(this.keyword);
        dest.writeString(this.appType);
        dest.writeString(this.payout);
        dest.writeString(this.redirection);
        dest.writeString(this.category);
        dest.writeString(this.policyId);
        dest.writeString(this.adSource);
        dest.writeString(this.fromPageId);
        dest.writeString(this.clickUrl);
        // timeStamp is the single long in the sequence and must stay a readLong at the same
        // position in the reader.
        dest.writeLong(this.timeStamp);
        dest.writeString(this.timeCost);
        dest.writeString(this.timeInCache);
        dest.writeString(this.fbErrCode);
        dest.writeString(this.amErrCode);
        dest.writeString(this.adType);
        dest.writeString(this.fbPlacementId);
        dest.writeString(this.adMobUnitId);
        dest.writeString(this.clickPos);
        // Booleans travel as the int 1 or 0; the reader treats only 1 as true.
        dest.writeInt(effective ? 1 : 0);
        dest.writeString(this.steps);
        dest.writeString(this.offerSrc);
        dest.writeString(this.offerId);
        dest.writeString(this.ecpm);
        dest.writeString(this.psCid);
        dest.writeString(this.cap);
        dest.writeString(this.reason_app);
        dest.writeString(this.afErrCode);
        dest.writeString(this.portId);
        dest.writeString(this.eventInterval);
        dest.writeString(this.appIdPs);
        dest.writeString(this.referrer);
        dest.writeInt(sendReferrer ? 1 : 0);
        dest.writeString(this.errMsg);
    }

    /**
     * Leaves every field at its Java default (null strings, false, 0), so eventTime, category and
     * effective get none of the values the Builder would supply.
     */
    public AdRecordInfo(){}

    /**
     * Copies each builder field one to one; because it is public, calling it with a builder
     * directly skips the category fallback in build and keeps whatever category the builder holds,
     * null included.
     */
    public AdRecordInfo(Builder builder) {
        pageId = builder.pageId;
        tid = builder.tid;
        eventType = builder.eventType;
        eventTime = builder.eventTime;
        appId = builder.appId;
        pkgName = builder.pkgName;
        rowId = builder.rowId;
        colId = builder.colId;
        keyword = builder.keyword;
        appType = builder.appType;
        payout = builder.payout;
        redirection = builder.redirection;
        category = builder.category;
        policyId = builder.policyId;
        adSource = builder.adSource;
        fromPageId = builder.fromPageId;
        clickUrl = builder.clickUrl;
        timeStamp = builder.timeStamp;
        timeCost = builder.timeCost;
        timeInCache = builder.timeInCache;
        fbErrCode = builder.fbErrCode;
        amErrCode = builder.amErrCode;
        adType = builder.adType;
        fbPlacementId = builder.fbPlacementId;
        adMobUnitId = builder.adMobUnitId;
        clickPos = builder.clickPos;
        effective = builder.effective;
        steps = builder.steps;
        offerSrc = builder.offerSrc;
        offerId = builder.offerId;
        ecpm = builder.ecpm;
        psCid = builder.psCid;
        cap = builder.cap;
        reason_app = builder.reason_app;
        afErrCode = builder.afErrCode;
        portId = builder.portId;
        eventInterval = builder.eventInterval;
        appIdPs = builder.appIdPs;
        referrer = builder.referrer;
        sendReferrer = builder.sendReferrer;
        errMsg = builder.errMsg;
    }

    /**
     * Mirror of writeToParcel, reading in the same order with the same types; it is protected, and
     * CREATOR is the route the platform uses to call it.
     */
    protected AdRecordInfo(Parcel in) {
        pageId = in.readString();
        tid = in.readString();
        eventType = in.readString();
        eventTime = in.readString();
        appId = in.readString();
        pkgName = in.readString();
        rowId = in.readString();
        colId = in.readString();
        keyword = in.readString();
        appType = in.readString();
        payout = in.readString();
        redirection = in.readString();
        category = in.readString();
        policyId = in.readString();
        adSource = in.readString();
        fromPageId = in.readString();
        clickUrl = in.readString();
        timeStamp = in.readLong();
        timeCost = in.readString();
        timeInCache = in.readString();
        fbErrCode = in.readString();
        amErrCode = in.readString();
        adType = in.readString();
        fbPlacementId = in.readString();
        adMobUnitId = in.readString();
        clickPos = in.readString();
        // Only the exact value 1 becomes true; any other int gives false.
        effective = in.readInt() == 1;
        steps = in.readString();
        offerSrc = in.readString();
        offerId = in.readString();
        ecpm = in.readString();
        psCid = in.readString();
        cap = in.readString();
        reason_app = in.readString();
        afErrCode = in.readString();
        portId = in.readString();
        eventInterval = in.readString();
        appIdPs = in.readString();
        referrer = in.readString();
        sendReferrer = in.readInt() == 1;
        errMsg = in.readString();
    }

    /**
     * Backing fields for the record: all are Strings except timeStamp, a long, and effective and
     * sendReferrer, booleans. Values are kept exactly as set, with no parsing or range checks.
     */
    private String pageId;
    private String tid;
    private String eventType;
    private String eventTime;
    private String appId;
    private String pkgName;
    private String rowId;
    private String colId;
    private String keyword;
    private String appType;
    private String payout;
    private String redirection;
    private String category;
    private String policyId;
    private String adSource;
    private String fromPageId;
    private String clickUrl;
    private long timeStamp;
    private String timeCost;
    private String timeInCache;
    private String fbErrCode;
    private String amErrCode;
    private String adType;
    private String fbPlacementId;
    private String adMobUnitId;
    private String clickPos;
    private boolean effective;
    private String steps;
    private String offerSrc;
    private String offerId;
    private String ecpm;
    private String psCid;
    private String cap;
    private String reason_app;
    private String afErrCode;
    private String portId;
    private String eventInterval;
    private String appIdPs;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getColId() {
        return colId;
    }

    public void setColId(String colId) {
        this.colId = colId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getPayout() {
        return payout;
    }

    public void setPayout(String payout) {
        this.payout = payout;
    }

    /**
     * resultType is not part of the Builder, the parcel or toString; it is set only through
     * setResultType, yet still reaches toHashMap and toJson through this getter.
     */
    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    private String resultType;

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getFbErrCode() {
        return fbErrCode;
    }

    public void setFbErrCode(String fbErrCode) {
        this.fbErrCode = fbErrCode;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public String getEcpm() {
        return ecpm;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getOfferSrc() {
        return offerSrc;
    }

    public void setOfferSrc(String offerSrc) {
        this.offerSrc = offerSrc;
    }

    public String getPsCid() {
        return psCid;
    }

    public void setPsCid(String psCid) {
        this.psCid = psCid;
    }

    public String getReason_app() {
        return reason_app;
    }

    public void setReason_app(String reason_app) {
        this.reason_app = reason_app;
    }

    @Override
    public String toString() {
        return "AdRecordInfo{" +
                "pageId='" + pageId + '\'' +
                ", tid='" + tid + '\'' +
                ", eventType='" + eventType + '\'' +
                ", eventTime='" + eventTime + '\'' +
                ", appId='" + appId + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", rowId='" + rowId + '\'' +
                ", colId='" + colId + '\'' +
                ", keyword='" + keyword + '\'' +
                ", appType='" + appType + '\'' +
                ", payout='" + payout + '\'' +
                ", redirection='" + redirection + '\'' +
                ", category='" + category + '\'' +
                ", policyId='" + policyId + '\'' +
                ", adSource='" + adSource + '\'' +
                ", fromPageId='" + fromPageId + '\'' +
                ", clickUrl='" + clickUrl + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", timeCost='" + timeCost + '\'' +
                ", timeInCache='" + timeInCache + '\'' +
                ", fbErrCode='" + fbErrCode + '\'' +
                ", amErrCode='" + amErrCode + '\'' +
                ", adType='" + adType + '\'' +
                ", fbPlacementId='" + fbPlacementId + '\'' +
                ", adMobUnitId='" + adMobUnitId + '\'' +
                ", clickPos='" + clickPos + '\'' +
                ", effective='" + effective + '\'' +
                ", steps='" + steps + '\'' +
                ", offerSrc='" + offerSrc + '\'' +
                ", offerId='" + offerId + '\'' +
                ", ecpm='" + ecpm + '\'' +
                ", psCid='" + psCid + '\'' +
                ", cap='" + cap + '\'' +
                ", reason_app='" + reason_app + '\'' +
                ", afErrCode='" + afErrCode + '\'' +
                ", portId='" + portId + '\'' +
                ", eventInterval='" + eventInterval + '\'' +
                ", appIdPs='" + appIdPs + '\'' +
                ", referrer='" + referrer + '\'' +
                ", sendReferrer='" + sendReferrer + '\'' +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }

    /**
     * Serializes this record with fastjson, then reads the JSON back as a string map, so numbers
     * and booleans become text: timeStamp 0 becomes "0" and effective true becomes "true". Keys
     * come from getter names, so isEffective gives effective and getReason_app gives reason_app.
     * fastjson omits null values by default, so unset fields are absent from the map rather than
     * mapped to null.
     */
    public Map<String, String> toHashMap() {
        try {
            return JSON.parseObject(JSON.toJSONString(this), new TypeReference<Map<String, String>>() {
            });
        } catch (Exception ex) {
            // On failure the stack trace goes to standard error and the caller receives an empty
            // map, which looks the same as a record with no fields set.
            ex.printStackTrace();
            return new HashMap<String, String>();
        }
    }

    /**
     * Builds the same fastjson string but parses it with org.json, so values keep their JSON
     * types, with timeStamp a number and effective a boolean; a JSONException is printed and an
     * empty JSONObject returned instead.
     */
    public JSONObject toJson() {
        try {
            return new JSONObject(JSON.toJSONString(this));
        } catch (JSONException ex) {
            ex.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Holds one of the EventCategory values for records made by a buildXxxRecord method; null for
     * a record from the no-argument constructor until set.
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public String getFromPageId() {
        return fromPageId;
    }

    public void setFromPageId(String fromPageId) {
        this.fromPageId = fromPageId;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    /**
     * The is prefix still counts as a getter for fastjson, giving the key effective.
     */
    public boolean isEffective() {
        return effective;
    }

    public void setEffective(boolean effective) {
        this.effective = effective;
    }

    public String getTimeCost() {
        return timeCost;
    }

    public void setTimeCost(String timeCost) {
        this.timeCost = timeCost;
    }

    public String getTimeInCache() {
        return timeInCache;
    }

    public void setTimeInCache(String timeInCache) {
        this.timeInCache = timeInCache;
    }

    public String getAmErrCode() {
        return amErrCode;
    }

    public void setAmErrCode(String amErrCode) {
        this.amErrCode = amErrCode;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getFbPlacementId() {
        return fbPlacementId;
    }

    public void setFbPlacementId(String fbPlacementId) {
        this.fbPlacementId = fbPlacementId;
    }

    public String getAdMobUnitId() {
        return adMobUnitId;
    }

    public void setAdMobUnitId(String adMobUnitId) {
        this.adMobUnitId = adMobUnitId;
    }

    public String getClickPos() {
        return clickPos;
    }

    public void setClickPos(String clickPos) {
        this.clickPos = clickPos;
    }

    public String getEventInterval() {
        return eventInterval;
    }

    public void setEventInterval(String eventInterval) {
        this.eventInterval = eventInterval;
    }

    public String getAppIdPs() {
        return appIdPs;
    }

    public void setAppIdPs(String appIdPs) {
        this.appIdPs = appIdPs;
    }

    /**
     * referrer and sendReferrer are declared here, below the other fields, yet they are parceled
     * right after appIdPs; where a field is declared has no effect on parcel order.
     */
    private String referrer;
    private boolean sendReferrer;

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public boolean isSendReferrer() {
        return sendReferrer;
    }

    public void setSendReferrer(boolean sendReferrer) {
        this.sendReferrer = sendReferrer;
    }

    /**
     * errMsg is the last value in the parcel sequence; a field added to the parcel goes after it,
     * in the same position, in both writeToParcel and the Parcel constructor.
     */
    private String errMsg;

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
