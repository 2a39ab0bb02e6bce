/*
 * Maps a payment result onto the Cordova callback, status 0 as success and anything else as error
 * with the status, then unregisters from the owning manager.
 */
package app.callback;

import com.dradator.shopcore.adapter.third.IPayListener;

import org.apache.cordova.CallbackContext;

import wechat.WeChatManager;

public final class PayCallback implements IPayListener {

    public final CallbackContext callbackContext;
    public final WeChatManager owner;

    public PayCallback(CallbackContext callbackContext, WeChatManager owner) {
        this.callbackContext = callbackContext;
        this.owner = owner;
    }

    @Override
    public void callback(int statusCode, String msg) {
        if (statusCode == 0)
            callbackContext.success();
        else
            callbackContext.error(statusCode);

        owner.unregisterListener();
    }
}
