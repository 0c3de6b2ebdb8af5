package com.zenralix.theme.model;

/**
 * One banner page: either a local drawable (url is null) or an image URL (res is 0).
 */
public final class PageItem {
    public final int res;
    public final String url;

    public PageItem(int res) {
        this.res = res;
        this.url = null;
    }

    public PageItem(String url) {
        this.res = 0;
        this.url = url;
    }
}
