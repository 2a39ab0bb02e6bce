package com.dradator.shopcore.model;

/**
 * Badge text for the tab whose page is url (JS setTabBarBadge).
 */
public class TabBadgeModel {
    public String url;
    public String text;
}
