package com.zenralix.ads.lib.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Body of the placement policy request.
 */
public class AdPolicyRequest {
    @JSONField(name = AdJSONConstants.JK_CLIENT_INFO)
    private AdClientInfo clientInfo;
    @JSONField(name = AdJSONConstants.JK_DEVICE_INFO)
    private AdDeviceInfo deviceInfo;

    public AdClientInfo getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(AdClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public AdDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(AdDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
