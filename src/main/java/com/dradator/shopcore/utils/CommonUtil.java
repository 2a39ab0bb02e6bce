/*
 * Stateless static helpers for the module: rgba color parsing, dotted version comparison, SDK and
 * URL checks, asset page lookup, a loading dialog that the user cannot close, app relaunch, and a
 * signing-certificate fingerprint. Each method stands alone, except that showLoadingDialog relies
 * on BackKeyListener and getAppSignature on isSdkAtLeast.
 */
package com.dradator.shopcore.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import com.dradator.shopcore.R;

import java.io.IOException;

public final class CommonUtil {
    /**
     * After all whitespace is removed the input must read "rgba(r,g,b,a)", with integer channels
     * 0–255 and alpha 0–1; any other input returns defColor.
     */
    public static int parseColor(int defColor, String color) {
        String temp = color.replaceAll("\\s", "");
        if (!temp.startsWith("rgba(") || !temp.endsWith(")")) {
            return defColor;
        }
        color = temp.substring(5, temp.length() - 1);
        String[] array = color.split(",");
        if (array.length != 4) {
            return defColor;
        }
        int red, green, blue;
        float alpha;
        // An unparsable part, such as a channel written "1.5", lands in the catch and falls
        // through to defColor.
        try {
            red = Integer.parseInt(array[0]);
            green = Integer.parseInt(array[1]);
            blue = Integer.parseInt(array[2]);
            alpha = Float.parseFloat(array[3]);
            if (red >= 0 && red <= 255 && green >= 0 && green <= 255 && blue >= 0 && blue <= 255 && 0 <= alpha && alpha <= 1) {
                // "rgba(255, 0, 0, 0.5)" gives alpha (int)(255*0.5) = 127, so the result is
                // Color.argb(127, 255, 0, 0).
                return Color.argb((int)(255 * alpha), red, green, blue);
            }
        } catch (NumberFormatException e) {
        }
        return defColor;
    }

    /**
     * Compares dot-separated segments as integers from left to right, and a missing trailing
     * segment counts as 0: "1.10" vs "1.9" gives 1, and "1.2" vs "1.2.0" gives 0. A non-numeric
     * segment throws NumberFormatException to the caller.
     */
    public static int compareVersion(String version1, String version2) {
        String[] array1 = version1.split("\\.");
        String[] array2 = version2.split("\\.");
        int maxLen = Math.max(array1.length, array2.length);
        for (int i = 0; i < maxLen; ++i) {
            int v1 = i < array1.length ? Integer.valueOf(array1[i]) : 0;
            int v2 = i < array2.length ? Integer.valueOf(array2[i]) : 0;
            if (v1 > v2) {
                return 1;
            }
            if (v1 < v2) {
                return -1;
            }
        }
        return 0;
    }

    public static boolean isSdkAtLeast(final int minSdk) {
        return Build.VERSION.SDK_INT >= minSdk;
    }

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("https://") || url.startsWith("http://");
    }

    /**
     * Compares page exactly against the file names directly under shopcore/www/pages in the
     * assets; a listing failure is logged and reported as false.
     */
    public static boolean hasPage(AssetManager assetManager, String page) {
        try {
            String[] files = assetManager.list("shopcore/www/pages");
            for (String file : files) {
                if (file.equals(page)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows a borderless dialog holding shop_core_loading_alert that back, search, outside touches
     * and cancel cannot close; the caller keeps the returned dialog and closes it with
     * dismissDialog.
     */
    public static AlertDialog showLoadingDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new BackKeyListener());
        dialog.show();
        // The layout is set after show() because AlertDialog installs its own content when it is
        // first shown, and that would replace a layout set earlier.
        dialog.setContentView(R.layout.shop_core_loading_alert);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void dismissDialog(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Waits 100 ms, launches the package's launcher activity with CLEAR_TOP, then kills the
     * current process. new Handler() binds to the calling thread's Looper, so this must be called
     * on a thread that has one.
     */
    public static void restartApp(Context context) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = context.getPackageManager();
                Intent mainIntent = pm.getLaunchIntentForPackage(context.getPackageName());
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(mainIntent);
                Process.killProcess(Process.myPid());
            }
        }, 100);
    }

    @SuppressWarnings("deprecation")
    public static String getAppSignature(Context context) {
        // "-1" is returned when context is null, the package lookup fails or no signer is found;
        // otherwise the result is Md5Util.md5Hex of the first signer's encoded bytes.
        String signature = "-1";
        if (context == null) {
            return signature;
        }
        Signature[] signatures = null;
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            if (isSdkAtLeast(Build.VERSION_CODES.P)) {
                @SuppressLint("PackageManagerGetSignatures")
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = packageInfo.signingInfo;
                signatures = signingInfo.getApkContentsSigners();
            } else {
                @SuppressLint("PackageManagerGetSignatures")
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (signatures == null || signatures.length == 0) {
            return signature;
        }
        return Md5Util.md5Hex(signatures[0].toByteArray());
    }
}
