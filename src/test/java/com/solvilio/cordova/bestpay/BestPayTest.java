/*
 * Drives the BestPay plug-in: pay starts an activity for result, and a result fed back to the
 * page's activity produces the page's answer. The pay helper checks the launch and hands back its
 * intent, and finish returns a result code and data for that intent and then polls. A payment must
 * therefore be started before it is finished.
 */
package com.solvilio.cordova.bestpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dradator.shopcore.ShopTestSupport;
import com.solvilio.CordovaPage;
import com.solvilio.CordovaPage.Answer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** BestPay on a shop page: pay starts the BestPay screen (request 1000); its result answers the page. */
@RunWith(RobolectricTestRunner.class)
public class BestPayTest {
    private CordovaPage page;

    @Before
    public void open() {
        page = CordovaPage.open("item.html");
    }

    @After
    public void close() {
        ShopTestSupport.closeScreens();
    }

    /** Starts a payment and returns the screen BestPay was asked to open. */
    private Intent pay() {
        assertNull(page.exec("BestPay", "pay", "orderNo=7"));
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        assertEquals("orderNo=7", started.intent.getStringExtra("order"));
        return started.intent;
    }

    /**
     * receiveResult routes the result as if the screen launched with request had returned, and the
     * plug-in's answer is then read from the page.
     */
    private Answer finish(Intent request, int resultCode, Intent data) {
        shadowOf(page.activity).receiveResult(request, resultCode, data);
        return page.poll();
    }

    @Test
    public void paidAnswersSuccess() {
        Answer answer = finish(pay(), Activity.RESULT_OK, new Intent());
        assertTrue(answer.success);
        assertEquals("success", answer.value());
    }

    @Test
    public void cancelledOrFailedPaymentsAnswerErrors() {
        Answer cancelled = finish(pay(), Activity.RESULT_CANCELED, new Intent());
        assertFalse(cancelled.success);
        assertEquals("cancel", cancelled.value());

        // For a code that is neither OK nor cancelled, the statusCode in the result extra's JSON
        // decides the answer: USER_ABORT gives "cancel", and NO_BALANCE gives "fail".
        Answer aborted = finish(pay(), 1, new Intent().putExtra("result", "{\"statusCode\":\"USER_ABORT\"}"));
        assertEquals("cancel", aborted.value());

        Answer failed = finish(pay(), 1, new Intent().putExtra("result", "{\"statusCode\":\"NO_BALANCE\"}"));
        assertFalse(failed.success);
        assertEquals("fail", failed.value());

        // With no result extra, code 1 answers "fail". A cancel with null data still answers
        // "cancel".
        assertEquals("fail", finish(pay(), 1, new Intent()).value());
        assertEquals("cancel", finish(pay(), Activity.RESULT_CANCELED, null).value()); // backed out, no data
    }
}
