/*
 * Tests for the tab screen. They cover the tab list, red-dot and badge events sent over EventBus,
 * reloading from new intent data, reaching the shown page after an event the screen handles, the
 * upgrade dialog driven by business config on the test server, and the double back press outside
 * SDK mode. TabManager.cachedTabs and AppConfig.IS_SDK are static, process-wide state, so they are
 * reset around each test to keep one test's tabs or mode from deciding another's. The controller
 * field keeps the last opened screen's controller, so a test can send it new intents and read its
 * current instance.
 */
package com.dradator.shopcore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.manager.TabManager;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.model.TabBadgeModel;
import com.dradator.shopcore.open.api.SQShopApi;
import com.dradator.shopcore.view.TabItemView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TabShellTest {
    private Application app;
    private ActivityController<TabActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShopTestSupport.register();
        // Also cleared before each test, so tabs cached by an earlier test class cannot decide the
        // tab count here.
        TabManager.cachedTabs.clear();
    }

    @After
    public void tearDown() {
        ShopTestSupport.closeScreens();
        TabManager.cachedTabs.clear();
        // One test sets this to 0; restoring it here keeps SDK mode for later tests even when that
        // test fails midway.
        AppConfig.IS_SDK = 1;
    }

    private TabActivity open(Intent intent) {
        controller = ShopTestSupport.buildActivity(TabActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the instance the controller holds now; tests that expect a new instance read
        // controller.get() again rather than keeping this reference.
        return controller.get();
    }

    /**
     * getTabAt returns null for an index with no tab, so i must be below the tab count; each tab's
     * custom view is expected to be a TabItemView.
     */
    private TabItemView tab(TabActivity activity, int i) {
        return (TabItemView) activity.tabLayout.getTabAt(i).getCustomView();
    }

    @Test
    public void pushPageTabsShowsOnePageContainerPerTabAndSelectsTheTabAsked() {
        SQShopApi.pushPageTabs(app);
        // With no tab argument, the intent carries TAG_KEY "Home". Only the second intent, from
        // the cart call, is opened.
        assertEquals("Home", shadowOf(app).getNextStartedActivity().getStringExtra("TAG_KEY"));
        SQShopApi.pushPageTabs(app, SQShopApi.SQShopTabType.SQ_SHOP_TAB_CART);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), intent.getComponent().getClassName());

        TabActivity activity = open(intent);
        // Three pages and three tabs in SDK mode; the test outside SDK mode expects five tab
        // models.
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        assertEquals(3, activity.tabLayout.getTabCount());
        // The cart tab is index 1, titled "购物车", and it becomes the selected page.
        assertEquals("购物车", tab(activity, 1).titleView.getText().toString());
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(tab(activity, 1).isSelected());
        // The current fragment must be attached before its web view can have loaded the cart page.
        CordovaFragment cart = activity.getCurrentSQShopFragment();
        assertTrue(cart.isAdded());
        String url = SinglePageTest.loadedUrl(cart);
        assertTrue(url, url.contains("shoppingcart"));
        // For this launch the drag view is expected to be GONE rather than merely invisible.
        assertEquals(View.GONE, activity.dragView.getVisibility());
    }

    @Test
    public void redDotAndBadgeEventsMarkTheirTab() {
        // Event codes as this test uses them: 100 with a tab key shows that tab's count view, 101
        // hides it again, and 102 with a TabBadgeModel sets badge text on the tab matching the
        // model's url.
        TabActivity activity = open(new Intent(app, TabActivity.class).putExtra("TAG_KEY", "Home"));
        // keys that equal the tab's key, not the same string
        EventBus.getDefault().post(new MessageEvent(100, new String(TabManager.findTabKey("myorderlist.html"))));
        shadowOf(Looper.getMainLooper()).idle();
        // The key found for myorderlist.html belongs to tab index 2, so only its count view turns
        // VISIBLE; the cart tab at index 1 stays INVISIBLE.
        assertEquals(View.VISIBLE, tab(activity, 2).countView.getVisibility());
        assertEquals(View.INVISIBLE, tab(activity, 1).countView.getVisibility());

        EventBus.getDefault().post(new MessageEvent(101, new String(TabManager.findTabKey("myorderlist.html"))));
        TabBadgeModel badge = new TabBadgeModel();
        // The badge's url matches the cart tab at index 1, and its text "3" is expected as the
        // badge text.
        badge.url = "shoppingcart.html";
        badge.text = "3";
        EventBus.getDefault().post(new MessageEvent(102, badge));
        // The clear and the badge are both handled on the main looper, so one idle covers the two
        // events.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, tab(activity, 2).countView.getVisibility());
        assertEquals(View.VISIBLE, tab(activity, 1).badgeView.getVisibility());
        assertEquals("3", tab(activity, 1).badgeView.getText().toString());
    }

    @Test
    public void intentDataReloadsTheCurrentTab() {
        TabActivity activity = open(new Intent(app, TabActivity.class).putExtra("TAG_KEY", "Cart"));
        // A full https address on the API host, not a relative page.
        String page = "https://" + AppConfig.getApiHost() + "/shop/42/coupons";
        // newIntent delivers to the running instance; the current tab's fragment must take the
        // data as its launchUrl.
        controller.newIntent(new Intent().putExtra("TAG_KEY", "Cart").setData(Uri.parse(page)));
        // Read from the activity reference taken before the new intent, so this passes only if the
        // intent was handled in place.
        assertEquals(page, activity.getCurrentSQShopFragment().launchUrl);
        String url = SinglePageTest.loadedUrl(activity.getCurrentSQShopFragment());
        assertTrue(url, url.contains("/shop/42/coupons"));
    }

    @Test
    public void recreatedTabShellStillReachesTheShownPage() {
        open(new Intent(app, TabActivity.class).putExtra("TAG_KEY", "Cart"));
        // After this event the test reads the screen from the controller again and expects the
        // cart page to be attached, still selected and able to load a new page.
        EventBus.getDefault().post(new MessageEvent(5));
        shadowOf(Looper.getMainLooper()).idle();
        TabActivity activity = controller.get();
        CordovaFragment shown = activity.getCurrentSQShopFragment();
        assertTrue(shown.isAdded());
        assertEquals(1, activity.viewPager.getCurrentItem());
        // A relative page handed to the shown fragment must reach its web view, which loadedUrl
        // then confirms.
        shown.reloadUrl("coupons.html");
        String url = SinglePageTest.loadedUrl(shown);
        assertTrue(url, url.contains("coupons"));
    }

    /**
     * Returns the first AlertDialog still showing among all dialogs shown so far, or null.
     * Dismissed dialogs are skipped, which the final null check relies on.
     */
    private AlertDialog upgradeDialog() {
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()) {
                return (AlertDialog) shown;
            }
        }
        return null;
    }

    @Test
    public void businessConfigNamingANewerAppOffersItInABrowser() throws Exception {
        open(new Intent(app, TabActivity.class).putExtra("TAG_KEY", "Home"));
        // The APK address is on the test server. A ResolveInfo for a made-up browser is registered
        // for VIEW on that address, so the chooser that the positive button starts has a target.
        String apk = ShopTestSupport.server().baseUrl() + "app.apk";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(apk));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        // Counted before the config changes, so the later wait can require two further config
        // requests.
        int asked = ShopTestSupport.countRequests("api/globalconf/businessconfiglist");
        // No page package, so the pages stay as they are
        String pages = ShopTestSupport.server().setBusiness("sqbuyer_www_package", "");
        // The app is 1.0.0 (manifest); the storefront choice asks for the business config 5 s later
        String appInfo = ShopTestSupport.server().setBusiness("sqbuyer_ainfo", "{\"version\":\"1.0.10\",\"state\":1,\"url\":\"" + apk + "\"}");
        // setBusiness returns the earlier value; the finally block puts both back so later tests
        // see the server's original config.
        try {
            SQShopApi.loadFacade(cls -> { });
            // Advancing the main looper 6 seconds passes the 5-second delay before the business
            // config is asked for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            ShopTestSupport.waitFor("the upgrade dialog", () -> upgradeDialog() != null);
            AlertDialog dialog = upgradeDialog();
            // With version 1.0.10 and state 1, the dialog is expected to show its negative button
            // as well as the positive one.
            assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent chooser = shadowOf(app).getNextStartedActivity();
            // The positive button starts a chooser that wraps a VIEW intent for the same APK
            // address.
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(view.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
            dialog.dismiss();

            // Second round with version "1.0", for which no upgrade dialog is expected.
            ShopTestSupport.server().setBusiness("sqbuyer_ainfo", "{\"version\":\"1.0\",\"state\":1,\"url\":\"" + apk + "\"}");
            SQShopApi.loadFacade(cls -> { });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // Waits until at least two config requests beyond the earlier count have reached the
            // server, one for each loadFacade round.
            ShopTestSupport.waitFor("the second business config", () -> ShopTestSupport.countRequests("api/globalconf/businessconfiglist") >= asked + 2);
            // Then gives about a second, 50 rounds of 20 ms with an idle each, so an answer
            // arriving late would have time to show a dialog before the null check.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNull(upgradeDialog());
        } finally {
            ShopTestSupport.server().setBusiness("sqbuyer_ainfo", appInfo);
            ShopTestSupport.server().setBusiness("sqbuyer_www_package", pages);
        }
    }

    @Test
    public void outsideSdkModeBackMustBePressedTwiceToLeave() {
        // Restored to 1 in tearDown.
        AppConfig.IS_SDK = 0;
        TabActivity activity = open(new Intent(app, TabActivity.class));
        // Five tab models outside SDK mode, against three in SDK mode.
        assertEquals(5, activity.tabModels.size());
        // The same double back press as the storefront: the first press only shows the toast, the
        // second finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(com.dradator.shopcore.R.string.shop_core_press_again_exit), ShadowToast.getTextOfLatestToast());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
