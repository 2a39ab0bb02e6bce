/*
 * Holds mutable static settings for hosts, URL schemes and merchant ids, which other code reads
 * directly or through a few getters that derive values from them. The getters read the fields at
 * call time, so later changes to APP_MCH_ID or the domains show up in their results.
 */
package com.dradator.shopcore.model;

import com.dradator.shopcore.manager.TabManager;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    public static String WWW_DOMAIN = "store.example";
    public static final String DOMAIN_NAME_STATIC_CONTENT_KEY = "static";
    /**
     * Built when the class loads; App.build() derives it again from the WWW_DOMAIN then set.
     */
    public static String API_HOST_STATIC_CONTENT = "https://staticontent." + WWW_DOMAIN;
    public static String WWW_H5_DOMAIN = "m.store.example";
    public static String WWW_S1_DOMAIN = "//s1.store.example";
    public static String WWW_YLOG_DOMAIN = "//ylog.store.example";
    public static String EN_NAME = "sqbuyer";
    public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static int ENABLE_SA;
    public static String ICPCODE = "";
    public static String ICPNAME = "";
    public static int APP_MCH_ID;
    public static int CURRENT_MCH_ID;
    public static int IS_PLATFORM;
    public static int IS_SDK = 1;
    public static int IS_MEMBER_MODE;
    public static int IS_CDFI;
    public static String SCHEME = "sqbuyer";
    public static String DEEPLINK_SCHEME = "sqbuyer";

    /**
     * The key ends with APP_MCH_ID, so merchant 12 gives "appsqbuyer_12".
     */
    public static String getAppKey() {
        return "appsqbuyer_" + APP_MCH_ID;
    }

    public static String getApiHost() {
        return WWW_H5_DOMAIN;
    }

    /**
     * In SDK mode (IS_SDK == 1, the default) this always returns APP_MCH_ID. Otherwise a
     * CURRENT_MCH_ID of zero or below is overwritten by APP_MCH_ID, so with 0 and 7 the first call
     * stores and returns 7.
     */
    public static int getCurrentMchId() {
        if (IS_SDK == 1) {
            return APP_MCH_ID;
        }
        if (CURRENT_MCH_ID > 0)
            return CURRENT_MCH_ID;
        else {
            CURRENT_MCH_ID = APP_MCH_ID;
            return CURRENT_MCH_ID;
        }
    }

    /**
     * Builds a new list on each call with the TabManager.tabs entries first (skipped when null),
     * then the H5 domain and two fixed hosts; duplicates stay.
     */
    public static List<String> getWhiteHost() {
        List<String> hostList = new ArrayList<>();
        if (TabManager.tabs != null) {
            hostList.addAll(TabManager.tabs);
        }
        hostList.add(WWW_H5_DOMAIN);
        hostList.add("store.example");
        hostList.add("store-alt.example");
        return hostList;
    }
}
