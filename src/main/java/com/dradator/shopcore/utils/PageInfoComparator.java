package com.dradator.shopcore.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Tells whether a loaded page URL is the page a freshly built URL names: same address and the same
 * query parameters, in any order, ignoring any #fragment.
 */
public final class PageInfoComparator {
    public static boolean isSamePage(String currentUrl, String pageUrl) {
        if (TextUtils.isEmpty(currentUrl) || TextUtils.isEmpty(pageUrl)) {
            return TextUtils.equals(currentUrl, pageUrl);
        }
        Uri current = Uri.parse(currentUrl);
        Uri page = Uri.parse(pageUrl);
        if (!current.isHierarchical() || !page.isHierarchical()) {
            return TextUtils.equals(currentUrl, pageUrl);
        }
        if (!TextUtils.equals(current.getScheme(), page.getScheme())
                || !TextUtils.equals(current.getAuthority(), page.getAuthority())
                || !TextUtils.equals(current.getPath(), page.getPath())) {
            return false;
        }
        if (!current.getQueryParameterNames().equals(page.getQueryParameterNames())) {
            return false;
        }
        for (String name : page.getQueryParameterNames()) {
            if (!current.getQueryParameters(name).equals(page.getQueryParameters(name))) {
                return false;
            }
        }
        return true;
    }
}
