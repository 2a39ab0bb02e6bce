/*
 * Turns a Bitmap result into compressed bytes for a wrapped callback; a null compression result
 * and an upstream cancel both reach it as cancel().
 */
package com.dradator.shopcore.utils;

import android.graphics.Bitmap;

public final class BitmapCallBack implements CommonCallBack {
    public final int maxBytes;
    public final CommonCallBack callBack;

    public BitmapCallBack(int maxBytes, CommonCallBack callBack) {
        this.maxBytes = maxBytes;
        this.callBack = callBack;
    }

    @Override
    public void callback(Object data) {
        // The caller must deliver a Bitmap; any other type throws ClassCastException.
        Bitmap bitmap = (Bitmap) data;
        byte[] byteArray = ImageFileUtil.compressToMaxSize(bitmap, maxBytes);
        if (byteArray != null) {
            callBack.callback(byteArray);
        } else {
            callBack.cancel();
        }
    }

    @Override
    public void cancel() {
        callBack.cancel();
    }
}
