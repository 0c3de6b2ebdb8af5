package com.zenralix.ads.lib.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * The "clientInfo" object of ad, policy and home requests: this install, where it came from and
 * which accounts and parallel app sit beside it.
 */
public class AdClientInfo {
    @JSONField(name = AdJSONConstants.JK_CHANNEL)
    public String channel;
    @JSONField(name = AdJSONConstants.JK_PKG_NAME)
    public String pkgName;
    @JSONField(name = AdJSONConstants.JK_VERSION_CODE)
    public int versionCode;
    @JSONField(name = AdJSONConstants.JK_VERSION_NAME)
    public String versionName;
    @JSONField(name = AdJSONConstants.JK_INSTALLER_PACKAGE_NAME)
    public String installerPackageName;
    @JSONField(name = AdJSONConstants.JK_CHANNEL_NET_WORK)
    public String channelNetwork;
    @JSONField(name = AdJSONConstants.JK_CHANNEL_CAMPAIGN)
    public String channelCampaign;
    @JSONField(name = AdJSONConstants.JK_CHANNEL_AD_GROUP)
    public String channelAdGroup;
    @JSONField(name = AdJSONConstants.JK_IS_INSTALL_PARALLEL)
    public boolean installParallel;
    @JSONField(name = AdJSONConstants.JK_PARALLEL_VERSION_CODE)
    public int parallelVersionCode;
    @JSONField(name = AdJSONConstants.JK_IS_LOGIN_GP)
    public boolean loginGP;
    @JSONField(name = AdJSONConstants.JK_IS_LOGIN_FB)
    public boolean loginFB;

    public String toJson() {
        return JSON.toJSONString(this);
    }
}
