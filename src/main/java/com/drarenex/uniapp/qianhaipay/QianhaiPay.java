/*
 * Starts a payment through SQShopApi from a JS string map. It builds a shop config from mchId,
 * wxAppId and domain, registers it, opens the payment page for the order, and listens for the
 * result. The JS callback is kept in the shared field mCallback, and payCallBack reports to
 * whatever callback that field holds when a result arrives.
 */
package com.drarenex.uniapp.qianhaipay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dradator.shopcore.open.SQShopConfigModel;
import com.dradator.shopcore.open.api.SQShopApi;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Map;

public class QianhaiPay extends UniModule {
    String TAG = "QianhaiPay";
    /**
     * Overwritten by each qianhaipay call, so a result is reported to the most recent caller's
     * callback.
     */
    private UniJSCallback mCallback;
    private final static int PAY_SUCCESS = 0;

    /**
     * Code 0 means "success"; anything else is "fail", not "failed" as in the login modules, and
     * no code is passed on.
     */
    public void payCallBack(int code){
        JSONObject result = new JSONObject();
        if (code == PAY_SUCCESS){
            result.put("status", "success");
            mCallback.invoke(result);
        }else{
            result.put("status", "fail");
            mCallback.invoke(result);
        }

    }

    @UniJSMethod(uiThread = false)
    public void qianhaipay(Map<String, String> parameterMap, UniJSCallback callback){
        Log.i(TAG, String.format("outOrderNo=%s,outerUserId=%s,domain=%s,payType=%s,wxAppId=%s",
                parameterMap.get("outOrderNo"),parameterMap.get("outerUserId"),
                parameterMap.get("domain"),parameterMap.get("payType"),parameterMap.get("wxAppId")));
        //initialize SQShop
        Integer mchId = Integer.parseInt( parameterMap.get("mchId") );
        // mchId was parsed with Integer.parseInt, so a missing or non-numeric value throws
        // NumberFormatException before anything is registered.
        SQShopConfigModel sqShopConfigModel = new SQShopConfigModel(mchId);
        sqShopConfigModel.setWxAppId(parameterMap.get("wxAppId"));
        sqShopConfigModel.setH5Domain(parameterMap.get("domain"));
        // Requires the uni-app context to be an Activity, or the cast throws ClassCastException.
        Activity activity = (Activity) mUniSDKInstance.getContext();
        SQShopApi.registerShopConfig(activity, sqShopConfigModel);
        //payment steps
        SQShopApi.pushPagePay(activity,parameterMap.get("outOrderNo"),
                parameterMap.get("outerUserId"),parameterMap.get("payType"));
        // Stored before the listener is added, so payCallBack finds the callback when onResult
        // fires.
        mCallback = callback;
        SQShopApi.addPayResultListener(new SQShopApi.IPayResultListener() {
            // 支付结果回调
            @Override
            public void onResult(Context context, int code, String orderId) {
                Log.i(TAG, String.format("code=%s,orderId=%s",code,orderId));
                payCallBack(code);
            }
        });

    }
}
