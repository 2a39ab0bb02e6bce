// Stand-in for UnionPay's UPPayAssistEx (not served by any registry). startPay/startSEPay start the
// UnionPay payment screen for a result (REQUEST_CODE) with the order's tn and mode; whatever answers
// that screen sets the extra "pay_result" ("success", "fail" or "cancel"), which the caller's
// onActivityResult reads. The stand-in itself never reports a payment as made. An SE wallet is
// found only on a device with NFC card emulation (the maker's wallet, no cards bound here).
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;
    public static final String ACTION_PAY = "com.unionpay.uppay.PAY";
    public static final String WALLET_PACKAGE = "com.unionpay";

    public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(ACTION_PAY).putExtra("tn", tn).putExtra("mode", mode);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startSEPay(Context context, String spId, String sysProvider, String tn, String mode, String seType) {
        Intent intent = new Intent(ACTION_PAY).putExtra("tn", tn).putExtra("mode", mode).putExtra("seType", seType);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static int getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
        if (context == null || callback == null) {
            return UPSEInfoResp.PARAM_ERROR;
        }
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
            callback.onResult(Build.MANUFACTURER + " Pay", Build.MANUFACTURER, 0, new Bundle());
        } else {
            callback.onError("", "", "01", "no SE wallet on this device");
        }
        return UPSEInfoResp.SUCCESS;
    }

    public static boolean checkWalletInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
