package com.dradator.shopcore.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.open.api.SQShopApi;
import com.dradator.shopcore.utils.FileDownloader;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PagesUpdateTest {
    private final ShopTestSupport.EventLog events = new ShopTestSupport.EventLog();

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.register();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void pagesComeBundledUntilTheBusinessConfigUpdatesThem() throws Exception {
        PagesManager pages = PagesManager.getInstance();
        assertEquals(1, pages.getJsVersionCode());
        assertTrue(pages.getPageInfo("item.html").startsWith("file:///android_asset/shopcore/www/pages/item.html"));

        // The storefront choice schedules the business-config task 5 s later; its package leads to loadZip
        SQShopApi.loadFacade(cls -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ShopTestSupport.waitFor("hot update event", () -> events.codes.contains(9));

        ShopServer.Received config = null;
        for (ShopServer.Received r : ShopTestSupport.server().received()) {
            if (r.path.equals("api/globalconf/businessconfiglist")) {
                config = r;
            }
        }
        assertTrue(config != null);
        assertEquals(2, pages.getJsVersionCode());
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("buyer_sp", Context.MODE_PRIVATE)
                .getInt("jsVersionCode", 0));
        String updated = FileDownloader.getStorageDir() + "/download/shopcore-2/www/pages/item.html";
        assertTrue(new File(updated).isFile());
        assertTrue(pages.getPageInfo("item.html").contains(updated));
        // Only the pages the package names need a reload
        assertTrue(pages.needReloadByHot("https://x/shoppingcart.html"));
        assertFalse(pages.needReloadByHot("https://x/category.html"));

        // A package whose info.json is not the target version is not taken
        events.codes.clear();
        pages.loadZip(ShopTestSupport.server().baseUrl() + "download/" + ShopServer.UPDATE_ZIP, 3);
        ShopTestSupport.waitFor("second download", () -> new File(FileDownloader.getStorageDir() + "/download/shopcore-3/www/info.json").isFile());
        Thread.sleep(200);
        assertEquals(2, pages.getJsVersionCode());
        assertFalse(events.codes.contains(9));
    }
}
