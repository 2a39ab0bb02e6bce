/*
 * Tests the MobLoginVerify uni-app module through a UniSDKInstance, calling its mob_-prefixed
 * methods by name and collecting each callback answer in order in answers. The FlySDK policy grant
 * and the FlyVerify operator account decide whether sign-in succeeds. The first test succeeds
 * after mob_init_callback with [true] without granting the policy directly. The second expects one
 * error code for a missing grant and another for a missing account.
 */
package com.drarenex.uniapp.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import cn.fly.FlySDK;
import cn.fly.verify.FlyVerify;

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

/** The uni-app MobTech one-tap sign-in module, over the carrier account the test sets. */
@RunWith(RobolectricTestRunner.class)
public class MobLoginVerifyTest {
    private final List<Object> answers = new ArrayList<>();
    private UniSDKInstance runtime;
    private MobLoginVerify module;

    @Before
    public void create() {
        // Resets the grant to false before each test, so a grant left by an earlier test cannot
        // carry over.
        FlySDK.submitPolicyGrantResult(false);
        runtime = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        module = runtime.createModule(MobLoginVerify.class);
    }

    private JSONObject answer(int i) {
        return (JSONObject) answers.get(i);
    }

    @Test
    public void initPreLoginAndLoginAuthSignInTheOperatorsNumber() {
        FlyVerify.setOperatorAccount("13912345678", "CUCC");
        runtime.callModuleMethod(module, "mob_init_callback", JSONArray.parseArray("[true]"), answers::add);
        // Only the retcode of the init answer is checked here.
        assertEquals("8000", answer(0).getString("retcode"));

        runtime.callModuleMethod(module, "mob_preLogin", JSONArray.parseArray("[5000]"), answers::add);
        assertEquals("success", answer(1).getString("status"));
        // 13912345678 comes back masked as 139****5678, together with the operator set above.
        assertEquals("139****5678", answer(1).getString("mobile"));
        assertEquals("CUCC", answer(1).getString("operator"));

        runtime.callModuleMethod(module, "mob_loginAuth", JSONArray.parseArray("[5000]"), answers::add);
        assertEquals("success", answer(2).getString("status"));
        assertEquals("CUCC", answer(2).getString("operator"));
        assertFalse(answer(2).getString("token").isEmpty());
        // loginAuth must return both a token and an opToken, and only their presence is checked.
        assertFalse(answer(2).getString("opToken").isEmpty());
    }

    @Test
    public void withoutPolicyGrantOrAccountSignInFails() {
        FlyVerify.setOperatorAccount("13912345678", "CUCC");
        // An account is set but the policy is not granted and init was not called, so preLogin
        // must fail with the not-granted code.
        runtime.callModuleMethod(module, "mob_preLogin", JSONArray.parseArray("[5000]"), answers::add);
        assertEquals("failed", answer(0).getString("status"));
        assertEquals(String.valueOf(FlyVerify.ERROR_POLICY_NOT_GRANTED), answer(0).getString("retcode"));

        FlySDK.submitPolicyGrantResult(true);
        FlyVerify.setOperatorAccount(null, null);
        // The grant is now given but the account is cleared, so loginAuth fails with the
        // no-account code as the second answer, index 1.
        runtime.callModuleMethod(module, "mob_loginAuth", JSONArray.parseArray("[5000]"), answers::add);
        assertEquals(String.valueOf(FlyVerify.ERROR_NO_OPERATOR_ACCOUNT), answer(1).getString("retcode"));
    }
}
