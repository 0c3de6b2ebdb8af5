/*
 * Holds an ad policy bound by fastjson, where each @JSONField name maps a field to its JSON key;
 * for example, the key ru fills urlParameters. Callers get per-page settings through
 * getPlacementPolicy, which scans the policy list. They check freshness through isExpired, which
 * compares the current wall-clock time with expireTime. The other members only read or write
 * fields.
 */
package com.zenralix.ads.lib.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdPolicy {

    @JSONField(name = "status")
    private int status = 0;

    @JSONField(name = "policyId")
    private int policyId = 0;

    @JSONField(name = "policy")
    private List<PlacementPolicy> policy = Collections.emptyList();

    @JSONField(name = "ttl")
    private long ttl;

    @JSONField(name = "expireTime")
    private long expireTime;

    @JSONField(name = "adsInterval")
    private int adsInterval;

    @JSONField(name = "incoBtnAnimDelay")
    private int incoBtnAnimDelay;//animation delay

    @JSONField(name = "iconRenew")
    private int iconRenew;     //icon renew interval

    @JSONField(name = "offerRecomInterval")
    private int offerRecomInterval;

    @JSONField(name = "ru")
    private Map<String, String> urlParameters;

    @Override
    public String toString() {
        return "AdPolicy{" +
                "status=" + status +
                ", policyId=" + policyId +
                ", ttl=" + ttl +
                ", policy=" + policy +
                ", expireTime=" + expireTime +
                ", adsInterval=" + adsInterval +
                ", offerRecomInterval=" + offerRecomInterval +
                '}';
    }

    /**
     * Returns the first entry whose pageId matches, or null when none does. For example, with
     * pageIds [1, 3, 3], asking for 3 returns the first 3 entry.
     */
    public PlacementPolicy getPlacementPolicy(int pageId) {
        for (PlacementPolicy placementPolicy : policy) {
            if (placementPolicy.getPageId() == pageId) {
                return placementPolicy;
            }
        }
        return null;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPolicyId() {
        return policyId;
    }

    public void setPolicyId(int policyId) {
        this.policyId = policyId;
    }

    public List<PlacementPolicy> getPolicy() {
        return policy;
    }

    public void setPolicy(List<PlacementPolicy> policy) {
        this.policy = policy;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    /**
     * Uses a strict comparison, so the policy still counts as valid at the exact millisecond of
     * expireTime. An unset expireTime of 0 makes it expired at any current time.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expireTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getAdsInterval() {
        return adsInterval;
    }

    public void setAdsInterval(int adsInterval) {
        this.adsInterval = adsInterval;
    }

    public int getIncoBtnAnimDelay() {
        return incoBtnAnimDelay;
    }

    public void setIncoBtnAnimDelay(int incoBtnAnimDelay) {
        this.incoBtnAnimDelay = incoBtnAnimDelay;
    }

    public int getIconRenew() {
        return iconRenew;
    }

    public void setIconRenew(int iconRenew) {
        this.iconRenew = iconRenew;
    }

    public int getOfferRecomInterval() {
        return offerRecomInterval;
    }

    public void setOfferRecomInterval(int offerRecomInterval) {
        this.offerRecomInterval = offerRecomInterval;
    }

    public Map<String, String> getUrlParameters() {
        return urlParameters;
    }

    public void setUrlParameters(Map<String, String> urlParameters) {
        this.urlParameters = urlParameters;
    }

}
