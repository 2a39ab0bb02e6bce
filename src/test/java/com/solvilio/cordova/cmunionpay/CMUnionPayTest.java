/*
 * Checks the CMUnionPay plug-in on a shop page. Payment actions start the UnionPay screen with the
 * transaction number, and the pay_result extra returned to the activity decides the answer. The
 * same page answers device queries for the wallet app and for secure-element payment info. An
 * unknown action gets a plain answer rather than a refusal.
 */
package com.solvilio.cordova.cmunionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dradator.shopcore.ShopTestSupport;
import com.solvilio.CordovaPage;
import com.solvilio.CordovaPage.Answer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** UnionPay on a shop page: pay opens the UnionPay screen; its pay_result answers the page. */
@RunWith(RobolectricTestRunner.class)
public class CMUnionPayTest {
    private CordovaPage page;

    @Before
    public void open() {
        page = CordovaPage.open("item.html");
    }

    @After
    public void close() {
        ShopTestSupport.closeScreens();
    }

    /**
     * Whatever the first poll returns after exec is ignored, so the last poll reads the payment's
     * own answer. Every call through here must use transaction number "tn-1".
     */
    private Answer pay(String action, Object[] args, String payResult) {
        page.exec("CMUnionPay", action, args);
        page.poll();
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals("tn-1", started.intent.getStringExtra("tn"));
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", payResult));
        return page.poll();
    }

    @Test
    public void paidAnswersSuccess() {
        Answer answer = pay("pay", new Object[]{"tn-1", "01"}, "success");
        assertTrue(answer.success);
        assertEquals("success", answer.value());
    }

    @Test
    public void cancelledAndFailedPaymentsAnswerErrors() {
        // A pay_result of CANCEL answers an error valued "cancel". fail through SEPay, with its
        // extra argument, answers "fail".
        Answer cancelled = pay("pay", new Object[]{"tn-1", "01"}, "CANCEL");
        assertFalse(cancelled.success);
        assertEquals("cancel", cancelled.value());
        assertEquals("fail", pay("SEPay", new Object[]{"tn-1", "02", "01"}, "fail").value());
    }

    @Test
    public void walletAndSeQueriesAnswerWhatTheDeviceHas() throws Exception {
        // isPaymentAppInstalled follows whether a package named com.unionpay is installed in the
        // shadow package manager.
        assertEquals("false", page.exec("CMUnionPay", "isPaymentAppInstalled").value());
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.unionpay";
        shadowOf(page.activity.getPackageManager()).installPackage(wallet);
        assertEquals("true", page.exec("CMUnionPay", "isPaymentAppInstalled").value());

        // Without host card emulation, getSEPayinfo fails with an error field in its JSON. Once
        // that feature is declared, it answers state "0" and a card count of 0.
        Answer none = page.exec("CMUnionPay", "getSEPayinfo");
        assertFalse(none.success);
        assertTrue(none.json().has("error"));

        shadowOf(page.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        JSONObject se = page.exec("CMUnionPay", "getSEPayinfo").json();
        assertEquals("0", se.getString("state"));
        assertEquals(0, se.getInt("cardCount"));
    }

    @Test
    public void unknownActionAnswersUndefined() {
        // An unknown action is not refused with a status; it answers the text "undefined".
        Answer answer = page.exec("CMUnionPay", "refund");
        assertEquals("undefined", answer.value());
    }
}
