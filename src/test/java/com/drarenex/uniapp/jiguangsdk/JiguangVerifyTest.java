/*
 * Tests the JiguangVerify uni-app module through a UniSDKInstance. Methods are called by name with
 * a fastjson argument array, and each answer passed to the callback is added to answers, so
 * answer(i) is the i-th callback in call order. The operator account set on JVerificationInterface
 * decides the number and operator that pre-login reports. The second test covers calls made before
 * init or with no account.
 */
package com.drarenex.uniapp.jiguangsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The uni-app JVerification one-tap sign-in module, over the carrier account the test sets. */
@RunWith(RobolectricTestRunner.class)
public class JiguangVerifyTest {
    private final List<Object> answers = new ArrayList<>();
    private UniSDKInstance runtime;
    private JiguangVerify module;

    @Before
    public void create() {
        JVerificationInterface.init(null, (code, msg) -> { }); // no SDK set up yet
        // The runtime wraps a started plain Activity, and the module is created through the
        // runtime so that it belongs to that instance.
        runtime = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        module = runtime.createModule(JiguangVerify.class);
    }

    private JSONObject answer(int i) {
        return (JSONObject) answers.get(i);
    }

    @Test
    public void initPreLoginAndLoginAuthSignInTheOperatorsNumber() {
        JVerificationInterface.setOperatorAccount("13812345678", "CM");
        // init_callback with [true] is expected to answer at once with status success and retcode
        // "8000".
        runtime.callModuleMethod(module, "init_callback", JSONArray.parseArray("[true]"), answers::add);
        assertEquals("success", answer(0).getString("status"));
        assertEquals("8000", answer(0).getString("retcode"));
        // checkVerifyEnable gives its result as the return value, not through a callback, so both
        // its arguments and its callback are null.
        assertEquals(true, runtime.callModuleMethod(module, "checkVerifyEnable", null, null));

        // preLogin both returns true and answers. For 13812345678 the answer masks the middle four
        // digits, giving 138****5678.
        assertEquals(true, runtime.callModuleMethod(module, "preLogin", JSONArray.parseArray("[5000]"), answers::add));
        assertEquals("success", answer(1).getString("status"));
        assertEquals("138****5678", answer(1).getString("mobile"));
        assertEquals("CM", answer(1).getString("operator"));

        runtime.callModuleMethod(module, "loginAuth", JSONArray.parseArray("[5000]"), answers::add);
        assertEquals("success", answer(2).getString("status"));
        // The token's content is not checked, only that it is present and non-empty.
        assertFalse(answer(2).getString("token").isEmpty());
    }

    @Test
    public void withoutInitOrOperatorAccountSignInFails() {
        JVerificationInterface.setOperatorAccount(null, null);
        // Before init, preLogin returns false and never calls back, so answers stays empty and the
        // later answers start at index 0.
        assertEquals(false, runtime.callModuleMethod(module, "preLogin", JSONArray.parseArray("[5000]"), answers::add));
        assertTrue(answers.isEmpty());

        // init with [false] and no callback; afterwards checkVerifyEnable must report false.
        runtime.callModuleMethod(module, "init", JSONArray.parseArray("[false]"), null);
        assertEquals(false, runtime.callModuleMethod(module, "checkVerifyEnable", null, null));
        runtime.callModuleMethod(module, "preLogin", JSONArray.parseArray("[5000]"), answers::add);
        runtime.callModuleMethod(module, "loginAuth", JSONArray.parseArray("[5000]"), answers::add);
        // Answer 0 is the failed preLogin with retcode 7001, and answer 1 is the failed loginAuth
        // with retcode 6001.
        assertEquals("failed", answer(0).getString("status"));
        assertEquals("7001", answer(0).getString("retcode"));
        assertEquals("failed", answer(1).getString("status"));
        assertEquals("6001", answer(1).getString("retcode"));
    }
}
