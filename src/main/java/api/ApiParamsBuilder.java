/*
 * Builds the HTTP headers for each API call: a fixed-width User-Agent, a set of app and device
 * headers, an MD5 signature over those headers merged with the request parameters, and a
 * query-string header of common client values. normalizeParams hands the parameters back
 * unchanged, so buildHeaders signs them exactly as the caller built them. Every device id read
 * holds the DeviceKit class lock, and the AppConfigUtil singleton is created on demand under its
 * own class lock before the channel is read. Only entries already in apiHeaders when the signature
 * is computed take part in it.
 */
package api;

import app.http.BaseParamsBuilder;
import app.ui.AppContextHolder;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dradator.shopcore.manager.AccountManager;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.utils.AppConfigUtil;
import com.dradator.shopcore.utils.AppInfoUtil;
import com.dradator.shopcore.utils.DeviceKit;
import com.dradator.shopcore.utils.Md5Util;
import com.dradator.shopcore.utils.NetworkUtil;
import com.dradator.shopcore.utils.ObfuscatedStrings;
import com.dradator.shopcore.utils.UrlBuilder;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

// ApiParamsBuilder: 构建统一的请求头与签名参数。
public final class ApiParamsBuilder extends BaseParamsBuilder<ApiParamsBuilder> {
    @Override // app.http.BaseParamsBuilder
    public final TreeMap<String, String> normalizeParams(TreeMap<String, String> params) {
        return params;
    }

    @Override // app.http.BaseParamsBuilder
    public final HashMap<String, String> buildHeaders(TreeMap<String, String> params) {
        HashMap<String, String> headers = new HashMap<>();
        // acceptVersion starts null, so the branch below always runs and sets it to "1.0.0", the
        // value later sent as accept-version.
        String acceptVersion = null;
        if (TextUtils.isEmpty(acceptVersion)) {
            acceptVersion = "1.0.0";
            Context context = AppContextHolder.appContext;
            // Each field is left-justified to a fixed width with trailing spaces, for example
            // release "12" in %-6s becomes "12" plus four spaces; a longer value is not cut, so
            // the total length then grows.
            String platformField = String.format("%-7s", "Android");
            String releaseField = String.format("%-6s", Build.VERSION.RELEASE);
            String deviceId;
            synchronized (DeviceKit.class) {
                deviceId = DeviceKit.getDeviceId(context);
            }
            String deviceIdField = String.format("%-64s", deviceId);
            String appVersionField = String.format("%-6s", AppInfoUtil.getVersionName(context));
            // 确保 AppConfigUtil 单例已初始化
            synchronized (AppConfigUtil.class) {
                if (AppConfigUtil.instance == null) {
                    AppConfigUtil.instance = new AppConfigUtil();
                }
            }
            // An empty channel is turned into null, which %-16s below prints as the text "null"
            // padded to 16 characters.
            String channel = TextUtils.isEmpty(AppInfoUtil.getChannel()) ? null : AppInfoUtil.getChannel();
            StringBuilder sb = new StringBuilder();
            sb.append("01");
            sb.append(platformField);
            sb.append(releaseField);
            sb.append(deviceIdField);
            sb.append(appVersionField);
            sb.append(String.format("%-16s", channel));
            // Every space, from padding or inside a value, becomes "=", so "01" + "Android" + "12
            // " starts the header as "01Android12====".
            headers.put("User-Agent", sb.toString().replace(" ", "="));
        }
        HashMap<String, String> apiHeaders = new HashMap<>();
        apiHeaders.put("app-key", AppConfig.getAppKey());
        apiHeaders.put("app-version", AppInfoUtil.getVersionName(AppContextHolder.appContext));
        String deviceId;
        synchronized (DeviceKit.class) {
            deviceId = DeviceKit.getDeviceId(AppContextHolder.appContext);
        }
        apiHeaders.put("deviceid", deviceId);
        apiHeaders.put("accept-version", acceptVersion);
        // The timestamp is the current epoch milliseconds plus one, sent as decimal text.
        apiHeaders.put("timestamp", String.valueOf(System.currentTimeMillis() + 1L));
        // The signature bytes follow the key order that ParamKeyComparator gives this map.
        TreeMap<String, String> signParams = new TreeMap<>(new ParamKeyComparator());
        signParams.putAll(apiHeaders);
        // Request parameters go in after the headers, so a parameter whose key matches a header
        // key replaces that header's value in the signed data, while the header itself still
        // carries its own value.
        signParams.putAll(params);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        String sign = "";
        try {
            // The signed bytes are the secret, then each key followed by its value with no
            // separator, then the secret again.
            byteArrayOutputStream.write(ObfuscatedStrings.key.getBytes("utf-8"));
            for (String key : signParams.keySet()) {
                byteArrayOutputStream.write(key.getBytes("utf-8"));
                // A null value adds only its key to the signed bytes.
                if (signParams.get(key) != null) {
                    byteArrayOutputStream.write(signParams.get(key).getBytes("utf-8"));
                }
            }
            byteArrayOutputStream.write(ObfuscatedStrings.key.getBytes("utf-8"));
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            // The signature is the MD5 hex of the concatenated bytes; on any exception above it
            // stays "" and is still sent.
            sign = Md5Util.md5Hex(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Entries added to apiHeaders after this point are not covered by the signature.
        apiHeaders.put("sign", sign);
        HashMap<String, String> commonParams = new HashMap<>();
        AccountManager accountManager = AccountManager.getInstance();
        // accesstoken and userid are added only for a logged-in account.
        if (accountManager.isLoggedIn()) {
            JSONObject accountJson;
            String accessToken;
            // A missing account object or a missing AccessToken key both give an empty token.
            if (accountManager.getAccountJsonObject() == null || !accountManager.getAccountJsonObject().has("AccessToken")
                    || (accountJson = accountManager.getAccountJsonObject()) == null
                    || (accessToken = accountJson.optString("AccessToken")) == null) {
                accessToken = "";
            }
            commonParams.put("accesstoken", accessToken);
            JSONObject accountJson2 = accountManager.getAccountJsonObject();
            String userId;
            try {
                // getString throws when userId is absent; rethrow passes that JSONException on
                // unchanged, so buildHeaders fails for a logged-in account without userId.
                if (accountJson2 == null || (userId = accountJson2.getString("userId")) == null) {
                    userId = "";
                }
            } catch (JSONException e) {
                throw rethrow(e);
            }
            commonParams.put("userid", userId);
        }
        commonParams.put("format", "json");
        commonParams.put("network", NetworkUtil.getNetworkType(AppContextHolder.appContext));
        commonParams.put("client", "android");
        commonParams.put("type", "buyer");
        // 确保 AppConfigUtil 单例已初始化
        synchronized (AppConfigUtil.class) {
            if (AppConfigUtil.instance == null) {
                AppConfigUtil.instance = new AppConfigUtil();
            }
        }
        commonParams.put("channel", !TextUtils.isEmpty(AppInfoUtil.getChannel()) ? AppInfoUtil.getChannel() : null);
        commonParams.put("os", Build.VERSION.RELEASE);
        String requestDeviceId;
        synchronized (DeviceKit.class) {
            requestDeviceId = DeviceKit.getDeviceId(AppContextHolder.appContext);
        }
        // requestid is the device id with the same milliseconds-plus-one value appended, for
        // example id "abc" and time 1000 give "abc1001".
        commonParams.put("requestid", requestDeviceId + (System.currentTimeMillis() + 1L));
        String model = Build.MODEL;
        commonParams.put("machinename", model != null ? model : "");
        commonParams.put("mchId", String.valueOf(AppConfig.getCurrentMchId()));
        // With IS_SDK equal to 1 the package name goes both into this query string and, below,
        // into its own hostAppId header.
        if (AppConfig.IS_SDK == 1) {
            commonParams.put("hostAppId", AppContextHolder.appContext.getPackageName());
        }
        apiHeaders.put("ymt-pars", UrlBuilder.buildQueryString(commonParams));
        if (AppConfig.IS_SDK == 1) {
            apiHeaders.put("hostAppId", AppContextHolder.appContext.getPackageName());
        }
        String cookieId;
        synchronized (DeviceKit.class) {
            cookieId = DeviceKit.getDeviceId(AppContextHolder.appContext);
        }
        apiHeaders.put("cookieid", cookieId);
        // The result holds User-Agent plus every entry of apiHeaders.
        headers.putAll(apiHeaders);
        return headers;
    }

    // 不声明受检异常，原样抛出捕获到的异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so a checked exception leaves
        // without a throws clause; the RuntimeException return type only lets callers write throw
        // rethrow(e).
        throw (T) thrown;
    }
}
