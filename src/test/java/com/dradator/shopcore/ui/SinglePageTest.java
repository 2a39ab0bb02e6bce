/*
 * Robolectric tests for the single-page shop screen. Each test starts it either through the
 * SQShopApi push calls or from a hand-built intent, then checks the URL its web view loads and
 * whether it builds a title bar. One test checks that an Alipay QR page finishes when the user
 * returns to it. setUp registers shop support and tearDown closes opened screens, so a screen from
 * one test does not leak into the next. The static loadedUrl helper is also used by the storefront
 * and tab tests.
 */
package com.dradator.shopcore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.open.api.SQShopApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SinglePageTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShopTestSupport.register();
    }

    @After
    public void tearDown() {
        ShopTestSupport.closeScreens();
    }

    /**
     * Drains the main looper before reading, so a load posted to the main thread has reached the
     * WebView shadow. Without the idle, the last loaded URL could still be an earlier one or null.
     */
    static String loadedUrl(CordovaFragment fragment) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) fragment.webView.getView()).getLastLoadedUrl();
    }

    /**
     * setup() drives the screen through create, start and resume. The extra idle then runs any
     * work the screen posted while starting.
     */
    private SinglePageActivity open(Intent intent) {
        SinglePageActivity activity = ShopTestSupport.buildActivity(SinglePageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pushPageProductLoadsTheProductPageWithTitleBar() {
        SQShopApi.pushPageProduct(app, "123");
        // The push call only starts an activity. The test reads that intent back from the
        // application's shadow and opens it itself.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SinglePageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("item.html?productId=123", intent.getStringExtra("url"));

        SinglePageActivity activity = open(intent);
        String url = loadedUrl(activity.fragment);
        // Checked with contains, since the loaded URL carries more than the relative page from the
        // extra. The first argument shows the whole URL if the check fails.
        assertTrue(url, url.contains("item") && url.contains("productId=123"));
        assertNotNull(activity.fragment.titleBar);
    }

    @Test
    public void pushPagePayLoadsThePayPageWithTheOrderQuery() {
        // The arguments land in order as outerMainOrderNo, outerUserId, autoPayType and
        // payResultStyle, so "A1", "u9", "wx", 2 give the query expected below.
        SQShopApi.pushPagePay(app, "A1", "u9", "wx", 2);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("payordersdk.html?outerMainOrderNo=A1&outerUserId=u9&autoPayType=wx&payResultStyle=2",
                intent.getStringExtra("url"));
        String url = loadedUrl(open(intent).fragment);
        assertTrue(url, url.contains("payordersdk") && url.contains("outerMainOrderNo=A1")
                && url.contains("outerUserId=u9") && url.contains("autoPayType=wx") && url.contains("payResultStyle=2"));
    }

    @Test
    public void customTitleStyleInTheUrlDropsTheTitleBar() {
        // navigationStyle "default" is set as well, so the missing title bar must come from
        // titlestyle=custom in the URL query.
        SinglePageActivity activity = open(new Intent(app, SinglePageActivity.class)
                .putExtra("url", "coupons.html?titlestyle=custom").putExtra("navigationStyle", "default"));
        assertEquals("custom", activity.fragment.titleStyle);
        assertNull(activity.fragment.titleBar);
        // With no title bar, the web view is expected to be the first child of the content layout.
        assertEquals(activity.fragment.webView.getView(), activity.fragment.contentLayout.getChildAt(0));
    }

    @Test
    public void alipayQrPageClosesWhenTheUserComesBack() {
        ActivityController<SinglePageActivity> controller = ShopTestSupport.buildActivity(SinglePageActivity.class,
                new Intent(app, SinglePageActivity.class).putExtra("url", "https://qr.alipay.com/abc")).setup();
        // Checked first so that the screen is known not to close on its first showing.
        assertFalse(controller.get().isFinishing());
        // Walks the screen through leaving and coming back; the screen is expected to finish only
        // after this resume.
        controller.pause().stop().restart().start().resume();
        assertTrue(controller.get().isFinishing());
    }
}
