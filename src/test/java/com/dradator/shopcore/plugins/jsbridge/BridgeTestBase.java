package com.dradator.shopcore.plugins.jsbridge;

import android.app.Application;

import app.ui.AppContextHolder;

import com.dradator.shopcore.manager.ShopSdkManager;
import com.dradator.shopcore.open.SQShopConfigModel;
import com.dradator.shopcore.open.api.SQShopApi;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app registers the shop SDK (merchant 42, pages served from localhost), then a shop page
 * is opened in a SinglePageActivity.
 */
abstract class BridgeTestBase {
    static final int MCH_ID = 42;
    Application app;
    PageBridge page;

    @Before
    public void openPage() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setAppContext(app);
        SQShopConfigModel config = new SQShopConfigModel(MCH_ID);
        config.setH5Domain("localhost");
        config.setWxAppId("wx_test_app");
        SQShopApi.registerShopConfig(app, config);
        page = PageBridge.open("item.html");
    }

    /** What the host set through SQShopApi stays in static fields: drop it for the next test. */
    @After
    public void dropHostHooks() {
        ShopSdkManager.loginListener = null;
        ShopSdkManager.homeListener = null;
        ShopSdkManager.userCenterListener = null;
        ShopSdkManager.bindMemberCardNoListener = null;
        ShopSdkManager.payResultListener = null;
        ShopSdkManager.imageLoadEngine = null;
    }
}
