/*
 * Bridges JavaScript actions to the Alipay SDK for payment, login authorization, app-installed
 * checks and the SDK version. execute saves the callback and arguments in fields, then dispatches.
 * pay and auth run the blocking SDK call on a new thread and post the raw result string to
 * mHandler, which parses it and settles the callback. check also goes through mHandler. The pay
 * callback is copied into its own field so that later calls do not redirect the pay result, while
 * check and auth results go to whatever callbackContext holds when the message is handled.
 */
package com.solvilio.cordova.alipay;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alipay extends CordovaPlugin {

	// appID
	private String appKey;
	/**
	 * Partner ID, sent as the pid pair of the auth string.
	 */
	private String pid;
	// 商户私钥，pkcs8格式
	private String privateKey;

	private CallbackContext callbackContext;

	/**
	 * Set only by pay, so a check or auth issued while a payment is running cannot take over the
	 * pay result.
	 */
	private CallbackContext payCallbackContext;

	/**
	 * Arguments of the latest execute call; pay reads its order string from here.
	 */
	private JSONArray args;

	/**
	 * 初始化
	 */
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		// Missing preferences yield empty strings, which are passed unchanged into getAuthInfo and
		// sign.
		appKey = this.preferences.getString("ALIPAY_APPKEY", "");
		pid = this.preferences.getString("ALIPAY_PID", "");
		privateKey = this.preferences.getString("ALIPAY_PRIVATE_KEY", "");
	}

	/**
	 * 支付结果
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * 检查结果
	 */
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * 授权结果
	 */
	private static final int SDK_AUTH_FLAG = 3;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the plugin, so
	 * handleMessage runs there rather than on the SDK worker threads.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Only resultStatus is read from the parsed string; any status other than "9000"
				// goes to the error callback as that status text.
				Result result = new Result((String) msg.obj);

				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultStatus = result.resultStatus;
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					payCallbackContext.success();
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					payCallbackContext.error(resultStatus);
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// check posts a boxed boolean, so even a missing app resolves as success with the
				// string "false".
				Boolean result =(Boolean) msg.obj;
				callbackContext.success(String.valueOf(result));
				break;
			}
			case SDK_AUTH_FLAG: {
				AuthResult authResult = new AuthResult((String) msg.obj);
				String resultStatus = authResult.getResultStatus();
				// 判断resultStatus 为“9000”且result_code
				// 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
				if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
					// 获取alipay_open_id，调支付时作为参数extern_token的value
					// 传入，则支付账户为该授权账户
					JSONObject obj = new JSONObject();
					try {
						obj.put("openId", authResult.getAlipayOpenId());
						obj.put("authCode", authResult.getAuthCode());
						callbackContext.success(obj);
					} catch (JSONException e) {
						// The error code "0" means the JSON result could not be built, as opposed
						// to an SDK status string.
						callbackContext.error("0");
					}

				} else {
					// 其他状态值则为授权失败
					callbackContext.error(resultStatus);
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Overwritten on every call, so each action answers the callback it was invoked with.
		this.callbackContext = callbackContext;
		this.args = args;
		// init needs no work because keys are loaded in initialize; it still returns true.
		if (action.equals("init")) {

		} else if (action.equals("check")) {
			check();
		} else if (action.equals("pay")) {
			pay();
		} else if (action.equals("getSDKVersion")) {
			getSDKVersion();
		} else if (action.equals("auth")) {
			auth();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * check whether the alipay app is installed
	 * 
	 */
	private void check() {
		// Package name of the Alipay wallet app.
		boolean isExist = isPkgInstalled("com.eg.android.AlipayGphone");
		Message msg = new Message();
		msg.what = SDK_CHECK_FLAG;
		msg.obj = isExist;
		mHandler.sendMessage(msg);
	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	private void getSDKVersion() {
		// getVersion is called synchronously on the calling thread, unlike pay and auth.
		PayTask payTask = new PayTask(cordova.getActivity());
		String version = payTask.getVersion();
		this.callbackContext.success(version);
	}

	private void pay() {
		payCallbackContext = callbackContext;
		try {
			// Index 0 must hold the complete signed order string; if it is missing, the
			// JSONException message goes to the error callback.
			final String payInfo = args.getString(0);
			/**
			 * 完整的符合支付宝参数规范的订单信息
			 */
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					PayTask alipay = new PayTask(cordova.getActivity());
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo, true);

					// alipay.pay blocks until the user finishes, which is why it runs on this
					// worker thread; the result string is handed to mHandler as SDK_PAY_FLAG.
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (JSONException e) {
			payCallbackContext.error(e.getMessage());
		}
	}

	private void auth() {
		// A fixed value passed as target_id in the auth string.
		final String userInfo = "111111";
		String authType = "LOGIN";// 设置授权类型
		String info = getAuthInfo(appKey, pid, userInfo, authType);
		// The signature covers info exactly as built, so info must not change after this line.
		String sign = sign(info, privateKey);

		try {
			// If UTF-8 encoding failed, the unencoded signature would be used as is.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// 完整的符合支付宝参数规范的授权信息
		final String authInfo = info + "&" + "sign=\"" + sign + "\"&" + getSignType();

		// authInfo has the form info&sign="<encoded sig>"&sign_type="RSA".
		Runnable authRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造AuthTask 对象
				AuthTask authTask = new AuthTask(cordova.getActivity());
				// 调用授权接口，获取授权结果
				String result = authTask.auth(authInfo, true);

				// The raw auth result is parsed by AuthResult in mHandler; success needs both
				// status "9000" and result code "200".
				Message msg = new Message();
				msg.what = SDK_AUTH_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		try {
			Thread authThread = new Thread(authRunnable);
			authThread.start();
		} catch (Exception ex) {

		}
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 * @param privateKey
	 *            私钥
	 */
	public String sign(String content, String privateKey) {
		return SignUtils.sign(content, privateKey);
	}

	/** 构造授权参数列表 */
	public String getAuthInfo(String app_id, String pid, String targetId, String authType) {
		// Builds key="value" pairs joined by "&" in a fixed order, for example
		// apiname="com.alipay.account.auth"&app_id="<app_id>"&…&sign_date="<now>". Values are not
		// escaped.
		String apiname = "com.alipay.account.auth";
		String app_name = "mc";
		String biz_type = "openservice";
		String product_id = "WAP_FAST_LOGIN";
		String scope = "kuaijie";
		// The timestamp is taken when the string is built, so each auth call signs a different
		// string.
		String sign_date = getSignDate();
		StringBuilder authInfo = new StringBuilder();

		authInfo.append("apiname=\"").append(apiname).append("\"").append("&app_id=\"").append(app_id).append("\"")
				.append("&app_name=\"").append(app_name).append("\"").append("&auth_type=\"").append(authType)
				.append("\"").append("&biz_type=\"").append(biz_type).append("\"").append("&pid=\"").append(pid)
				.append("\"").append("&product_id=\"").append(product_id).append("\"").append("&scope=\"").append(scope)
				.append("\"").append("&target_id=\"").append(targetId).append("\"").append("&sign_date=\"")
				.append(sign_date).append("\"");
		return new String(authInfo);
	}

	/** 获取签名日期 */
	public String getSignDate() {
		// Uses the device's default time zone and locale, giving for example "2000-01-31
		// 14:05:09".
		java.text.DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return dateFormat.format(new Date());
	}

	// 判断是否安装了指定的包名。
	private boolean isPkgInstalled(String pkgName) {
		PackageInfo pi = null;

		try {
			PackageManager pm = this.cordova.getActivity().getPackageManager();
			// A NameNotFoundException leaves pi null, so the method returns false.
			pi = pm.getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return pi != null;
	}

	/** 获取签名方式 */
	public String getSignType() {
		// Appended after the signature and not covered by it.
		return "sign_type=\"RSA\"";
	}

}
