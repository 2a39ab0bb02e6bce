/*
 * Computes the MD5 digest of a byte array and returns it as 32 lowercase hex characters.
 */
package com.dradator.shopcore.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5Hex(byte[] data) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required MessageDigest algorithm on Java platforms, so this is rethrown
            // unchecked rather than handled.
            throw new RuntimeException(e);
        }

        byte[] digest = messageDigest.digest(data);
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (int i = 0; i < digest.length; i++) {
            // Each byte gives two characters, high nibble first. The 0xf mask removes sign
            // extension, so 0xAB becomes a then b, and -1 becomes f then f.
            hex.append(HEX_DIGITS[(digest[i] >>> 4) & 0xf]);
            hex.append(HEX_DIGITS[digest[i] & 0xf]);
        }
        return hex.toString();
    }
}
