/*
 * Names the network from the capabilities of the active network. The first transport found,
 * checked in the order Wi-Fi, cellular, ethernet, decides the name.
 */
package com.dradator.shopcore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * Names the kind of network the device is on: "wifi", "cellular", "ethernet", "other" or "none".
 */
public final class NetworkUtil {
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network leaves caps null, which is reported as
        // "none".
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return "none";
        }
        // A network with several transports, such as Wi-Fi plus cellular, takes the name of the
        // first matching check.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "cellular";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        return "other";
    }
}
