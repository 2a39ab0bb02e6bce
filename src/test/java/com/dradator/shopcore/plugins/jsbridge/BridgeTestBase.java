package com.dradator.shopcore.plugins.jsbridge;

import android.app.Application;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.manager.ShopSdkManager;
import com.solvilio.CordovaPage;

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
    CordovaPage page;

    @Before
    public void openPage() {
        app = RuntimeEnvironment.getApplication();
        page = CordovaPage.open("item.html"); // registers merchant 42 with pages from localhost
    }

    @After
    public void closePages() {
        ShopTestSupport.closeScreens();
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
