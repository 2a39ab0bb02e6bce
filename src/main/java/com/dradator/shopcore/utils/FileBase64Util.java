/*
 * Reads a whole file into memory and returns its bytes as single-line Base64 text, or an empty
 * string on any exception.
 */
package com.dradator.shopcore.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

public final class FileBase64Util {
    public static String encodeFileToBase64(String path) {
        try {
            File file = new File(path);
            FileInputStream inputStream = new FileInputStream(file);
            // Buffer size comes from file.length() cast to int.
            byte[] bytes = new byte[(int) file.length()];
            inputStream.read(bytes);
            inputStream.close();
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
