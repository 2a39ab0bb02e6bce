/*
 * Maps a payment result onto the Cordova callback, status 0 as success and any other status as
 * error carrying the number, then releases the pay adapter once the reply is sent.
 */
package app.callback;

import com.dradator.shopcore.adapter.third.IPayListener;
import com.dradator.shopcore.adapter.third.PayAdapter;

import org.apache.cordova.CallbackContext;

public final class PayAdapterCallback implements IPayListener {
    public final PayAdapter payAdapter;
    public final CallbackContext callbackContext;

    public PayAdapterCallback(CallbackContext callbackContext, PayAdapter payAdapter) {
        this.payAdapter = payAdapter;
        this.callbackContext = callbackContext;
    }

    @Override
    public void callback(int statusCode, String msg) {
        if (statusCode == 0)
            callbackContext.success();
        else
            callbackContext.error(statusCode);

        payAdapter.release();
    }
}
