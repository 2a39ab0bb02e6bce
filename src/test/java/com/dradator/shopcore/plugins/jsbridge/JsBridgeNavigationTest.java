/*
 * Tests for the navigation actions of "JsBridge". Each action runs on `page`, and its effect is
 * read from the next Intent the activity started, from the activity finishing, or from host
 * listener calls. Page paths such as "/pages/goods?id=3" are expected to become "goods.html" with
 * the query kept. Local file URLs are expected to point into the bundled asset folder with mchid
 * and isApp appended, and full URLs stay as they are. IS_SDK set to 0 selects app mode, where home
 * and relaunch open TabActivity. In SDK mode, login and home go to SQShopApi listeners instead.
 */
package com.dradator.shopcore.plugins.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.open.api.SQShopApi;
import com.dradator.shopcore.ui.SinglePageActivity;
import com.dradator.shopcore.ui.TabActivity;
import com.solvilio.CordovaPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeNavigationTest extends BridgeTestBase {
    /**
     * Receives the Context passed to the login and home listeners.
     */
    private final List<Context> hostCalls = new ArrayList<>();

    @After
    public void backToSdkMode() {
        AppConfig.IS_SDK = 1;
    }

    private Intent started() {
        // Robolectric queues the intents of started activities. Each call here removes the oldest
        // one, and it returns null when nothing was started.
        return shadowOf(page.activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> activity, Intent intent) {
        // Only the class names are compared, because the started intent's component records the
        // target class by name.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void navigateToOpensThePageWithItsQueryKept() {
        // The leading "/pages/" is dropped and ".html" is added to the page name. The query is
        // kept as it is, including the back value that contains slashes, giving
        // "goods.html?id=3&back=/pages/home".
        CordovaPage.Answer answer = page.exec("JsBridge", "navigateTo", "/pages/goods?id=3&back=/pages/home");

        assertTrue(answer.success);
        Intent intent = started();
        assertOpens(SinglePageActivity.class, intent);
        assertEquals("goods.html?id=3&back=/pages/home", intent.getStringExtra("url"));
    }

    @Test
    public void navigateToWithoutUrlAnswersAnError() {
        CordovaPage.Answer answer = page.exec("JsBridge", "navigateTo", "");

        assertFalse(answer.success);
        // An empty url fails with exactly this message and starts no activity.
        assertEquals("open error! url is invalid!", answer.value());
        assertNull(started());
    }

    @Test
    public void loginPageInSdkModeGoesToTheHostsLoginListener() {
        SQShopApi.addLoginListener(hostCalls::add);

        // In SDK mode, a url whose path is /login does not open a page. It calls the host's login
        // listener once with the page's activity, whatever the query holds.
        page.exec("JsBridge", "navigateTo", "https://localhost/login?back=cart");

        assertEquals(1, hostCalls.size());
        assertSame(page.activity, hostCalls.get(0));
        assertNull(started());
    }

    @Test
    public void redirectToReplacesThePage() {
        // The second argument is the navigation style, passed through as an extra. Redirecting
        // also finishes the current activity, so the new page takes its place.
        page.exec("JsBridge", "redirectTo", "detail?id=9", "custom");

        Intent intent = started();
        assertEquals("detail.html?id=9", intent.getStringExtra("url"));
        assertEquals("custom", intent.getStringExtra("navigationStyle"));
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void reLaunchInAppModeClearsTheTaskForTheHomeTab() {
        AppConfig.IS_SDK = 0;

        page.exec("JsBridge", "reLaunch");

        Intent intent = started();
        assertOpens(TabActivity.class, intent);
        assertEquals("Home", intent.getStringExtra("TAG_KEY"));
        // Both flags must be set together: NEW_TASK with CLEAR_TASK drops every activity in the
        // task, so the home tab becomes the only screen. The mask ignores any other flags the
        // intent carries.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, intent.getFlags() & flags);
    }

    @Test
    public void switchTabToHomeInSdkModeGoesToTheHostsHomeListener() {
        SQShopApi.addHomeListener(hostCalls::add);

        // These are two routes to home in SDK mode: switchTab to the showskin page (its query does
        // not matter) and switchHome. Each calls the home listener once and starts nothing, which
        // gives two deliveries.
        page.exec("JsBridge", "switchTab", "showskin?clientSource=5");
        page.exec("JsBridge", "switchHome");

        assertEquals(2, hostCalls.size());
        assertNull(started());
    }

    @Test
    public void switchTabToAPageThatIsNoTabInSdkModeOpensIt() {
        // A page that is not a tab is simply opened as a single page, even in SDK mode.
        page.exec("JsBridge", "switchTab", "goods");

        Intent intent = started();
        assertOpens(SinglePageActivity.class, intent);
        assertEquals("goods.html", intent.getStringExtra("url"));
    }

    @Test
    public void switchHomeInAppModeOpensTheHomeTab() {
        AppConfig.IS_SDK = 0;

        // In app mode, switchHome opens TabActivity on the "Home" tab, the same target reLaunch
        // uses.
        page.exec("JsBridge", "switchHome");

        Intent intent = started();
        assertOpens(TabActivity.class, intent);
        assertEquals("Home", intent.getStringExtra("TAG_KEY"));
    }

    @Test
    public void navigateBackClosesThePage() {
        page.exec("JsBridge", "navigateBack");

        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void reloadPageReloadsTheCurrentPage() {
        // The flag is cleared first, so a true value afterwards can only come from reloadPage.
        page.fragment.reloadPending = false;

        page.exec("JsBridge", "reloadPage");

        assertTrue(page.fragment.reloadPending);
    }

    @Test
    public void reloadPreviousPageLoadsTheUrlInThePageBelow() {
        // A second page is opened above the fixture page. Calling reloadPreviousPage from that top
        // page must set the launch url of the page below it.
        CordovaPage top = CordovaPage.open(new Intent(app, SinglePageActivity.class).putExtra("url", "detail.html"));

        top.exec("JsBridge", "reloadPreviousPage", "https://localhost/shop/42/cart");

        assertEquals("https://localhost/shop/42/cart", page.fragment.launchUrl);
    }

    @Test
    public void openLocalFileOpensTheBundledPageOfTheCurrentMerchant() {
        page.exec("JsBridge", "open", "file:///pages/goods?id=1");
        assertEquals("file:///android_asset/shopcore/www/pages/goods.html?id=1&mchid=" + MCH_ID + "&isApp=1",
                started().getStringExtra("url"));

        page.exec("JsBridge", "open", "file:///pages/cart");
        // Without a query, the first added parameter starts with "?".
        assertEquals("file:///android_asset/shopcore/www/pages/cart.html?mchid=" + MCH_ID + "&isApp=1",
                started().getStringExtra("url"));
    }

    @Test
    public void openOnlinePageKeepsItsUrlAndEmptyUrlAnswersAnError() {
        // A full url passes through unchanged. An empty url fails and starts nothing.
        assertTrue(page.exec("JsBridge", "open", "https://localhost/a?b=1").success);
        assertEquals("https://localhost/a?b=1", started().getStringExtra("url"));

        assertFalse(page.exec("JsBridge", "open", "").success);
        assertNull(started());
    }

    @Test
    public void exitAppEndsTheProcess() {
        page.exec("JsBridge", "exitApp");

        // exitApp kills its own process. Robolectric's ShadowProcess records the killed pid
        // instead of ending the test run.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void unknownActionIsReportedAsInvalid() {
        // An unknown action name gives the INVALID_ACTION status rather than an error answer with
        // a message.
        assertEquals(CordovaPage.Answer.INVALID_ACTION, page.exec("JsBridge", "noSuchAction").status);
    }

    @Test
    public void normalizeUrlCompletesPageNamesAndLeavesFullUrls() {
        // normalizeUrl is static, so it is checked directly. A "/pages/" path becomes the page
        // name plus ".html", a name that already ends in .html stays as it is, and file or https
        // URLs come back unchanged.
        assertEquals("goods.html?id=1", JsBridgePlugin.normalizeUrl("/pages/goods?id=1"));
        assertEquals("goods.html", JsBridgePlugin.normalizeUrl("goods.html"));
        assertEquals("file:///android_asset/x/a.html", JsBridgePlugin.normalizeUrl("file:///android_asset/x/a.html"));
        assertEquals("https://localhost/a", JsBridgePlugin.normalizeUrl("https://localhost/a"));
    }
}
