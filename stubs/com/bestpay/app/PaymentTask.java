// Stand-in for BestPay's PaymentTask (not served by any registry): pay starts the BestPay payment
// screen for a result with request code 1000, handing it the order data and the keyboard licence.
// Whatever answers that screen sets the result (RESULT_OK paid, RESULT_CANCELED cancelled, 1 failed
// with the extra "result" JSON); the stand-in itself never reports a payment as made.
package com.bestpay.app;

import android.app.Activity;
import android.content.Intent;

public class PaymentTask {
    public static final int REQUEST_CODE = 1000;
    public static final String ACTION_PAY = "com.bestpay.app.PAY";

    private final Activity activity;

    public PaymentTask(Activity activity) {
        this.activity = activity;
    }

    public void pay(String orderData, String license) {
        Intent intent = new Intent(ACTION_PAY).putExtra("order", orderData).putExtra("license", license);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
