/*
 * A mutable description of one bottom tab, identified by a key fixed at construction, with setters
 * for its url, icon resource, title resource id and title style.
 */
package com.dradator.shopcore.model;

/**
 * One bottom tab: its key, page url, icon, title (a string resource or plain text) and title style.
 */
public class TabModel {
    private final String key;
    private String url;
    private int icon;
    /**
     * Stays 0 until setNameId is called; 0 is never a valid Android resource id.
     */
    private int nameId;
    private String name;
    private String titleStyle;

    public TabModel(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getNameId() {
        return nameId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public String getName() {
        return name;
    }

    public String getTitleStyle() {
        return titleStyle;
    }

    public void setTitleStyle(String titleStyle) {
        this.titleStyle = titleStyle;
    }
}
