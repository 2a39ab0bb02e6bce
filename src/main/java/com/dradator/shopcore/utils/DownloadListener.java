package com.dradator.shopcore.utils;

/**
 * Progress of one file download: onStart, onProgress(percent), then onFinish(path) or onFail(message).
 */
public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    void onFinish(String path);

    void onFail(String errMsg);
}
