package com.zenralix.theme.model;

/**
 * One theme in the home list, parsed by fastjson. Only a theme that is on Google Play (onGp) has a
 * store page to open, found by its packageName.
 */
public final class ThemeItem {
    public String title;
    public String packageName;
    public String iconUrl;
    public boolean onGp;

    /**
     * Used by fastjson.
     */
    public ThemeItem() {
    }

    public ThemeItem(String title) {
        this.title = title;
    }
}
