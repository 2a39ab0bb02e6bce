package com.dradator.shopcore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.AppContextHolder;

/**
 * The buyer's key-value store: the "buyer_sp" shared preferences of the application context.
 */
public final class BuyerPrefs {
    private static final String NAME = "buyer_sp";
    private static final String PRIVACY_KEY = "PRIVACY_AGREED_KEY";

    private static SharedPreferences prefs() {
        return AppContextHolder.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * Ints are stored as ints (PagesManager reads "jsVersionCode" with getInt), booleans as
     * booleans, anything else as its text.
     */
    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static boolean isPrivacyAgreed() {
        return prefs().getBoolean(PRIVACY_KEY, false);
    }

    public static void setPrivacyAgreed() {
        prefs().edit().putBoolean(PRIVACY_KEY, true).apply();
    }
}
