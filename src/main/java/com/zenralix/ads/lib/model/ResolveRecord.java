/*
 * Data holder for one resolve attempt: the app and package it concerns, three int codes, the click
 * URL, and an ordered list of Step entries, each recording a visited URL with its time cost and
 * HTTP code.
 */
package com.zenralix.ads.lib.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class ResolveRecord {
    @JSONField(name = "appId")
    String appId = null;
    @JSONField(name = "pkgName")
    String pkgName = null;

    @JSONField(name = "eventType")
    int eventType = 0;

    @JSONField(name = "policyType")
    int policyType = 0;


    @JSONField(name = "deviceType")
    int deviceType = 0;

    @JSONField(name = "clickUrl")
    String clickUrl = null;


    /**
     * Starts as an empty list, so steps can be appended without a null check.
     */
    @JSONField(name = "steps")
    List<Step> steps = new ArrayList<Step>();

    public static class Step {
        @JSONField(name = "url")
        String url;
        @JSONField(name = "timeCost")
        long timeCost;
        @JSONField(name = "httpCode")
        int httpCode;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getTimeCost() {
            return timeCost;
        }

        public void setTimeCost(long timeCost) {
            this.timeCost = timeCost;
        }

        public int getHttpCode() {
            return httpCode;
        }

        public void setHttpCode(int httpCode) {
            this.httpCode = httpCode;
        }

        /**
         * Serializes this step through its getters with fastjson; toString returns the same text,
         * so logging a step prints its JSON.
         */
        public String toJsonString() {
            return JSON.toJSONString(this);
        }

        @Override
        public String toString() {
            return toJsonString();
        }
    }

}
