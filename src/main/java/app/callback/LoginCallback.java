/*
 * Relays a login result to a Cordova caller. Code 0 sends success with the returned string under
 * "jsCode"; any other code sends error with that number. After either reply the listener is
 * unregistered from the owning manager.
 */
package app.callback;

import com.dradator.shopcore.adapter.third.ILoginListener;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

import wechat.WeChatManager;

public final class LoginCallback implements ILoginListener {
    public final CallbackContext callbackContext;
    public final WeChatManager owner;

    public LoginCallback(CallbackContext callbackContext, WeChatManager owner) {
        this.callbackContext = callbackContext;
        this.owner = owner;
    }

    @Override
    public void callback(int code, String json) {
        if (code == 0) {
            JSONObject resp = new JSONObject();
            try {
                resp.put("jsCode", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Success is still sent if the put failed, with an empty object.
            callbackContext.success(resp);
        } else {
            callbackContext.error(code);
        }
        owner.unregisterListener();
    }
}
