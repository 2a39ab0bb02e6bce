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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
// The JDK's own TLS serves the stand-in and trusts it through javax.net.ssl.trustStore
@ConscryptMode(ConscryptMode.Mode.OFF)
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
    public void pagesComeOnlineUntilTheBusinessConfigUpdatesThem() throws Exception {
        PagesManager pages = PagesManager.getInstance();
        // Bundled info.json is version 1 and bundles no page: pages load from the shop server
        assertEquals(1, pages.getJsVersionCode());
        String online = pages.getPageInfo("item.html");
        assertTrue(online, online.startsWith(ShopTestSupport.server().baseUrl() + "shop/" + ShopTestSupport.MCH_ID + "/item"));

        // The storefront choice schedules the business-config task 5 s later; its package leads to loadZip
        SQShopApi.loadFacade(cls -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ShopTestSupport.waitFor("hot update event", () -> events.codes.contains(9));

        assertTrue(ShopTestSupport.countRequests("api/globalconf/businessconfiglist") > 0);
        assertEquals(2, pages.getJsVersionCode());
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("buyer_sp", Context.MODE_PRIVATE)
                .getInt("jsVersionCode", 0));
        String updated = FileDownloader.getStorageDir() + "/download/shopcore-2/www/pages/item.html";
        assertTrue(new File(updated).isFile());
        String local = pages.getPageInfo("item.html");
        assertTrue(local, local.startsWith("file://" + updated));
        // Only the pages the package names need a reload
        assertTrue(pages.needReloadByHot("https://x/shoppingcart.html"));
        assertFalse(pages.needReloadByHot("https://x/category.html"));

        // A package whose info.json is not the target version is not taken
        events.codes.clear();
        String zipUrl = ShopTestSupport.server().baseUrl() + "download/" + ShopServer.UPDATE_ZIP;
        int downloads = ShopTestSupport.countRequests("download/" + ShopServer.UPDATE_ZIP);
        File unzipped = new File(FileDownloader.getStorageDir() + "/download/shopcore-3/www/info.json");
        ShopTestSupport.waitFor("the version-3 package", () -> {
            // loadZip is ignored until the previous package is done with
            if (ShopTestSupport.countRequests("download/" + ShopServer.UPDATE_ZIP) == downloads) {
                pages.loadZip(zipUrl, 3);
            }
            return unzipped.isFile();
        });
        Thread.sleep(300);
        assertEquals(2, pages.getJsVersionCode());
        assertFalse(events.codes.contains(9));
    }

    @Test
    public void pageInfoUpgradesShopPagesToHttpsAndLeavesOtherSitesAsGiven() {
        PagesManager pages = PagesManager.getInstance();
        String base = ShopTestSupport.server().baseUrl();
        String own = pages.getPageInfo(base.replace("https://", "http://") + "shop/42/item");
        assertTrue(own, own.startsWith(base + "shop/42/item?"));
        // Other sites get no account fields, though their address names the shop's domain or "isdebug"
        for (String other : new String[]{"https://news.example/store.example/review.html", "https://blog.example/isdebug-tips.html"}) {
            assertEquals(other, pages.getPageInfo(other));
        }
    }
}
