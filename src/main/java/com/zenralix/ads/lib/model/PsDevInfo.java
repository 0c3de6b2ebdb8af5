/*
 * Holds device identifiers and the app version name as strings and turns them into a JSON string
 * with fastjson, each property keyed by the name in its JSONField annotation. Nothing is filled in
 * here; callers set each value through the setters.
 */
package com.zenralix.ads.lib.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

public class PsDevInfo {

    /**
     * Each JSONField name equals its field name, which keeps the JSON keys fixed even if a field
     * or getter is renamed.
     */
    @JSONField(name = "mac")
    private String mac;
    @JSONField(name = "imei")
    private String imei;
    @JSONField(name = "androidId")
    private String androidId;
    @JSONField(name = "androidAdId")
    private String androidAdId;
    /**
     * versionName is public while the other fields are private; it still goes out under its
     * annotated key.
     */
    @JSONField(name = "versionName")
    public String versionName;
    @JSONField(name = "btMac")
    private String btMac;
    @JSONField(name = "fbAid")
    private String fbAid;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getAndroidAdId() {
        return androidAdId;
    }

    public void setAndroidAdId(String androidAdId) {
        this.androidAdId = androidAdId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getBtMac() {
        return btMac;
    }

    public void setBtMac(String btMac) {
        this.btMac = btMac;
    }

    public String getFbAid() {
        return fbAid;
    }

    public void setFbAid(String fbAid) {
        this.fbAid = fbAid;
    }

    @Override
    public String toString() {
        return "PsDevInfo{" +
                "versionName='" + versionName + '\'' +
                ", imei='" + imei + '\'' +
                ", androidAdId='" + androidAdId + '\'' +
                ", androidId='" + androidId + '\'' +
                ", mac='" + mac + '\'' +
                ", btMac='" + btMac + '\'' +
                ", fbAid='" + fbAid + '\'' +
                '}';
    }

    /**
     * Returns null, not an empty string, when serialization throws; fastjson omits null fields by
     * default, so an instance with nothing set gives {}.
     */
    public String toJson() {
        String json = null;
        try {
            json = JSON.toJSONString(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


}
