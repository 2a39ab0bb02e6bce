package com.dradator.shopcore.utils;

import android.net.Uri;
import android.text.TextUtils;
import app.ui.AppContextHolder;

import java.io.File;

public final class FileUriUtil {

    public static File toFile(String path) {
        boolean isContentUri = !TextUtils.isEmpty(path) && path.startsWith("content://");
        if (isContentUri) {
            Uri uri = Uri.parse(path);
            return new File(UriPathUtil.getPath(AppContextHolder.appContext, uri));
        }
        return new File(path);
    }
}
