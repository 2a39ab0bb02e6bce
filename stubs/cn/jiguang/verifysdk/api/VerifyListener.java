// Stand-in for JVerification's VerifyListener (not served by any registry), shaped to the code's
// four-argument lambda: code, token (or message), operator, extra data.
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface VerifyListener {
    void onResult(int code, String token, String operator, JSONObject data);
}
