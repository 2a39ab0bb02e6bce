/*
 * Checks which screen class SQShopApi.loadFacade hands to its callback, according to the
 * getshopfrontconfig answer ShopServer returns. Each test registers first. tearDown puts back the
 * showType 2 answer, so later tests in the process see that answer again.
 */
package com.dradator.shopcore.open.api;

import static org.junit.Assert.assertEquals;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.ui.FacadeActivity;
import com.dradator.shopcore.ui.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The JDK's own TLS serves the stand-in and trusts it through javax.net.ssl.trustStore
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FacadeTest {
    private static final String FRONT = "api/social/getshopfrontconfig";
    private final List<Class> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.register();
    }

    @After
    public void tearDown() throws Exception {
        ShopTestSupport.server().setAnswer(FRONT, "{\"status\":0,\"msg\":\"\",\"showType\":2}");
    }

    /**
     * Clears earlier results, then runs the main looper until the callback has added a class, and
     * returns the first one added.
     */
    private Class loadFacade() throws Exception {
        opened.clear();
        SQShopApi.loadFacade(opened::add);
        ShopTestSupport.waitFor("storefront choice", () -> !opened.isEmpty());
        return opened.get(0);
    }

    @Test
    public void showType2OpensTheStorefront() throws Exception {
        assertEquals(FacadeActivity.class, loadFacade());
    }

    @Test
    public void otherShowTypeOrServerErrorOpensTheTabs() throws Exception {
        // showType 1 is not 2, so the tabs open instead of the storefront.
        ShopTestSupport.server().setAnswer(FRONT, "{\"status\":0,\"msg\":\"\",\"showType\":1}");
        assertEquals(TabActivity.class, loadFacade());

        // An answer with non-zero status and no showType also falls back to the tabs.
        ShopTestSupport.server().setAnswer(FRONT, "{\"status\":500,\"msg\":\"busy\"}");
        assertEquals(TabActivity.class, loadFacade());
    }
}
