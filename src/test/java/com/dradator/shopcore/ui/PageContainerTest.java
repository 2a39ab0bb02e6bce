/*
 * Exercises CordovaFragment as hosted by SinglePageActivity. It covers title bar navigation, the
 * script queue that runs on page finish, load errors, the progress bar and user agent for http
 * pages, app events sent through Cordova's message channel, reloads on identity change or resume,
 * WebView camera requests, long-press image saving, and the routing of plugin activity results and
 * permission answers. Each test opens a screen through open, which sets up the activity, drains
 * the main looper and keeps the activity's fragment in page. Opening again overwrites these
 * fields. tearDown restores the static merchant id and home listener that tests change.
 */
package com.dradator.shopcore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.manager.ShopSdkManager;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.open.api.SQShopApi;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.CoreAndroid;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PageContainerTest {
    private Application app;
    private ActivityController<SinglePageActivity> screen;
    private SinglePageActivity activity;
    private CordovaFragment page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShopTestSupport.register();
    }

    @After
    public void tearDown() {
        ShopTestSupport.closeScreens();
        // Several tests switch the merchant id to 43 to force a reload, so the shared test id is
        // put back here.
        AppConfig.APP_MCH_ID = ShopTestSupport.MCH_ID;
        // addHomeListener stores the listener in this static field, so it is cleared to keep the
        // listener from firing in later tests.
        ShopSdkManager.homeListener = null;
    }

    /**
     * The main looper is drained after setup so the fragment's posted first load has run before
     * page and its WebView are read.
     */
    private void open(Intent intent) {
        screen = ShopTestSupport.buildActivity(SinglePageActivity.class, intent).setup();
        activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        page = activity.fragment;
    }

    private void open(String url) {
        open(new Intent(app, SinglePageActivity.class).putExtra("url", url));
    }

    /**
     * Cordova's engine view is the Android WebView. Its shadow exposes the clients, the back
     * history flag and the last loaded url that the tests drive.
     */
    private WebView web() {
        return (WebView) page.webView.getView();
    }

    private ShadowWebView shadowWeb() {
        return shadowOf(web());
    }

    @Test
    public void titleBarBackGoesBackInThePageFirstAndCloseFinishes() {
        open("item.html?productId=7");
        CommonTitleBar bar = page.titleBar;
        // With history, the back arrow calls goBack once and leaves the activity open. Without
        // history, the same click finishes the screen.
        shadowWeb().setCanGoBack(true);
        bar.getLeftView().performClick();
        assertEquals(1, shadowWeb().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowWeb().setCanGoBack(false);
        bar.getLeftView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // A fresh screen is opened because the first one is finishing. Its close button, the
        // second left view, finishes the activity whatever the history holds.
        open("item.html?productId=8");
        page.titleBar.getSecondLeftView().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleBarHomeGoesToTheHostHomeInSdkModeElseToTheTabs() {
        List<Context> homes = new ArrayList<>();
        // The listener records each Context it is handed, so the test can check both how often it
        // fired and with which activity.
        SQShopApi.addHomeListener(homes::add);
        open("item.html?productId=7");
        // The home button is taken as the title bar's last child view.
        View home = page.titleBar.getChildAt(page.titleBar.getChildCount() - 1);
        home.performClick();
        assertEquals(1, homes.size());
        assertSame(activity, homes.get(0));

        // Outside SDK mode the same button is expected to start TabActivity as a new task that
        // clears the old one, without calling the host listener. finally restores SDK mode, which
        // the other tests assume.
        AppConfig.IS_SDK = 0;
        try {
            home.performClick();
            Intent tabs = shadowOf(activity).getNextStartedActivity();
            assertEquals(TabActivity.class.getName(), tabs.getComponent().getClassName());
            int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            // Only the two task flags are masked, so any other flags on the intent do not affect
            // the check.
            assertEquals(clearTask, tabs.getFlags() & clearTask);
            assertEquals(1, homes.size());
        } finally {
            AppConfig.IS_SDK = 1;
        }
    }

    @Test
    public void finishedPageRunsTheQueuedScriptsAndShowsCloseWhenThereIsHistory() {
        open("coupons.html");
        // Before the page has finished, addLog only queues the script, so the WebView's last load
        // is still the page itself.
        page.addLog("a()");
        page.addLog("b()");
        assertFalse(shadowWeb().getLastLoadedUrl().startsWith("javascript:"));

        WebViewClient client = shadowWeb().getWebViewClient();
        shadowWeb().setCanGoBack(true);
        // Finishing the page runs the queue as one javascript url with each script followed by a
        // semicolon, so a() and b() become javascript:a();b();. Because the WebView can go back,
        // the close button becomes visible as well.
        client.onPageFinished(web(), shadowWeb().getLastLoadedUrl());
        assertEquals("javascript:a();b();", shadowWeb().getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.titleBar.getSecondLeftView().getVisibility());

        // After the page has finished, a new script is loaded at once and on its own, not queued.
        page.addLog("c()");
        assertEquals("javascript:c();", shadowWeb().getLastLoadedUrl());
    }

    @Test
    public void pageLoadErrorShowsTheErrorDialogOrTheConfiguredErrorPage() {
        open("coupons.html");
        WebViewClient client = shadowWeb().getWebViewClient();
        String failing = shadowWeb().getLastLoadedUrl();
        client.onPageStarted(web(), failing, null);
        // The error dialog's message is the description followed by errorCode: and the code, so -6
        // with unreachable gives unreachable errorCode:-6. The WebView is hidden, and the dialog's
        // positive button finishes the screen.
        client.onReceivedError(web(), -6, "unreachable", failing);
        shadowOf(Looper.getMainLooper()).idle();
        // The loop scans every dialog ever shown and keeps the last showing AlertDialog with the
        // expected message. Dialogs left over from other screens therefore do not match.
        AlertDialog shown = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && "unreachable errorCode:-6".equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
                shown = (AlertDialog) dialog;
            }
        }
        assertEquals(View.GONE, web().getVisibility());
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        String errorPage = "file:///android_asset/shopcore/www/pages/error.html";
        open("coupons.html");
        // Setting the errorUrl preference after open but before the error makes the fragment load
        // that page in place of the dialog.
        page.preferences.set("errorUrl", errorPage);
        client = shadowWeb().getWebViewClient();
        failing = shadowWeb().getLastLoadedUrl();
        client.onPageStarted(web(), failing, null);
        client.onReceivedError(web(), -6, "unreachable", failing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(errorPage, shadowWeb().getLastLoadedUrl());
    }

    @Test
    public void httpPageGetsAProgressBarAndTheAppMarkerInTheUserAgent() {
        // Only http pages get a progress bar, placed in the fragment's content layout. It tracks
        // progress and hides at 100, and this load also gives the user agent a trailing
        // SHOP2CNCOM- marker with the app version name.
        open("https://" + AppConfig.getApiHost() + "/shop/42/coupons");
        ProgressBar bar = page.progressBar;
        assertNotNull(bar);
        assertSame(page.contentLayout, bar.getParent());
        shadowWeb().getWebChromeClient().onProgressChanged(web(), 40);
        assertEquals(40, bar.getProgress());
        shadowWeb().getWebChromeClient().onProgressChanged(web(), 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(web().getSettings().getUserAgentString().endsWith(" SHOP2CNCOM-" + com.dradator.shopcore.utils.AppInfoUtil.getVersionName(app)));

        // A local page name gets no progress bar at all.
        open("coupons.html");
        assertEquals(null, page.progressBar);
    }

    @Test
    public void appEventsReachThePageThroughCordovasEventChannel() throws Exception {
        open("coupons.html");
        List<String> sent = new ArrayList<>();
        // This CallbackContext records each result's message instead of sending it to JavaScript.
        CallbackContext channel = new CallbackContext("channel", page.webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                sent.add(result.getMessage());
            }
        };
        CoreAndroid core = (CoreAndroid) page.webView.getPluginManager().getPlugin(CoreAndroid.PLUGIN_NAME);
        // messageChannel is the CoreAndroid action that cordova.js calls at startup to receive app
        // events. Here it registers the capturing context in that role.
        core.execute("messageChannel", new JSONArray(), channel);

        // A pause event is expected to go out once through the channel. It also appends a script
        // naming 'back_stage' to the fragment's pendingJs list.
        page.sendAppJavascriptEvent("pause");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("pause"));
        assertTrue(page.pendingJs.get(page.pendingJs.size() - 1).contains("'back_stage'"));
    }

    @Test
    public void identityChangeReloadsTheFrontPageAtOnce() {
        open("coupons.html");
        // The page url carries the current merchant id, which the shared test setup sets to 42.
        assertTrue(shadowWeb().getLastLoadedUrl().contains("mchid=42"));
        AppConfig.APP_MCH_ID = 43;
        // Event code 12 is expected to reload the page right away with the merchant id now
        // current, without waiting for a pause and resume.
        EventBus.getDefault().post(new MessageEvent(12));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowWeb().getLastLoadedUrl(), shadowWeb().getLastLoadedUrl().contains("mchid=43"));
    }

    @Test
    public void cameraRequestsAreGrantedToShopPagesOnly() {
        open("coupons.html");
        // The app already holds CAMERA, so the answer to each request depends only on the
        // requesting origin.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        List<String> answers = new ArrayList<>();
        // A request from the shop H5 domain is expected to be granted and one from any other
        // origin denied, in the same order as they are sent.
        for (String origin : new String[]{"https://" + AppConfig.WWW_H5_DOMAIN + "/", "https://elsewhere.example/"}) {
            shadowWeb().getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                @Override
                public Uri getOrigin() {
                    return Uri.parse(origin);
                }

                @Override
                public String[] getResources() {
                    return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
                }

                @Override
                public void grant(String[] resources) {
                    answers.add("grant " + origin);
                }

                @Override
                public void deny() {
                    answers.add("deny " + origin);
                }
            });
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("grant https://" + AppConfig.WWW_H5_DOMAIN + "/", "deny https://elsewhere.example/"), answers);
    }

    @Test
    public void pageReloadedOnResumeAlsoResumesItsPlugins() {
        open("coupons.html");
        List<String> events = new ArrayList<>();
        // The plugin is added to the live plugin manager after open, so only a resume can produce
        // its event.
        page.webView.getPluginManager().addService(new PluginEntry("Resumes", new CordovaPlugin() {
            @Override
            public void onResume(boolean multitasking) {
                events.add("resume");
            }
        }));
        // The merchant id changes while the screen is paused. On resume the page is expected to
        // reload with 43, and the added plugin's onResume runs exactly once.
        screen.pause();
        // the page now belongs to another shop, so resuming reloads it
        AppConfig.APP_MCH_ID = 43;
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowWeb().getLastLoadedUrl(), shadowWeb().getLastLoadedUrl().contains("mchid=43"));
        assertEquals(Arrays.asList("resume"), events);
    }

    /**
     * Drains the looper, then returns the first SavePicDialog in the manager whether or not it is
     * still added, or null when there is none.
     */
    private SavePicDialog saveDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SavePicDialog) {
                return (SavePicDialog) f;
            }
        }
        return null;
    }

    @Test
    public void longPressOnAPictureOffersToSaveIt() {
        open("coupons.html");
        // A long press on a link is not consumed and opens no dialog. A long press on an image is
        // consumed and offers that image's url for saving.
        shadowWeb().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://localhost/a"));
        View.OnLongClickListener longPress = shadowWeb().getOnLongClickListener();
        assertFalse(longPress.onLongClick(web()));
        assertEquals(null, saveDialog());

        shadowWeb().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://localhost/p.png"));
        assertTrue(longPress.onLongClick(web()));
        assertEquals("https://localhost/p.png", saveDialog().getImageUrl());

        // the system recreates the showing dialog with the screen, e.g. on rotation
        screen.recreate();
        // recreate replaces the activity, so the field is re-read. The restored dialog must still
        // hold the same image url.
        activity = screen.get();
        assertEquals("https://localhost/p.png", saveDialog().getImageUrl());
    }

    @Test
    public void pluginActivityResultsAndPermissionAnswersComeBackToThePlugin() throws Exception {
        open("coupons.html");
        List<Integer> answered = new ArrayList<>();
        // Both callbacks record only the request code, so the list shows which plugin requests
        // came back and in what order.
        CordovaPlugin plugin = new CordovaPlugin() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                answered.add(requestCode);
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                answered.add(requestCode);
            }
        };
        // The plugin's request code 7 is delivered back to it after the activity receives the
        // picked result.
        page.cordovaInterface.startActivityForResult(plugin, new Intent(Intent.ACTION_PICK), 7);
        shadowOf(Looper.getMainLooper()).idle();
        Intent picked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picked, android.app.Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        page.cordovaInterface.requestPermissions(plugin, 5, new String[]{Manifest.permission.CAMERA});
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The activity is answered with whatever request code it actually used, read back from the
        // shadow, and the plugin must still see its own code 5.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // The activity result arrives first with 7, and the permission answer follows with 5.
        assertEquals(Arrays.asList(7, 5), answered);
    }
}
