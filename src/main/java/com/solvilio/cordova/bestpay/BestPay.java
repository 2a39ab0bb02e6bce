/*
 * Cordova plugin that starts a payment through PaymentTask and turns the Android activity result
 * into a single JavaScript callback. execute stores the callback for a "pay" call and registers
 * the plugin for activity results. onActivityResult later maps the result code, and for failures
 * the statusCode inside the "result" extra, to "success", "cancel" or "fail". The keyboard license
 * read during initialize is passed to every payment.
 */
package com.solvilio.cordova.bestpay;

import android.app.Activity;
import android.content.Intent;

import com.bestpay.app.PaymentTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BestPay extends CordovaPlugin {
    /**
     * Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so the failure code 1 stays distinct from
     * both in the switch.
     */
    private static final int TRADE_SUCCESS = Activity.RESULT_OK;
    private static final int TRADE_CANCEL = Activity.RESULT_CANCELED;
    private static final int TRADE_FAIL = 1;
    /**
     * Only the most recent pay call's callback is kept, so a second pay before a result arrives
     * takes over the reply.
     */
    private CallbackContext mCallbackContext;
    private static String keyboardLicense;

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     * <p/>
     * Plugin 接口初始化。
     * 用于获取 Plugin.xml 中配置的 PreferenceNode 的值
     *
     * @param cordova The context of the main Activity.
     * @param webView The associated CordovaWebView.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // A missing preference leaves the license as an empty string, not null.
        keyboardLicense = preferences.getString("androidkeyboardLicense", "");
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("pay")) {
            mCallbackContext = callbackContext;
            // optString gives an empty string when no argument was passed.
            String payData = args.optString(0);
            new PaymentTask(cordova.getActivity()).pay(payData, keyboardLicense);
            // Routes the payment activity's result back to this plugin's onActivityResult, where
            // mCallbackContext receives the answer.
            cordova.setActivityResultCallback(this);
            return true;
        }
        // Returning false lets Cordova report the action as unknown.
        return false;
    }

    /**
     * 处理支付结果，intent 为 null 时按无返回数据处理。
     *
     * @param requestCode 请求码，支付请求为 1000
     * @param resultCode  支付结果码
     * @param intent      支付返回数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent == null) {
            // An empty Intent lets the failure branch call getStringExtra without a null check.
            intent = new Intent();
        }
        if (requestCode == 1000) {
            switch (resultCode) {
                case TRADE_SUCCESS:
                    mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "success"));
                    break;
                case TRADE_CANCEL:
                    mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "cancel"));
                    break;
                case TRADE_FAIL:
                    String resultJson = intent.getStringExtra("result");
                    /*
                    * 支付失败信息，为json串，主要查看 statusCode
                    * */
                    JSONObject failInfo = null;
                    try {
                        // A missing result extra or unparseable JSON leaves failInfo null,
                        // which ends in "fail".
                        if (resultJson != null) {
                            failInfo = new JSONObject(resultJson);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // getString throws when statusCode is absent, which the catch below
                        // reports as "fail"; for example {"statusCode":"USER_ABORT"} gives
                        // "cancel".
                        String statusCode = failInfo == null ? null : failInfo.getString("statusCode");
                        if (statusCode != null && statusCode.equals("USER_ABORT")) {//返回码
                            mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "cancel"));
                        } else {
                            //其他错误
                            mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "fail"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "fail"));
                    }
                    break;
                default:
                    // Any other result code counts as a failure.
                    mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "fail"));

            }

        } else {
            // Error
            mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "fail"));
        }
    }


}
