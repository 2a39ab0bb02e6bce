/*
 * Tests the UnionPay module through UniSDKInstance. The pay helper runs the whole round trip: it
 * calls pay with a transaction number and mode, checks the intent the module started carries both
 * as extras, then hands the given result back through runtime.onActivityResult. Each test then
 * reads the status answered to the page's callback.
 */
package solvilio.uniapp.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The uni-app UnionPay module: pay opens the UnionPay screen; its pay_result answers the page's callback. */
@RunWith(RobolectricTestRunner.class)
public class UnionPayTest {
    private final List<Object> answers = new ArrayList<>();
    private Activity activity;
    private UniSDKInstance runtime;
    private UnionPay module;

    @Before
    public void create() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        runtime = new UniSDKInstance(activity);
        module = runtime.createModule(UnionPay.class);
    }

    /** pay, then the UnionPay screen's answer handed back by the runtime. */
    private void pay(int resultCode, Intent data) {
        // The arguments are one object: "tn-9" as the transaction number and "01" as the mode.
        runtime.callModuleMethod(module, "pay", JSONArray.parseArray("[{\"tn\":\"tn-9\",\"mode\":\"01\"}]"), answers::add);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("tn-9", started.intent.getStringExtra("tn"));
        assertEquals("01", started.intent.getStringExtra("mode"));
        // The recorded request code is reused, so the result reaches the module as an answer to
        // its own request.
        runtime.onActivityResult(started.requestCode, resultCode, data);
    }

    @Test
    public void paidAnswersSuccess() {
        pay(Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertEquals("success", ((JSONObject) answers.get(0)).getString("status"));
    }

    @Test
    public void failedCancelledOrEmptyResults() {
        // Both results come back as RESULT_OK, yet their statuses differ, so the status follows
        // the pay_result extra, not the result code.
        pay(Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        pay(Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        assertEquals("fail", ((JSONObject) answers.get(0)).getString("status"));
        assertEquals("cancel", ((JSONObject) answers.get(1)).getString("status"));

        // Cleared so the check below sees only what the next two results produce.
        answers.clear();
        pay(Activity.RESULT_CANCELED, null);
        runtime.onActivityResult(1, Activity.RESULT_OK, new Intent()); // another screen's result, after a payment
        // Neither a cancelled payment with no data nor a later result for another request answers
        // the callback.
        assertTrue(answers.isEmpty());
    }
}
