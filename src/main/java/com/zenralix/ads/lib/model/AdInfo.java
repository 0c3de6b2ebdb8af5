package com.zenralix.ads.lib.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Arrays;

/**
 * One ad group of a placement: the ad sources in priority order (2 in-house, 3 Facebook, 4 AdMob,
 * 7 PS server), how long to wait for each, and the network ids the Facebook and AdMob sources need.
 */
public class AdInfo {

    @JSONField(name = "adSources")
    private int[] adSources = new int[0];

    /**
     * Milliseconds to wait for the source at the same index.
     */
    @JSONField(name = "serverWaitTime")
    private long[] serverWaitTime = new long[0];

    @JSONField(name = "fbPlacementId")
    private String fbPlacementId;

    @JSONField(name = "adMobUnitId")
    private String adMobUnitId;

    @Override
    public String toString() {
        return "AdInfo{" +
                "adSources=" + Arrays.toString(adSources) +
                ", serverWaitTime=" + Arrays.toString(serverWaitTime) +
                ", fbPlacementId='" + fbPlacementId + '\'' +
                ", adMobUnitId='" + adMobUnitId + '\'' +
                '}';
    }

    /**
     * The wait for the source at index; 0 when the policy gives none for it, which makes
     * PageAdLoader fall back to its fixed wait.
     */
    public long getServerWaitTime(int index) {
        return serverWaitTime != null && index >= 0 && index < serverWaitTime.length ? serverWaitTime[index] : 0;
    }

    public int[] getAdSources() {
        return adSources;
    }

    public void setAdSources(int[] adSources) {
        this.adSources = adSources;
    }

    public long[] getServerWaitTime() {
        return serverWaitTime;
    }

    public void setServerWaitTime(long[] serverWaitTime) {
        this.serverWaitTime = serverWaitTime;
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
}
