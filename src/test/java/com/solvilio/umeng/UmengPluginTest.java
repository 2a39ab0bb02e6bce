/*
 * Exercises the UmengPlugin on a shop page for sharing, sign-in and app checks against WeChat,
 * whose package is installed in the shadow package manager. Platform actions need three
 * permissions, so the helpers either grant them up front or leave them ungranted to test the
 * request flow. platformAnswers finds the activity the share API started for result and checks
 * that it targets WeChat. It then returns a result code and data to that activity and polls the
 * page for the answer.
 */
package com.solvilio.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dradator.shopcore.ShopTestSupport;
import com.solvilio.CordovaPage;
import com.solvilio.CordovaPage.Answer;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Umeng share and sign-in on a shop page: the platform's app is started and its result answers the page. */
@RunWith(RobolectricTestRunner.class)
public class UmengPluginTest {
    /**
     * Granted together by grantAndInstallWeChat. A share asks for three permissions when they are
     * missing.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE};
    private CordovaPage page;

    @Before
    public void open() {
        page = CordovaPage.open("item.html");
    }

    @After
    public void close() {
        ShopTestSupport.closeScreens();
    }

    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(page.activity.getPackageManager()).installPackage(weChat);
    }

    private void grantAndInstallWeChat() {
        shadowOf(page.activity.getApplication()).grantPermissions(PERMISSIONS);
        installWeChat();
    }

    /** A share with the permissions not yet granted: they are asked for first. */
    private ShadowActivity.PermissionsRequest shareWithoutPermissions() {
        installWeChat();
        // With WeChat installed but no permissions, shareByType answers nothing at once and asks
        // for the permissions instead.
        assertNull(page.exec("UmengPlugin", "shareByType", "T", "D", "i", "l", "wxsession", true));
        return shadowOf(page.activity).getLastRequestedPermission();
    }

    /** The platform app the plug-in started answers with resultCode (and data). */
    private Answer platformAnswers(int resultCode, Intent data) {
        ShadowActivity.IntentForResult started;
        // Started intents are taken in order, and each one with another request code is dropped.
        do { // skips the system's permission screen, if one was asked for
            started = shadowOf(page.activity).getNextStartedActivityForResult();
        } while (started.requestCode != UMShareAPI.REQUEST_CODE);
        assertEquals("com.tencent.mm", started.intent.getPackage());
        shadowOf(page.activity).receiveResult(started.intent, resultCode, data);
        return page.poll();
    }

    @Test
    public void shareByTypeSharesTheLinkToWeChat() {
        grantAndInstallWeChat();
        assertNull(page.exec("UmengPlugin", "shareByType", "T", "D", "http://img/1.png", "http://shop/item", "wxsession", true));
        // peek leaves the share intent queued so that platformAnswers can still take it.
        Intent shared = shadowOf(page.activity).peekNextStartedActivityForResult().intent;
        assertEquals("http://shop/item", shared.getStringExtra("url"));
        assertEquals("T", shared.getStringExtra(Intent.EXTRA_TITLE));

        // A successful share answers the platform's name, "weixin" for wxsession.
        Answer answer = platformAnswers(Activity.RESULT_OK, null);
        assertTrue(answer.success);
        assertEquals("weixin", answer.value());
    }

    @Test
    public void shareImageShowsLoadingUntilTheShareEnds() {
        grantAndInstallWeChat();
        page.exec("UmengPlugin", "shareImageByType", "http://img/1.png", "wxtimeline");
        Dialog loading = ShadowDialog.getLatestDialog();
        // While the image share runs, a ShareLoaing dialog shows. It is dismissed once the
        // platform answers, even on cancel, which still answers "weixin_circle" for wxtimeline.
        assertTrue(loading instanceof ShareLoaing);
        assertTrue(loading.isShowing());

        assertEquals("weixin_circle", platformAnswers(Activity.RESULT_CANCELED, null).value());
        assertFalse(loading.isShowing());
    }

    @Test
    public void permissionsAreAskedFirstAndADenialIsReported() {
        ShadowActivity.PermissionsRequest asked = shareWithoutPermissions();
        assertEquals(3, asked.requestedPermissions.length);

        // The second of the three results, for ACCESS_FINE_LOCATION, is denied. The share stops
        // and answers ILLEGAL_ACCESS with the text asserted below.
        page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Answer denied = page.poll();
        assertEquals(Answer.ILLEGAL_ACCESS, denied.status);
        assertEquals("通过网络或卫星对您的手机定位", denied.value());
    }

    @Test
    public void afterAGrantTheShareGoesOnAndAnswersThePlatform() {
        ShadowActivity.PermissionsRequest asked = shareWithoutPermissions();
        // Granting in the shadow application and passing all-granted results lets the plug-in go
        // on to start WeChat. The poll takes whatever the page is answered at that point.
        shadowOf(page.activity.getApplication()).grantPermissions(PERMISSIONS);
        page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        page.poll();

        assertEquals("weixin", platformAnswers(Activity.RESULT_OK, null).value());
    }

    @Test
    public void loginAnswersTheProfileAndLogoutTheStatus() throws Exception {
        grantAndInstallWeChat();
        assertNull(page.exec("UmengPlugin", "login", "wechat"));
        // The uid and name extras of the result become fields of the JSON answer.
        Answer profile = platformAnswers(Activity.RESULT_OK, new Intent().putExtra("uid", "u-1").putExtra("name", "Li"));
        assertTrue(profile.success);
        assertEquals("u-1", profile.json().getString("uid"));
        assertEquals("Li", profile.json().getString("name"));

        // logout answers at once, with status "0".
        assertEquals("0", page.exec("UmengPlugin", "logout", "wechat").json().getString("status"));
    }

    @Test
    public void cancelledOrImpossibleLoginAnswersAnError() throws Exception {
        grantAndInstallWeChat();
        page.exec("UmengPlugin", "login", "wechat");
        Answer cancelled = platformAnswers(Activity.RESULT_CANCELED, null);
        assertFalse(cancelled.success);
        // A cancelled login answers an error with status "-1". Logging in with qq while its app is
        // missing answers an error with a msg field, and weibo is refused as INVALID_ACTION.
        assertEquals("-1", cancelled.json().getString("status"));

        Answer noApp = page.exec("UmengPlugin", "login", "qq");
        assertFalse(noApp.success);
        assertTrue(noApp.json().has("msg"));
        assertEquals(Answer.INVALID_ACTION, page.exec("UmengPlugin", "login", "weibo").status);
    }

    @Test
    public void installedAppsAnswerOneOrZeroAndAMissingAppStillAnswersItsName() {
        grantAndInstallWeChat();
        // checkAppInstalled answers "1" or "0" for the platforms it knows, and sina is refused.
        assertEquals("1", page.exec("UmengPlugin", "checkAppInstalled", "wechat").value());
        assertEquals("0", page.exec("UmengPlugin", "checkAppInstalled", "qq").value());
        assertEquals(Answer.INVALID_ACTION, page.exec("UmengPlugin", "checkAppInstalled", "sina").status);
        // sharing to a platform whose app is missing still answers the platform's name
        assertEquals("qq", page.exec("UmengPlugin", "shareByType", "T", "D", "i", "l", "qq", true).value());
    }
}
