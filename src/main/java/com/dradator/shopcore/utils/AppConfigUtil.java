/*
 * Holds a shared static instance slot and a four-value MetaType enum.
 */
package com.dradator.shopcore.utils;

public final class AppConfigUtil {
    public static AppConfigUtil instance;

    public enum MetaType {
        Application,
        Activity,
        Service,
        Receiver
    }
}
