/*
 * Calls qianhaipay, then reads back the pay page intent it started from the activity's shadow. It
 * opens that intent as a CordovaPage and has the page post a pay-result message through the
 * JsBridge plug-in, as the page script would. The module's callback answer is then checked:
 * errCode 0 gives success and -1 gives fail. closeScreens in @After shuts the pay page that each
 * test opened.
 */
package com.drarenex.uniapp.qianhaipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradator.shopcore.ShopTestSupport;
import com.solvilio.CordovaPage;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The uni-app Qianhai pay module: registers the shop, opens its pay page, answers the page's pay result. */
@RunWith(RobolectricTestRunner.class)
public class QianhaiPayTest {
    private final List<Object> answers = new ArrayList<>();

    /** qianhaipay, then the shop's pay page reports errCode as the page script does. */
    private CordovaPage payAndReport(int errCode) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance runtime = new UniSDKInstance(activity);
        QianhaiPay module = runtime.createModule(QianhaiPay.class);
        // The parameters map to the page query: outOrderNo becomes outerMainOrderNo, outerUserId
        // stays as is, and payType becomes autoPayType. There is no payResultStyle, unlike
        // pushPagePay.
        runtime.callModuleMethod(module, "qianhaipay", JSONArray.parseArray("[{\"mchId\":\"42\",\"wxAppId\":\"wx1\","
                + "\"domain\":\"localhost\",\"outOrderNo\":\"A1\",\"outerUserId\":\"u9\",\"payType\":\"wx\"}]"), answers::add);

        // Read from the activity's shadow because the module starts the pay page from that
        // activity.
        Intent payPage = shadowOf(activity).getNextStartedActivity();
        assertEquals("payordersdk.html?outerMainOrderNo=A1&outerUserId=u9&autoPayType=wx", payPage.getStringExtra("url"));
        CordovaPage page = CordovaPage.open(payPage);
        // The message carries the result command name, the errCode under test and the same order
        // id, A1.
        page.exec("JsBridge", "postMessage", new org.json.JSONObject()
                .put("cmdname", "__DRADATOR_SDK_EVT_PAY_RES__").put("errCode", errCode).put("orderId", "A1"));
        return page;
    }

    @After
    public void close() {
        ShopTestSupport.closeScreens();
    }

    @Test
    public void paidOrderAnswersSuccess() throws Exception {
        payAndReport(0);
        assertEquals("success", ((JSONObject) answers.get(0)).getString("status"));
    }

    @Test
    public void unpaidOrderAnswersFail() throws Exception {
        payAndReport(-1);
        assertEquals("fail", ((JSONObject) answers.get(0)).getString("status"));
        // Exactly one answer is expected, so the fail report must not also trigger a second
        // callback.
        assertTrue(answers.size() == 1);
    }
}
