package com.zenralix.theme.model;

import java.util.List;

/**
 * Home page answer, parsed by fastjson. A status other than 0 means the server had no data.
 */
public final class HomeResponse {
    public int status;
    /**
     * Version code of the newest build of this app in the store.
     */
    public int latestVersionCode;
    public Pages pages;
    public List<ThemeItem> themes;

    /**
     * The banner pages shown above the theme list, as image URLs.
     */
    public static final class Pages {
        public List<String> pageUrls;
    }
}
