/*
 * Gives each installation a stable id. It is cached in a static field, else read from the
 * "shop_core_device" preferences, else made from a random UUID and saved there.
 */
package com.dradator.shopcore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stable id for this installation: made once, kept in the app's preferences.
 */
public final class DeviceKit {
    private static String deviceId;

    public static String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences sp = context.getSharedPreferences("shop_core_device", Context.MODE_PRIVATE);
            deviceId = sp.getString("deviceId", null);
            if (deviceId == null) {
                // A UUID without hyphens is 32 hex characters. apply() writes in the background,
                // but the static cache already serves any later call.
                deviceId = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("deviceId", deviceId).apply();
            }
        }
        return deviceId;
    }
}
