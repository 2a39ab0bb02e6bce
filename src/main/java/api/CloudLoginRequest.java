/*
 * Singleton that sends cloud-login parameters as JSON inside one form field to the usercenter
 * cloud-login path under the configured base URL, passing the callback to the inherited ApiClient
 * overload.
 */
package api;

import app.http.ApiClient;
import app.http.ServerConfig;

import com.dradator.shopcore.manager.LoginCallback;
import com.dradator.shopcore.utils.JsonUtil;

import java.util.LinkedHashMap;

import okhttp3.FormBody;

// CloudLoginRequest: 云登录请求封装，负责调用登录接口并回传结果。
public final class CloudLoginRequest extends ApiClient {
    public static CloudLoginRequest getInstance() {
        // The holder class is initialized on first call, so the single instance is created lazily,
        // once.
        return CloudLoginRequestHolder.INSTANCE;
    }

    public final void postCloudLogin(LinkedHashMap<String, String> params, LoginCallback callback) {
        String paramsJson = JsonUtil.toJson(params);
        // No slash is inserted: the path is appended directly to the base URL's string form.
        postCloudLogin(new FormBody.Builder().add("__KEY_POST_DATA", paramsJson).build(), ServerConfig.getInstance().getBaseUrl().url().toString() + "api/usercenter/cloudapilogin", callback);
    }

    public static final class CloudLoginRequestHolder {
        public static final CloudLoginRequest INSTANCE = new CloudLoginRequest();
    }
}
