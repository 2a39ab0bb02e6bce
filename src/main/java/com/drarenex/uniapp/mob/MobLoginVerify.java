/*
 * Offers the same JS-facing contract as the JiGuang module, with mob_ prefixed names, backed by
 * FlySDK/FlyVerify. The result shapes match: "status" plus mobile/operator or a token, or a string
 * "retcode" on failure. Init does no SDK setup beyond submitting the privacy grant, and it always
 * reports success with retcode "8000", so JS code written for either module can share its checks.
 * The timeout arguments are accepted for signature compatibility but are never passed to
 * FlyVerify.
 */
package com.drarenex.uniapp.mob;

import android.util.Log;

import cn.fly.FlySDK;
import cn.fly.verify.FlyVerify;
import cn.fly.verify.common.callback.OperationCallback;
import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.pure.entity.PreVerifyResult;
import cn.fly.verify.pure.entity.UiElement;
import cn.fly.verify.pure.entity.VerifyResult;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class MobLoginVerify extends UniModule {
    String TAG = "MobLoginVerify";

    @UniJSMethod(uiThread = false)
    public void mob_init(boolean debug) {
        // Only logs; the privacy grant is submitted solely in mob_init_callback.
        Log.e(TAG, String.format("mobLogin init %s", debug));
    }
    @UniJSMethod(uiThread = false)
    public void mob_init_callback(boolean debug, UniJSCallback callback) {
        // 提交隐私合规授权结果，并返回 8000 表示初始化成功
        FlySDK.submitPolicyGrantResult(true);
        // Built and returned synchronously, and always success, whatever state the SDK is in.
        JSONObject result = new JSONObject();
        result.put("status", "success");
        result.put("retcode", String.valueOf(8000));
        callback.invoke(result);
        Log.e(TAG, String.format("mobLogin init %s", debug));
    }

    @UniJSMethod(uiThread = false)
    public boolean mob_preLogin(int timeout, UniJSCallback callback) {
        // A one-element array lets the anonymous callback set the flag. The method returns it
        // right after preVerify, so it is true only if onComplete ran before preVerify returned.
        final boolean[] preVerified = {false};
        JSONObject result = new JSONObject();
        FlyVerify.preVerify(new OperationCallback<PreVerifyResult>() {
            @Override
            public void onComplete(PreVerifyResult preVerifyResult) {
                String securityPhone = preVerifyResult.getSecurityPhone();
                String operator = preVerifyResult.getOperator();
                UiElement uiElem = preVerifyResult.getUiElement();
                String privacyName = uiElem.getPrivacyName();
                String privacyUrl = uiElem.getPrivacyUrl();
                String slogan = uiElem.getSlogan();
                preVerified[0] = true;
                // Same success shape as JiguangVerify.preLogin: status, mobile (the masked
                // number), operator.
                result.put("status", "success");
                result.put("mobile", securityPhone);
                result.put("operator", operator);
                callback.invoke(result);
            }

            @Override
            public void onFailure(VerifyException e) {
                final int code = e.getCode();
                final String msg = e.getMessage();
                // The exception's code becomes the string retcode; its message is not passed to
                // JS.
                result.put("status", "failed");
                result.put("retcode", String.valueOf(code));
                callback.invoke(result);
            }
        });
        return preVerified[0];
    }

    @UniJSMethod(uiThread = false)
    public void mob_loginAuth(int timeout, UniJSCallback callback) {
        JSONObject result = new JSONObject();
        FlyVerify.verify(new OperationCallback<VerifyResult>() {
            @Override
            public void onComplete(VerifyResult verifyResult) {
                String operator = verifyResult.getOperator();
                String opToken = verifyResult.getOpToken();
                String token = verifyResult.getToken();
                // Besides token, the success result also carries opToken and operator, which the
                // JiGuang module does not send.
                result.put("status", "success");
                result.put("token", token);
                result.put("opToken", opToken);
                result.put("operator", operator);
                callback.invoke(result);
            }

            @Override
            public void onFailure(VerifyException e) {
                final int code = e.getCode();
                final String msg = e.getMessage();
                result.put("status", "failed");
                result.put("retcode", String.valueOf(code));
                callback.invoke(result);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public boolean checkVerifyEnable() {
        // Always true; no SDK availability check is made.
        return true;
    }
}
