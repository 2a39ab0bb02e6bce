/*
 * Bridges the JiGuang one-click phone verification SDK to uni-app JavaScript: initialise, check
 * availability, pre-login to get a masked number, then log in to get a token. Init is
 * asynchronous, and checkVerifyEnable and preLogin read isInitSuccess, so they only work once init
 * has finished successfully; loginAuth has no such guard. Each SDK result is turned into a
 * JSONObject with "status" plus either payload fields or a string "retcode", and the JS callback
 * is invoked once per result.
 */
package com.drarenex.uniapp.jiguangsdk;

import android.util.Log;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class JiguangVerify extends UniModule {
    String TAG = "JiguangVerify";

    @UniJSMethod(uiThread = false)
    public void init(boolean debug) {
        // The listener only logs the result code, so JS gets no success signal from this variant;
        // use init_callback for that.
        JVerificationInterface.init(mUniSDKInstance.getContext(), (code, message) -> {
            Log.i(TAG, String.format("init result: %d, %s", code, message));
        });
        JVerificationInterface.setDebugMode(debug);
        Log.e(TAG, String.format("jiguang init %s", debug));
    }

    @UniJSMethod(uiThread = false)
    public void init_callback(boolean debug, UniJSCallback callback) {
        JVerificationInterface.init(mUniSDKInstance.getContext(), (code, message) -> {
            Log.i(TAG, String.format("init result: %d, %s", code, message));
            JSONObject result = new JSONObject();
            // 8000 is the only code treated as init success. Any other code reports failure with
            // the code as text, e.g. code 8004 gives {"status":"failed","retcode":"8004"}.
            if(code == 8000){
                //initSuccess
                result.put("status", "success");
                result.put("retcode", String.valueOf(code));
                callback.invoke(result);
            }else{
                result.put("status", "failed");
                result.put("retcode", String.valueOf(code));
                callback.invoke(result);
            }
        });
        JVerificationInterface.setDebugMode(debug);
        Log.e(TAG, String.format("jiguang init %s", debug));
    }

    @UniJSMethod(uiThread = false)
    public boolean checkVerifyEnable() {
        // Short-circuits, so the SDK environment check is skipped and false returned while init
        // has not succeeded.
        return JVerificationInterface.isInitSuccess() && JVerificationInterface.checkVerifyEnable(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = false)
    public boolean preLogin(int timeout, UniJSCallback callback) {
        // The boolean return only says whether the request was issued. The actual outcome arrives
        // later through callback.
        if (JVerificationInterface.isInitSuccess()) {
            JVerificationInterface.preLogin(mUniSDKInstance.getContext(), timeout, (code, message, operator, mobile, data) -> {
                Log.i(TAG, String.format("jiguang return %d, %s, %s, %s", code, message, mobile, data.toString()));
                JSONObject result = new JSONObject();
                // 7000 means success here; the success result carries mobile and operator but no
                // retcode.
                if(code == 7000){
                    //preLoginSuccess
                    result.put("status", "success");
                    result.put("mobile", mobile);
                    result.put("operator", operator);
                    callback.invoke(result);
                }else{
                    result.put("status", "failed");
                    result.put("retcode", String.valueOf(code));
                    callback.invoke(result);
                }
            });
            return true;
        } else {
            Log.e(TAG, "jiguang init failed");
            return false;
        }
    }

    @UniJSMethod(uiThread = false)
    public void clearPreLoginCache() {
        JVerificationInterface.clearPreLoginCache(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = false)
    public void loginAuth(int timeout, UniJSCallback callback) {
        // No isInitSuccess check here, so an uninitialised SDK is reported only through its own
        // result code.
        JVerificationInterface.loginAuth(mUniSDKInstance.getContext(), timeout, (code, token, operator, data) -> {
            Log.i(TAG, String.format("jiguang login return %d, %s, %s", code, token, data.toString()));
            JSONObject result = new JSONObject();
            // 6000 is the success code for login; only the token is passed on, and operator is
            // logged nowhere and dropped.
            if(code == 6000){
                result.put("status", "success");
                result.put("token", token);
                callback.invoke(result);
            }else{
                result.put("status", "failed");
                result.put("retcode", String.valueOf(code));
                callback.invoke(result);
            }
        });
    }
}
