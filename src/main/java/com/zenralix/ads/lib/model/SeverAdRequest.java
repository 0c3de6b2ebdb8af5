/*
 * Request body for the ad server, built by setting each field and then calling toJson. It gathers
 * package-name sets, device, client and PsDevInfo objects, a page id, an app list and a psAppQuit
 * string; nothing here checks or fills in a field.
 */
package com.zenralix.ads.lib.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;
import java.util.Set;

public class SeverAdRequest {

    @JSONField(name = "osPkgs")
    private Set<String> osPkgs;


    @JSONField(name = "deviceInfo")
    private AdDeviceInfo deviceInfo;

    /**
     * An int, so it is written as 0 when never set, while unset object fields stay null.
     */
    @JSONField(name = "pageId")
    private int pageId;

    @JSONField(name = "osRunning")
    private Set<String> osRunning;

    @JSONField(name = "clientInfo")
    private AdClientInfo clientInfo;

    @JSONField(name = "psDevInfo")
    private PsDevInfo psDevInfo;

    /**
     * A List rather than a Set like its neighbours, so it can hold duplicates and keeps insertion
     * order.
     */
    @JSONField(name = "psApps")
    private List<String> psApps;

    @JSONField(name = "osNewPkg")
    private Set<String> osNewPkg;


    @JSONField(name = "psAppQuit")
    private String psAppQuit;

    public PsDevInfo getPsDevInfo() {
        return psDevInfo;
    }

    public void setPsDevInfo(PsDevInfo psDevInfo) {
        this.psDevInfo = psDevInfo;
    }

    public Set<String> getOsNewPkg() {
        return osNewPkg;
    }

    public void setOsNewPkg(Set<String> osNewPkg) {
        this.osNewPkg = osNewPkg;
    }

    public String getPsAppQuit() {
        return psAppQuit;
    }

    public void setPsAppQuit(String psAppQuit) {
        this.psAppQuit = psAppQuit;
    }



    public List<String> getPsApps() {
        return psApps;
    }

    public void setPsApps(List<String> psApps) {
        this.psApps = psApps;
    }

    public Set<String> getOsRunning() {
        return osRunning;
    }

    public void setOsRunning(Set<String> osRunning) {
        this.osRunning = osRunning;
    }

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

    public Set<String> getOsPkgs() {
        return osPkgs;
    }

    public void setOsPkgs(Set<String> osPkgs) {
        this.osPkgs = osPkgs;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    /**
     * Returns null instead of throwing when fastjson fails, after printing the stack trace, so
     * callers must treat null as a failed build; null fields are left out of the output under
     * fastjson's default settings.
     */
    public String toJson() {
        String result;
        try {
            result = JSON.toJSONString(this);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }
}
