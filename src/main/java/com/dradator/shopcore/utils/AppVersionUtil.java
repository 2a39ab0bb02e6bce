/*
 * Returns the app's version name from the application context and caches it in cachedVersionName.
 */
package com.dradator.shopcore.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import app.ui.AppContextHolder;

public final class AppVersionUtil {
    public static String cachedVersionName = "";

    public static String getVersionName() {
        Context context = AppContextHolder.appContext;
        // An empty cache counts as not yet read. A failed lookup leaves it empty, so the next call
        // tries again.
        if (!cachedVersionName.isEmpty()) {
            return cachedVersionName;
        }
        try {
            String pkName = context.getPackageName();
            cachedVersionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return cachedVersionName;
    }
}
