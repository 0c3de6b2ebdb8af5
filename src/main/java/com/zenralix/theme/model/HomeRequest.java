package com.zenralix.theme.model;

import com.alibaba.fastjson.JSON;
import com.zenralix.ads.lib.model.AdClientInfo;
import com.zenralix.ads.lib.model.AdDeviceInfo;

import java.util.Set;

/**
 * Body of the home page request: who asks (client and device) and which non-system packages the
 * device holds, so the server can leave out themes that are already installed.
 */
public final class HomeRequest {
    public AdClientInfo clientInfo;
    public AdDeviceInfo deviceInfo;
    public Set<String> osPkgs;

    /**
     * Null fields are left out of the JSON, as fastjson does by default.
     */
    public final String toJson() {
        return JSON.toJSONString(this);
    }
}
