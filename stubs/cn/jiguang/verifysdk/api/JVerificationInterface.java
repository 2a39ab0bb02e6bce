// Stand-in for JVerification's JVerificationInterface one-tap sign-in (not served by any registry),
// shaped to the calls the code makes (preLogin and loginAuth take a timeout). It signs in the
// number of the operator account the host (or a test) set with setOperatorAccount, as the carrier
// network would: preLogin answers the masked number (7000), loginAuth a fresh one-time token
// (6000). init answers 8000. Without init or without an account both fail with their own codes.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class JVerificationInterface {
    public static final int INIT_SUCCESS = 8000;
    public static final int INIT_NO_CONTEXT = 8005;
    public static final int PRELOGIN_SUCCESS = 7000;
    public static final int PRELOGIN_FAILED = 7001;
    public static final int LOGIN_SUCCESS = 6000;
    public static final int LOGIN_FAILED = 6001;

    private static boolean initSuccess;
    private static boolean debug;
    private static String phoneNumber;
    private static String operator;
    private static String preLoginMobile;

    public static void setOperatorAccount(String phoneNumber, String operator) {
        JVerificationInterface.phoneNumber = phoneNumber;
        JVerificationInterface.operator = operator;
    }

    public static void init(Context context, RequestCallback<String> callback) {
        initSuccess = context != null;
        callback.onResult(initSuccess ? INIT_SUCCESS : INIT_NO_CONTEXT, initSuccess ? "init success" : "no context");
    }

    public static void setDebugMode(boolean debug) {
        JVerificationInterface.debug = debug;
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static boolean checkVerifyEnable(Context context) {
        return phoneNumber != null && operator != null;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        if (!initSuccess || !checkVerifyEnable(context)) {
            listener.onResult(PRELOGIN_FAILED, initSuccess ? "no operator account" : "not initialised", null, null, new JSONObject());
            return;
        }
        preLoginMobile = phoneNumber.length() > 7
                ? phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(phoneNumber.length() - 4)
                : phoneNumber;
        log("preLogin " + operator + " " + preLoginMobile);
        listener.onResult(PRELOGIN_SUCCESS, "prelogin success", operator, preLoginMobile, new JSONObject());
    }

    public static void clearPreLoginCache(Context context) {
        preLoginMobile = null;
    }

    public static void loginAuth(Context context, int timeout, VerifyListener listener) {
        if (!initSuccess || !checkVerifyEnable(context)) {
            listener.onResult(LOGIN_FAILED, initSuccess ? "no operator account" : "not initialised", null, new JSONObject());
            return;
        }
        log("loginAuth " + operator);
        listener.onResult(LOGIN_SUCCESS, UUID.randomUUID().toString(), operator, new JSONObject());
    }

    private static void log(String msg) {
        if (debug) {
            Log.d("JVerification", msg);
        }
    }
}
