/*
 * Builds key once at class load by converting each int in ENCODED_KEY to the char with that code.
 */
package com.dradator.shopcore.utils;

public final class ObfuscatedStrings {

    public static final int[] ENCODED_KEY = {75, 69, 89, 95, 80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82, 95};

    public static String key;

    // 由字符编码数组还原出字符串
    static {
        // Sized for ENCODED_KEY's 16 entries.
        char[] decodedChars = new char[16];
        for (int index = 0; index < ENCODED_KEY.length; index++) {
            decodedChars[index] = (char) ENCODED_KEY[index];
        }

        key = String.copyValueOf(decodedChars);
    }
}
