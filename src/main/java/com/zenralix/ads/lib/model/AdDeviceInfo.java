package com.zenralix.ads.lib.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * The "deviceInfo" object of ad, policy and home requests: the device, its locale, network and
 * screen.
 */
public class AdDeviceInfo {
    @JSONField(name = AdJSONConstants.JK_VENDOR)
    public String vendor;
    @JSONField(name = AdJSONConstants.JK_PRODUCT)
    public String product;
    @JSONField(name = AdJSONConstants.JK_MODEL)
    public String model;
    @JSONField(name = AdJSONConstants.JK_OS_VERSION)
    public String osVersion;
    @JSONField(name = AdJSONConstants.JK_SDK_INT)
    public int sdkInt;
    @JSONField(name = AdJSONConstants.JK_FINGERPRINT)
    public String fingerprint;
    @JSONField(name = AdJSONConstants.JK_ANDROID_ID)
    public String androidId;
    @JSONField(name = AdJSONConstants.JK_ANDROID_AD_ID)
    public String androidAdId;
    @JSONField(name = AdJSONConstants.JK_NETWORK_TYPE)
    public String networkType;
    @JSONField(name = AdJSONConstants.JK_NET_CARRIER)
    public String netCarrier;
    @JSONField(name = AdJSONConstants.JK_DEVICE_COUNTRY)
    public String deviceCountry;
    @JSONField(name = AdJSONConstants.JK_NETWORK_COUNTRY)
    public String networkCountry;
    @JSONField(name = AdJSONConstants.JK_CONFIG_LANGUAGE)
    public String configLanguage;
    @JSONField(name = AdJSONConstants.JK_RESOLUTION_WIDTH)
    public int resolutionWidth;
    @JSONField(name = AdJSONConstants.JK_RESOLUTION_HEIGHT)
    public int resolutionHeight;
    /**
     * Milliseconds ahead of UTC, daylight saving included.
     */
    @JSONField(name = AdJSONConstants.JK_TIMEZONE_OFFSET)
    public int timezoneOffset;
    @JSONField(name = AdJSONConstants.JK_TIMEZONE_ID)
    public String timezoneId;
    @JSONField(name = AdJSONConstants.JK_IS_RTL)
    public boolean rtl;
    @JSONField(name = AdJSONConstants.JK_USER_AGENT)
    public String userAgent;

    public String toJson() {
        return JSON.toJSONString(this);
    }
}
