package com.dradator.shopcore.plugins.jsbridge;

import android.app.Application;

import app.ui.AppContextHolder;

import com.dradator.shopcore.open.SQShopConfigModel;
import com.dradator.shopcore.open.api.SQShopApi;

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
}
