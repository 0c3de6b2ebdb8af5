package com.zenralix.ads.lib.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * One page's entry in the ad policy: whether it shows ads, its show intervals in seconds, and the
 * ad groups tried in order until the requested count is met.
 */
public class PlacementPolicy {

    @JSONField(name = "pageId")
    private int pageId;

    @JSONField(name = "enable")
    private boolean enable;

    @JSONField(name = "minShowInterval")
    private long minShowInterval;

    @JSONField(name = "minOtherShowInterval")
    private long minOtherShowInterval;

    /**
     * Stays null when "ads" is missing; PageAdLoader treats that like a missing placement.
     */
    @JSONField(name = "ads")
    private List<AdInfo> ads;

    @Override
    public String toString() {
        return "PlacementPolicy{" +
                "pageId=" + pageId +
                ", enable=" + enable +
                ", minShowInterval=" + minShowInterval +
                ", minOtherShowInterval=" + minOtherShowInterval +
                ", ads=" + ads +
                '}';
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public long getMinShowInterval() {
        return minShowInterval;
    }

    public void setMinShowInterval(long minShowInterval) {
        this.minShowInterval = minShowInterval;
    }

    public long getMinOtherShowInterval() {
        return minOtherShowInterval;
    }

    public void setMinOtherShowInterval(long minOtherShowInterval) {
        this.minOtherShowInterval = minOtherShowInterval;
    }

    public List<AdInfo> getAds() {
        return ads;
    }

    public void setAds(List<AdInfo> ads) {
        this.ads = ads;
    }
}
