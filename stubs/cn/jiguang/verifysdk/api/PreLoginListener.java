// Stand-in for JVerification's pre-login listener (not served by any registry), shaped to the
// code's five-argument lambda: code, message, operator, masked mobile number, extra data.
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface PreLoginListener {
    void onResult(int code, String message, String operator, String mobile, JSONObject data);
}
