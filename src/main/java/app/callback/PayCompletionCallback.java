package app.callback;

import com.dradator.shopcore.adapter.third.IPayListener;
import com.dradator.shopcore.adapter.third.PayAdapter;

import org.apache.cordova.CallbackContext;

public final class PayCompletionCallback implements IPayListener {
    public final CallbackContext callbackContext;
    public final PayAdapter payAdapter;

    public PayCompletionCallback(CallbackContext callbackContext, PayAdapter payAdapter) {
        this.callbackContext = callbackContext;
        this.payAdapter = payAdapter;
    }

    @Override
    public void callback(int i, String msg) {
        if (i == 0) {
            callbackContext.success();
        } else {
            callbackContext.error(i);
        }
        payAdapter.release();
    }
}
