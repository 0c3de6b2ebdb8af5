/*
 * Defines string constants that name JSON keys, with block comments sorting them into general
 * parameters, device info, client info and offer info. Because they are declared in an interface,
 * each is implicitly public static final. Code can read them qualified by the interface name, or
 * unqualified by implementing it. Each value is the exact key text, so editing a value changes the
 * key that is read or written, not just the Java name.
 */
package com.zenralix.ads.lib.model;

/**
 * No methods are declared, so implementing this interface only brings the constant names into
 * scope.
 */
public interface AdJSONConstants {

    /**
     * param
     **/

    String JK_LOCAL_LANGUAGE = "localLanguage";
    String JK_CHANNEL = "channel";
    String JK_ANDROID_ID = "androidId";

    /**
     * device Info
     **/

    String JK_DEVICE_INFO = "deviceInfo";

    /**
     * The keys from here down to JK_ANDROID_AD_ID are grouped under the deviceInfo comment. The
     * grouping comes only from the source comments; the values themselves are flat key names.
     */
    String JK_VENDOR = "vendor";
    String JK_PRODUCT = "product";
    String JK_MODEL = "model";
    String JK_OS_VERSION = "osVersion";
    String JK_SDK_INT = "sdkInt";
    String JK_LONGITUDE = "longitude";
    String JK_LATITUDE = "latitude";
    String JK_IMEI = "imei";
    String JK_MAC = "mac";
    String JK_BT_MAC = "btMac";
    String JK_FINGERPRINT = "fingerprint";
    String JK_NETWORK_TYPE = "networkType";
    String JK_VERSION_CODE = "versionCode";
    String JK_VERSION_NAME = "versionName";
    String JK_CLIENT_IP = "clientIP";
    String JK_USER_AGENT = "userAgent";
    String JK_DEVICE_COUNTRY = "deviceCountry";
    String JK_NETWORK_COUNTRY = "networkCountry";
    String JK_CONFIG_LANGUAGE = "configLanguage";
    String JK_GP_COUNTRY = "gpCountry";
    String JK_NET_CARRIER = "netCarrier";
    String JK_OS_PKGS = "osPkgs";
    String JK_OS_RUNNING = "osRunning";
    String JK_OS_NEW_PKG = "osNewPkg";
    String JK_EXIST_PKGS = "existPkgs";
    String JK_RESOLUTION_WIDTH = "resolutionWidth";
    String JK_RESOLUTION_HEIGHT = "resolutionHeight";
    String JK_TIMEZONE_OFFSET = "timezoneOffset";
    String JK_TIMEZONE_ID = "timezoneId";
    String JK_IS_RTL = "isRTL";
    String JK_ANDROID_AD_ID = "androidAdId";

    /**
     * client Info
     **/

    String JK_CLIENT_INFO = "clientInfo";

    String JK_CHANNEL_AD_GROUP = "channelAdGroup";
    String JK_AD_SOURCE = "adSource";
    String JK_CHANNEL_CAMPAIGN = "channelCampaign";
    String JK_CHANNEL_NET_WORK = "channelNetwork";
    String JK_CAP = "cap";
    String JK_PS_CID = "psCid";
    String JK_AD_CHANNEL = "adChannel";
    String JK_PS_GP_COUNTRY = "psGpCountry";
    String JK_PS_DEVICE_INFO = "psDevInfo";
    String JK_PARALLEL_VERSION_CODE = "parallelVersionCode";
    String JK_PS_VERSION_NAME = "versionName";
    String JK_FILE_MD5 = "fileMD5";
    String JK_SIGNATURE_MD5 = "signatureMD5";
    String JK_APP_ID = "appId";
    String JK_USER_GROUP_ID = "userGroupId";
    String JK_APP_ID_PS = "appIdPs";
    String JK_APP_SHORT_DESC = "appShortDesc";
    String JK_ENTRY_TYPE = "entryType";
    String JK_PS_APPS = "psApps";
    String JK_PS_APP_QUIT = "psAppQuit";
    String JK_IS_INSTALL_PARALLEL = "isInstallParallel";
    String JK_IS_LOGIN_GP = "isLoginGP";
    String JK_IS_LOGIN_GP_IN_PS = "isLoginGPInPS";
    String JK_IS_LOGIN_FB = "isLoginFB";
    String JK_IS_LOGIN_FB_IN_PS = "isLoginFBInPS";
    String JK_INSTALLER_PACKAGE_NAME = "installerPackageName";
    String JK_PKG_NAME = "pkgName";

    /**
     * offer info
     **/
    String JK_OFFER = "offer";

    String JK_CLICK_URL = "clickUrl";
    String JK_PRE_CLICKABLE = "preClickable";
    String JK_BANNER = "banner";

    String JK_PAGE_ID = "pageId";
    String JK_STATUS = "status";
    String JK_OFFERS = "offsers";
    String JK_CHECKED = "checked";
    /**
     * JK_OFFERSRC and JK_OFFER_SRC, like JK_OFFERID and JK_OFFER_ID, differ only in letter case.
     * Case-sensitive JSON lookups treat them as separate keys, so the matching constant must be
     * picked for each payload.
     */
    String JK_OFFERSRC = "offersrc";
    String JK_OFFERID = "offerid";
    String JK_DEBUG = "debug";
    String JK_OFFER_ID = "offerId";
    String JK_OFFER_SRC = "offerSrc";

    String JK_OFFER_RESOLVE_TIMEOUT = "offerResolveTimeout";
    String JK_OFFER_CONNECT_TIME_OUT = "offerConnectTimeout";
    String JK_OFFER_READ_TIME_OUT = "offerReadTimeout";

    String JK_URL_SPAN = "twoUrlSpan";

    String JK_TITLE = "title";
    String JK_RATING = "rating";
    String JK_EVENT_INTERVAL = "eventInterval";

    String JK_OFFER_TIPS = "tips";

    /**
     * These three values use snake_case, unlike the camelCase keys around them. They must be kept
     * exactly as written.
     */
    String JK_REASON_TITLE = "reason_title";
    String JK_REASON_DES = "reason_des";
    String JK_REASON_APP = "reason_app";


    /**
     * This key differs from JK_CLICK_URL only by the trailing s, so the two are distinct keys.
     */
    String JK_CLICK_URLS = "clickUrls";

    String JK_IMPRESSION_URL = "impressionUrl";

    /**
     * These Ps-suffixed keys are separate from JK_CLICK_URLS and JK_CLICK_URL and do not alias
     * them.
     */
    String JK_CLICK_URLS_PS = "clickUrlsPs";
    String JK_CLICK_URL_PS = "clickUrlPs";
    String JK_FB_AID = "fbAid";


    String JK_ECPM = "ecpm";
    String JK_ICON_URL = "iconUrl";


}
