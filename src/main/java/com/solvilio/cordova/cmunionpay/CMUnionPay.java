/*
 * Starts UnionPay payments and wallet queries through UPPayAssistEx from JavaScript actions. For
 * pay and SEPay, the callback is stored and the plugin registers as the activity-result receiver
 * on the UI thread before the payment screen is launched. The result later arrives in
 * onActivityResult, which reads the pay_result extra and settles the stored callback. getSEPayinfo
 * answers through an asynchronous SDK callback, or at once on a parameter error.
 * isPaymentAppInstalled answers synchronously.
 */
package com.solvilio.cordova.cmunionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;
import com.unionpay.UPSEInfoResp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMUnionPay extends CordovaPlugin {
	/**
	 * Holds the callback of the latest pay or SEPay call until onActivityResult settles it.
	 */
	private CallbackContext callbackContext = null;
	private Context mContext = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no result Intent, the stored callback is left unanswered.
		if (data == null) {
			return;
		}
		
		String payResult = data.getExtras().getString("pay_result");

		if(this.callbackContext != null) {
			// Matching ignores case and the reply is lowercased, so "SUCCESS" resolves with
			// "success"; any other value is an error carrying the lowercased text.
			if (payResult.equalsIgnoreCase("success")) {
				callbackContext.success(payResult.toLowerCase());
			}  else {
				callbackContext.error(payResult.toLowerCase());
			}
		}
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		mContext = cordova.getActivity();
	}

	/**
	 * param: [tn, mode]
	 * param: [tn, seType, mode]
	 */
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		if (action.equals("pay")) {
			// optString yields an empty string for a missing argument instead of throwing.
			final String tn = args.optString(0);
			final String mode = args.optString(1);
			final Activity activity = cordova.getActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Both fields are set before startPay, so the result cannot come back before
					// the plugin is registered to receive it.
					CMUnionPay.this.callbackContext = callbackContext;
					CMUnionPay.this.cordova.setActivityResultCallback(CMUnionPay.this);
					UPPayAssistEx.startPay(activity, null, null, tn, mode);
				}
			});
		} else if (action.equals("SEPay")) {// 手机SE钱包
			final String tn = args.optString(0);
			final String SEType = args.optString(1);
			final String mode = args.optString(2);
			
			Activity activity = cordova.getActivity();
			
			activity.runOnUiThread(new Runnable() {
				public void run() {
					CMUnionPay.this.callbackContext = callbackContext;
					CMUnionPay.this.cordova.setActivityResultCallback(CMUnionPay.this);
					// Uses the activity saved in initialize as the context; the argument order
					// differs from the JavaScript order [tn, seType, mode].
					UPPayAssistEx.startSEPay(mContext, null, null, tn, mode, SEType);
				}
			});
		} else if (action.equals("getSEPayinfo")) {
			// 查询指定SE获取钱包里面绑定的卡片信息
			UPQuerySEPayInfoCallback callback = new UPQuerySEPayInfoCallback() {

				@Override
				public void onResult(String SEName, String SEType,
						int cardCount, Bundle extraData) {
					JSONObject json = new JSONObject();
					PluginResult result;
					try {
						// A "0" state marks a successful query; cardCount is the number of cards
						// bound in the queried wallet.
						json.put("state", "0");
						json.put("SEName", SEName);
						json.put("SEType", SEType);
						json.put("cardCount", cardCount);
					} catch (JSONException e) {
						result = new PluginResult(
								PluginResult.Status.ERROR,
						        e.getMessage());
					    callbackContext.sendPluginResult(result);
					}
					result = new PluginResult(
							PluginResult.Status.OK, json);
					callbackContext.sendPluginResult(result);
				}

				@Override
				public void onError(String SEName, String SEType,
						String state, String errorDescription) {
					JSONObject json = new JSONObject();
					PluginResult result;
					try {
						json.put("state", state);
						json.put("error", errorDescription);
						json.put("SEName", SEName);
						json.put("SEType", SEType);
					} catch (JSONException e) {
						result = new PluginResult(
								PluginResult.Status.ERROR,
						        e.getMessage());
					    callbackContext.sendPluginResult(result);
					}
					result = new PluginResult(
							PluginResult.Status.ERROR, json);
					callbackContext.sendPluginResult(result);
				}
			};

			int ret = UPPayAssistEx.getSEPayInfo(mContext, callback);
			// Only PARAM_ERROR is answered here; other return values leave the reply to the
			// callback.
			if (ret == UPSEInfoResp.PARAM_ERROR) {
				JSONObject json = new JSONObject();
				json.put("state", "-1");
				json.put("error", "params error");
				PluginResult result = new PluginResult(
						PluginResult.Status.ERROR, json);
			    callbackContext.sendPluginResult(result);
			}
		} else if (action.equals("isPaymentAppInstalled")) {
			if (UPPayAssistEx.checkWalletInstalled(cordova.getActivity())) {
				callbackContext.success("true");
			} else {
				// A missing wallet app goes to the error callback with "false".
				callbackContext.error("false");
			}
		} else {
			// The error callback and the false return both signal an unknown action.
			callbackContext.error("undefined");
			return false;
		}

		return true;
	}
}
