/*
 * Tests for the storefront screen chosen by SQShopApi.loadFacade. The choice arrives later through
 * a callback. The screen loads the shopfront page whatever url extra it receives, hides the title
 * bar's left view and needs two back presses to close. A deep link marked as a sub-page makes the
 * storefront pass the link on to the tab screen and finish.
 */
package com.dradator.shopcore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.open.api.SQShopApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StorefrontTest {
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
    public void loadFacadeOpensTheStorefrontPageWhateverTheUrlGiven() throws Exception {
        // The callback hands over a Class, so a raw Class list collects it. waitFor polls until
        // the list is filled, because the choice may arrive after loadFacade returns.
        List<Class> chosen = new ArrayList<>();
        SQShopApi.loadFacade(chosen::add);
        ShopTestSupport.waitFor("storefront choice", () -> !chosen.isEmpty());
        assertEquals(FacadeActivity.class, chosen.get(0));

        FacadeActivity activity = (FacadeActivity) ShopTestSupport.buildActivity(chosen.get(0),
                new Intent(app, chosen.get(0)).putExtra("url", "item.html?productId=1")).setup().get();
        String url = SinglePageTest.loadedUrl(activity.fragment);
        // The item URL given in the extra must be ignored: the page is the shopfront one, and no
        // productId is carried over.
        assertTrue(url, url.contains("shopfront") && !url.contains("productId"));
        assertEquals(View.INVISIBLE, activity.fragment.titleBar.getLeftView().getVisibility());

        // The same ACTION_DOWN event is sent twice. The first press only shows the press-again
        // toast; the second finishes the screen.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(com.dradator.shopcore.R.string.shop_core_press_again_exit), ShadowToast.getTextOfLatestToast());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinkToASubPageLeavesTheStorefrontForThatPage() {
        Uri link = Uri.parse(AppConfig.SCHEME + "://shop/coupons.html?mchid=42");
        // SUB_PAGE is true and the data points at a page under the app's own scheme, with a mchid
        // query.
        FacadeActivity activity = ShopTestSupport.buildActivity(FacadeActivity.class,
                new Intent(app, FacadeActivity.class).putExtra("SUB_PAGE", true).setData(link)).setup().get();
        // Idles first so that any hand-off posted to the main looper has run before the next
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        // The link is expected to reach TabActivity unchanged as the new intent's data.
        assertEquals(link, next.getData());
        assertTrue(activity.isFinishing());
    }
}
