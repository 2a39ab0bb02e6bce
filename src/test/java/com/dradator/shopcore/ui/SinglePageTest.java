package com.dradator.shopcore.ui;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SinglePageTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShopTestSupport.register();
    }

    static String loadedUrl(CordovaFragment fragment) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) fragment.webView.getView()).getLastLoadedUrl();
    }

    private SinglePageActivity open(Intent intent) {
        SinglePageActivity activity = Robolectric.buildActivity(SinglePageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pushPageProductLoadsTheProductPageWithTitleBar() {
        SQShopApi.pushPageProduct(app, "123");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SinglePageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("item.html?productId=123", intent.getStringExtra("url"));

        SinglePageActivity activity = open(intent);
        String url = loadedUrl(activity.fragment);
        System.out.println("LOADED " + url);
        assertTrue(url, url.contains("item") && url.contains("productId=123"));
        assertNotNull(activity.fragment.titleBar);
    }
}
