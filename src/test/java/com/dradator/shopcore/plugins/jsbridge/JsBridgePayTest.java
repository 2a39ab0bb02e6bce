/*
 * Tests for the WeChat and Alipay actions of "JsBridge". Robolectric's package manager is given
 * fake packages so the SDKs' installed-app checks can pass. Asynchronous actions answer null from
 * exec. The test then passes the response a host would forward to SQShopApi (wechatLogin,
 * handleWechatPay, wechatPay or wechatMiniPay), and page.poll() returns the answer that response
 * produced. The bridge call has to come before the response, so that a pending call exists for the
 * response to complete.
 */
package com.dradator.shopcore.plugins.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.SystemClock;

import com.dradator.shopcore.R;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.open.api.SQShopApi;
import com.solvilio.CordovaPage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class JsBridgePayTest extends BridgeTestBase {

    /**
     * Installs a bare package with empty metadata, which is enough for lookups by package name
     * such as the Alipay checks.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = new Bundle();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A WeChat app on the device as the WeChat SDK checks for it: WeChat's certificate and its pay screen. */
    private void installWeChat() throws Exception {
        // The SDK checks the installed package's signature against a certificate kept in a private
        // static field. Reflection reads that value, so the fake package carries a matching
        // signature.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        // This metadata names the pay entry activity, which the pay request launched later is sent
        // to.
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntryUI");
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static JSONObject wechatPayment() throws Exception {
        // These are the fields the bridge turns into a WeChat pay request. Only payToken is
        // checked afterwards, where it is sent as the prepay id.
        return new JSONObject().put("merchantId", "1900000109").put("payToken", "wx2017033010242291fcfe0db70013231072")
                .put("nonceStr", "5K8264ILTKCH16CQ").put("timeStamp", "1412000000").put("packageValue", "Sign=WXPay")
                .put("sign", "C380BEC2BFD727A4B6845133519F3AD6").put("signType", "MD5");
    }

    @Test
    public void isWXAppInstalledAnswersWhetherWeChatIsThereAndRegistersTheApp() throws Exception {
        // Without the WeChat package the answer fails. Once it is installed, the same call answers
        // "1".
        assertFalse(page.exec("JsBridge", "isWXAppInstalled").success);

        installWeChat();

        assertEquals("1", page.exec("JsBridge", "isWXAppInstalled").value());
        boolean registered = false;
        // A successful check also registers the app with WeChat by broadcast. The loop ORs over
        // every recorded broadcast, because other broadcasts may have been sent too.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            registered |= "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(broadcast.getAction());
        }
        assertTrue(registered);
    }

    @Test
    public void loginAnswersTheCodeWeChatSendsBack() throws Exception {
        installWeChat();
        // login answers null because the code arrives later. Meanwhile the SDK starts an activity
        // in the WeChat package.
        assertNull(page.exec("JsBridge", "login"));
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "081AbcDef";
        // The host passes WeChat's SendAuth.Resp to wechatLogin. errCode 0 completes the pending
        // login, and the answer carries the code as jsCode.
        SQShopApi.wechatLogin(resp);

        CordovaPage.Answer answer = page.poll();
        assertTrue(answer.success);
        assertEquals("081AbcDef", answer.json().getString("jsCode"));
    }

    @Test
    public void loginCancelledInWeChatAnswersTheErrorCode() {
        page.exec("JsBridge", "login");

        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode -2 is the SDK's user-cancel code. The pending login fails with that code as
        // text.
        resp.errCode = -2;
        SQShopApi.wechatLogin(resp);

        CordovaPage.Answer answer = page.poll();
        assertFalse(answer.success);
        assertEquals("-2", answer.value());
    }

    @Test
    public void loginWithoutAWeChatAppIdSaysItIsUnsupported() {
        String appId = AppConfig.WECHAT_APP_ID;
        AppConfig.WECHAT_APP_ID = ""; // the host set no WeChat app id
        try {
            // With no app id, login answers nothing and shows the unsupported-function toast. The
            // finally block restores the static id, so later tests still have a valid one.
            assertNull(page.exec("JsBridge", "login"));
            assertEquals(app.getString(R.string.shop_core_unsupported_function), ShadowToast.getTextOfLatestToast());
        } finally {
            AppConfig.WECHAT_APP_ID = appId;
        }
    }

    @Test
    public void requestPaymentAnswersWhenWeChatReportsThePaymentItWasSent() throws Exception {
        installWeChat();
        assertNull(page.exec("JsBridge", "requestPayment", wechatPayment()));
        // The SDK starts WeChat's pay screen with the request fields as extras, and payToken is
        // sent as the prepay id.
        Bundle sent = shadowOf(app).getNextStartedActivity().getExtras();
        assertEquals("wx2017033010242291fcfe0db70013231072", sent.getString("_wxapi_payreq_prepayid"));

        // WeChat answers with the extData of the request, which the host hands to handleWechatPay
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.extData = sent.getString("_wxapi_payreq_extdata");
        // Returning true means handleWechatPay recognised the response from the extData the bridge
        // put into its request. It then completes the pending payment, which succeeds because
        // errCode is 0.
        assertTrue(SQShopApi.handleWechatPay(resp));

        assertTrue(page.poll().success);
    }

    @Test
    public void paymentResponseWithoutExtraDataIsLeftToTheHost() {
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // With no extData, the bridge does not recognise the response and returns false, leaving
        // it for the host to handle.
        assertFalse(SQShopApi.handleWechatPay(resp));
    }

    @Test
    public void requestPaymentFailedInWeChatAnswersTheErrorCode() throws Exception {
        // WeChat is not installed here, yet the later wechatPay call still completes this request,
        // even though its response carries no extData.
        page.exec("JsBridge", "requestPayment", wechatPayment());

        PayResp resp = new PayResp();
        resp.errCode = -1;
        // errCode -1 makes the payment fail with "-1" as its value.
        SQShopApi.wechatPay(resp);

        CordovaPage.Answer answer = page.poll();
        assertFalse(answer.success);
        assertEquals("-1", answer.value());
    }

    @Test
    public void openMiniProgramToPayAnswersWhenTheMiniProgramReports() throws Exception {
        installWeChat();
        // userName is the mini program's id with the "gh_" prefix. With type "pay", the result
        // comes back as JSON through wechatMiniPay.
        JSONObject miniProgram = new JSONObject().put("userName", "gh_d43f693ca31f").put("path", "pages/pay?o=1").put("type", "pay");

        assertNull(page.exec("JsBridge", "openMiniProgram", miniProgram));
        // A JSON errCode of 0 completes the pending call successfully.
        SQShopApi.wechatMiniPay("{\"errCode\":0}");

        assertTrue(page.poll().success);
    }

    @Test
    public void openMiniProgramNeedsAnOriginalIdAndWeChat() throws Exception {
        // A userName without the "gh_" prefix is turned down without a toast.
        page.exec("JsBridge", "openMiniProgram", new JSONObject().put("userName", "wx123").put("type", "pay"));
        assertNull(ShadowToast.getLatestToast());

        page.exec("JsBridge", "openMiniProgram", new JSONObject().put("userName", "gh_d43f693ca31f").put("type", "pay"));
        // A valid id without WeChat installed shows this toast and leaves no pending call, so the
        // mini-pay report that follows produces no answer.
        assertEquals("暂不支持该功能", ShadowToast.getTextOfLatestToast());

        SQShopApi.wechatMiniPay("{\"errCode\":0}");
        assertNull(page.poll());
    }

    @Test
    public void alipayPayAnswersTheOutcomeOfPayTask() throws Exception {
        // exec answers null while PayTask runs in the background. The loop polls every 50 ms for
        // up to 30 s of uptime.
        assertNull(page.exec("JsBridge", "pay", new JSONObject().put("sqType", "alipay").put("orderStr", "app_id=2021000000000000&biz_content=%7B%7D")));

        CordovaPage.Answer answer = null;
        for (long end = SystemClock.uptimeMillis() + 30000; answer == null && SystemClock.uptimeMillis() < end; ) {
            Thread.sleep(50);
            answer = page.poll();
        }
        // no Alipay app and no real order here: PayTask does not report 9000
        assertFalse(answer.success);
        // The outcome here is not 9000, and the bridge answers that as a failure with "-1".
        assertEquals("-1", answer.value());
    }

    @Test
    public void payWithoutAlipayOrderIsRefused() throws Exception {
        // An empty orderStr gives INVALID_ACTION, and so does any sqType other than "alipay", even
        // with an order.
        assertEquals(CordovaPage.Answer.INVALID_ACTION,
                page.exec("JsBridge", "pay", new JSONObject().put("sqType", "alipay").put("orderStr", "")).status);
        assertEquals(CordovaPage.Answer.INVALID_ACTION,
                page.exec("JsBridge", "pay", new JSONObject().put("sqType", "unionpay").put("orderStr", "x")).status);
    }

    @Test
    public void alipayAppsAreLookedUpByPackage() {
        // Alipay apps are detected by package name. The regular package makes isAlipayAppInstalled
        // answer "1", while the sandbox check still fails.
        install("com.eg.android.AlipayGphone");

        assertEquals("1", page.exec("JsBridge", "isAlipayAppInstalled").value());
        assertFalse(page.exec("JsBridge", "isAlipaySandboxAppInstalled").success);
    }
}
