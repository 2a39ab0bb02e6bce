/*
 * Static helpers that read app and device details: the install channel from APK entries, the app
 * label, version name and code, whether a package is installed, network type, real screen height,
 * a density-scaled icon size and a manufacturer check. Methods without a Context argument read
 * AppContextHolder.appContext, and only getScreenHeight checks it for null. Failures are printed
 * or ignored and come back as fallbacks such as null, an empty string, false or 0.
 */
package com.dradator.shopcore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import app.ui.AppContextHolder;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class AppInfoUtil {
    /**
     * Cached result of getChannel: null means not yet computed, while an empty string is a
     * finished lookup that found nothing.
     */
    public static String channel = null;

    public static String getChannel() {
        if (channel == null) {
            String channelString = "";
            // Opens the installed APK as a zip and keeps the first entry whose name starts with
            // the META-INF/ymtb prefix. The finally block closes the zip whether or not reading
            // failed.
            String sourceDir = AppContextHolder.appContext.getApplicationInfo().sourceDir;
            ZipFile zipfile = null;
            try {
                zipfile = new ZipFile(sourceDir);
                Enumeration<? extends ZipEntry> entries = zipfile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String entryName = entry.getName();
                    if (entryName.startsWith("META-INF/ymtb")) {
                        channelString = entryName;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (zipfile != null) {
                        zipfile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The channel is the text between the first and second dots of the entry name, so
            // META-INF/ymtb.store1 gives store1. A name with no dot, or no entry at all (an empty
            // string splits to one element), gives an empty string.
            String[] splitChannelInfo = channelString.split("\\.");
            if (splitChannelInfo == null || splitChannelInfo.length < 2) {
                channelString = "";
            }
            if (!TextUtils.isEmpty(channelString)) {
                splitChannelInfo = channelString.split("\\.");
                if (splitChannelInfo != null && splitChannelInfo.length > 1) {
                    channelString = splitChannelInfo[1];
                } else {
                    channelString = "";
                }
            }
            // Stored even when empty, so later calls skip the zip scan.
            channel = channelString;
        }
        return channel;
    }

    public static String getAppName(Context ctx) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            // Any exception, including a missing package, is printed and the method returns null.
            return String.valueOf(packageManager.getApplicationLabel(packageInfo.applicationInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean isPackageInstalled(Activity activity, String packageName) {
        // Empty or null names return false without asking the PackageManager. An unknown name
        // raises NameNotFoundException, which also yields false.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getNetworkType()
    {
        return NetworkUtil.getNetworkType(AppContextHolder.appContext);
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            String pkName = context.getPackageName();
            // Any exception leaves the empty string as the result.
            versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    public static int getScreenHeight()
    {
        Context context = AppContextHolder.appContext;
        // 800 is the fallback only when no application context is available.
        int screenHeight = 800;
        if (context != null) {
            Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics =  context.getResources().getDisplayMetrics();
            // From API 17, getRealMetrics reports the full display height including system
            // decorations. Older versions use Display.getHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(metrics);
                screenHeight =  metrics.heightPixels;
            }
            else {
                screenHeight =  display.getHeight();
            }
        }
        return screenHeight;
    }


    /** 获取软件版本号     */
    public static int getVersionCode() {
        // 0 is returned when the package lookup throws NameNotFoundException.
        int versionCode = 0;
        try {
            versionCode = AppContextHolder.appContext.getPackageManager().getPackageInfo(AppContextHolder.appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /** 将 32 像素按屏幕密度换算并四舍五入 */
    public static int getIconSize() {
        final int DEFAULT_ICON_SIZE = 32;
        // Divides 32 by density and adds 0.5 before truncating, which rounds to nearest. Density
        // 2.0 gives 16.5, so 16; density 3.0 gives about 11.17, so 11.
        return (int) (DEFAULT_ICON_SIZE / AppContextHolder.appContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isHuaweiDevice() {
        final String devMf = Build.MANUFACTURER;
        // Matching is case-sensitive on these two spellings only, so a manufacturer string like
        // Huawei matches neither.
        return devMf.contains("HUAWEI") || devMf.contains("huawei");
    }
}
