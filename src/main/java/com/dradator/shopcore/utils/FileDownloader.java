/*
 * Saves an OkHttp response body to a file and picks a writable storage directory. downloadFile
 * drives a DownloadListener: onStart first, then onProgress while 8 KB chunks are copied, then
 * onFinish with the absolute path. It calls onFail with a short reason if the file cannot be
 * created or an IOException occurs during the copy. It runs on the calling thread and closes the
 * body's stream before returning.
 */
package com.dradator.shopcore.utils;

import android.content.Context;
import android.os.Environment;
import app.ui.AppContextHolder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public final class FileDownloader {
    /**
     * Otherwise the app-specific external files directory is returned.
     */
    public static String getStorageDir() {
        Context ctx = AppContextHolder.appContext;
        // When external storage is not mounted, the app's internal cache directory is used.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                ctx.getExternalFilesDir(null).getAbsolutePath() : ctx.getCacheDir().getAbsolutePath();
    }

    public static void downloadFile(String filePath, ResponseBody responseBody, DownloadListener monitor) {
        InputStream input = null;
        OutputStream output = null;
        File dest = new File(filePath);
        input = responseBody.byteStream();
        long total = responseBody.contentLength();
        monitor.onStart();

        // A missing destination gets its parent directory, one level only through mkdir, and an
        // empty file. If creation fails, the listener gets onFail and the body is closed.
        if (!dest.exists()) {
            if (!dest.getParentFile().exists())
                dest.getParentFile().mkdir();
            try {
                dest.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                monitor.onFail("createNewFile IOException");
                responseBody.close();
                return;
            }
        }
        // cover download
        long sum = 0;
        try {
            // FileOutputStream without append truncates any existing file, so earlier content is
            // replaced.
            output = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] data = new byte[1024 * 8];
            int count = 0;

            while ((count = input.read(data, 0, data.length)) != -1) {
                output.write(data, 0, count);
                sum += count;
                // Progress is a whole percentage of contentLength. For example, 4096 of 16384
                // bytes reports 25. A body of unknown length (-1) reports none.
                if (total > 0)
                    monitor.onProgress((int) (sum * 100 / total));
            }
            // Flushes buffered bytes to the file before the listener is told the download
            // finished.
            output.flush();
            monitor.onFinish(dest.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            monitor.onFail("IOException");
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
