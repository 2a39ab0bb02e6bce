/*
 * Checks that the fragment from SQShopApi.createPageShopWindow can be embedded in an ordinary host
 * activity. Once added to android.R.id.content, it is a CordovaFragment whose loaded url carries
 * showskin and clientSource=4, and it has no title bar of its own.
 */
package com.dradator.shopcore.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.open.api.SQShopApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EmbeddedShopWindowTest {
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

    @Test
    public void hostActivityShowsTheShopWindowPage() {
        AppCompatActivity host = ShopTestSupport.buildActivity(AppCompatActivity.class, null).setup().get();
        Fragment window = SQShopApi.createPageShopWindow(host);
        // commitNow runs the transaction synchronously, so the fragment's view and WebView exist
        // before the loaded url is read.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, window).commitNow();

        CordovaFragment page = (CordovaFragment) window;
        // Reuses SinglePageTest's helper to read the url the page's WebView last loaded.
        String url = SinglePageTest.loadedUrl(page);
        assertTrue(url, url.contains("showskin") && url.contains("clientSource=4"));
        assertNull(page.titleBar);
    }
}
