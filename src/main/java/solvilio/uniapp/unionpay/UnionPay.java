/*
 * JS module that starts a payment through UPPayAssistEx and reports its outcome. pay launches the
 * payment from the hosting Activity and keeps the callback, and onActivityResult later maps the
 * returned pay_result to a status for that callback.
 */
package solvilio.uniapp.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.unionpay.UPPayAssistEx;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class UnionPay extends UniModule {
    private UniJSCallback mCallback;

    String TAG = "UnionPay";

    @UniJSMethod(uiThread = false)
    public void pay(JSONObject params, UniJSCallback callback) {
        String tn = params.getString("tn");
        String mode = params.getString("mode");

        // The cast requires the module's context to be an Activity.
        Activity act = (Activity) mUniSDKInstance.getContext();

        Log.i(TAG, String.format("tn======" + tn));
        UPPayAssistEx.startPay(act, null, null, tn, mode);
        Log.i(TAG, "startPay======");

        // The callback is stored after the launch, and each new pay call replaces it.
        mCallback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "result:======= ");
        JSONObject ret = new JSONObject();

        // Any request code is accepted; only the presence of pay_result decides whether this
        // result is handled.
        if (data == null || !data.hasExtra("pay_result")) {
            return;
        }

        if (mCallback == null) {
            return;
        }

        String payResult = data.getExtras().getString("pay_result");
        Log.i(TAG, String.format("str:===== %s", payResult));
        // Matching ignores case, and a value other than success, fail or cancel produces no
        // callback.
        if (payResult.equalsIgnoreCase("success")) {
            //成功
            ret.put("status", "success");
            mCallback.invoke(ret);
        } else if (payResult.equalsIgnoreCase("fail")) {
            //失败
            ret.put("status", "fail");
            mCallback.invoke(ret);
        } else if (payResult.equalsIgnoreCase("cancel")) {
            //取消
            ret.put("status", "cancel");
            mCallback.invoke(ret);
        }

    }


}
