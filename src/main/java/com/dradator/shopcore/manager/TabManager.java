/*
 * Builds the bottom tab list on first use and caches it: three tabs (Home, Cart, orders) when
 * AppConfig.IS_SDK is 1, otherwise five (Home, Category, all products, Cart, Me). Each icon uses
 * its luxury variant when SkinManager's luxury level is above 0, read at build time. findTabKey
 * maps a url to a tab key by matching the tab url's path and query parts as substrings. Once the
 * cache holds tabs it is returned as is, so later skin changes do not alter the icons unless
 * cachedTabs is cleared.
 */
package com.dradator.shopcore.manager;

import com.dradator.shopcore.R;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.model.TabModel;
import com.dradator.shopcore.utils.UrlBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class TabManager {
    public static ArrayList tabs = new ArrayList();
    /**
     * Public and static; clearing it or setting it to null makes the next getTabs call rebuild the
     * list.
     */
    public static ArrayList<TabModel> cachedTabs = new ArrayList<>();

    /**
     * Example: the tab url "search.html?sourcePage=productall" splits into "search.html" and
     * "sourcePage=productall"; an input containing both, in any order and any case, returns
     * "Product_All". Tabs are tried in list order, the first match wins, and "" means none
     * matched.
     */
    public static String findTabKey(String input) {
        String normalized = UrlBuilder.normalizeUrl(input).toLowerCase();

        for (TabModel model : getTabs()) {
            String url = model.getUrl();

            ArrayList<String> segments = new ArrayList<>();
            // split takes a regex, so the "?" must be escaped.
            String[] parts = UrlBuilder.normalizeUrl(url).split("\\?");
            segments.add(parts[0]);
            if (parts.length > 1) {
                String[] paramParts = parts[1].split("&");
                segments.addAll(Arrays.asList(paramParts));
            }

            // A tab matches when its path and every query parameter occur in the input
            boolean matches = true;
            Iterator<String> it = segments.iterator();
            while (it.hasNext()) {
                String segment = it.next();
                // Both sides are lower-cased, so the match ignores case; a url without query gives
                // only its path segment.
                if (!normalized.contains(segment.toLowerCase())) {
                    matches = false;
                    break;
                }
            }

            if (matches) {
                return model.getKey();
            }
        }

        return "";
    }

    public static List<TabModel> getTabs() {
        ArrayList<TabModel> tempTabs;
        if (cachedTabs != null) {
            if (!cachedTabs.isEmpty()) {
                return cachedTabs;
            }
        }

        int icon;

        // SDK mode gets the shorter three-tab bar.
        if (AppConfig.IS_SDK == 1) {
            tempTabs = new ArrayList<>();

            TabModel homeTab = new TabModel("Home");
            SkinManager skinManager = SkinManager.getInstance();
            if (skinManager.getLuxuryLevel() > 0) {
                icon = R.drawable.shop_core_home_luxury;
            } else {
                icon = R.drawable.shop_core_home;
            }
            homeTab.setIcon(icon);
            homeTab.setNameId(R.string.shop_core_tab_bar_micro_home);
            // Only the SDK home url carries clientSource=5.
            homeTab.setUrl("showskin.html?clientSource=5");
            homeTab.setTitleStyle("custom");

            TabModel cartTab = new TabModel("Cart");
            if (skinManager.getLuxuryLevel() > 0) {
                icon = R.drawable.shop_core_cart_luxury;
            } else {
                icon = R.drawable.shop_core_cart;
            }
            cartTab.setIcon(icon);
            cartTab.setNameId(R.string.shop_core_tab_bar_cart);
            cartTab.setUrl("shoppingcart.html");
            cartTab.setTitleStyle("default");

            // The order tab reuses the category icons.
            TabModel orderTab = new TabModel("order_list");
            if (skinManager.getLuxuryLevel() > 0) {
                icon = R.drawable.shop_core_category_luxury;
            } else {
                icon = R.drawable.shop_core_category;
            }
            orderTab.setIcon(icon);
            orderTab.setNameId(R.string.shop_core_tab_bar_order);
            orderTab.setUrl("myorderlist.html");
            orderTab.setTitleStyle("default");

            tempTabs.add(homeTab);
            tempTabs.add(cartTab);
            tempTabs.add(orderTab);
        } else {
            tempTabs = new ArrayList<>();

            TabModel homeTab = new TabModel("Home");
            SkinManager skinManager = SkinManager.getInstance();
            if (skinManager.getLuxuryLevel() > 0) {
                icon = R.drawable.shop_core_home_luxury;
            } else {
                icon = R.drawable.shop_core_home;
            }
            homeTab.setIcon(icon);
            homeTab.setNameId(R.string.shop_core_tab_bar_home);
            homeTab.setUrl("showskin.html");
            homeTab.setTitleStyle("custom");

            TabModel categoryTab = new TabModel("Category");
            if (skinManager.getLuxuryLevel() > 0) {
                icon = R.drawable.shop_core_category_luxury;
            } else {
                icon = R.drawable.shop_core_category;
            }
            categoryTab.setIcon(icon);
            categoryTab.setNameId(R.string.shop_core_tab_bar_category);
            categoryTab.setUrl("category.html");
            categoryTab.setTitleStyle("default");

            TabModel productAllTab = new TabModel("Product_All");
            if (skinManager.getLuxuryLevel() > 0) {
                icon = R.drawable.shop_core_productall_luxury;
            } else {
                icon = R.drawable.shop_core_productall;
            }
            productAllTab.setIcon(icon);
            productAllTab.setNameId(R.string.shop_core_tab_bar_productall);
            productAllTab.setUrl("search.html?sourcePage=productall");
            productAllTab.setTitleStyle("default");

            TabModel cartTab = new TabModel("Cart");
            if (skinManager.getLuxuryLevel() > 0) {
                icon = R.drawable.shop_core_cart_luxury;
            } else {
                icon = R.drawable.shop_core_cart;
            }
            cartTab.setIcon(icon);
            cartTab.setNameId(R.string.shop_core_tab_bar_cart);
            cartTab.setUrl("shoppingcart.html");
            cartTab.setTitleStyle("default");

            TabModel meTab = new TabModel("Me");
            if (skinManager.getLuxuryLevel() > 0) {
                icon = R.drawable.shop_core_user_luxury;
            } else {
                icon = R.drawable.shop_core_user;
            }
            meTab.setIcon(icon);
            meTab.setNameId(R.string.shop_core_tab_bar_user);
            meTab.setUrl("usercenter.html");
            meTab.setTitleStyle("custom");

            tempTabs.add(homeTab);
            tempTabs.add(categoryTab);
            tempTabs.add(productAllTab);
            tempTabs.add(cartTab);
            tempTabs.add(meTab);
        }

        // Stored before returning, so later calls skip the build.
        cachedTabs = tempTabs;
        return cachedTabs;
    }
}
