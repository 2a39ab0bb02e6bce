package com.dradator.shopcore.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtil {
    public static String getFileUrl(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                return "file://" + file.getPath();
            }
        }
        return "";
    }

    /**
     * Returns false for empty arguments, a missing archive, or any exception during extraction.
     * Entries are written in archive order, so a partial tree can remain after a failure.
     */
    public static boolean unzip(String zipFile, String destPath) {
        if (TextUtils.isEmpty(zipFile) ||
                TextUtils.isEmpty(destPath) ||
                !new File(zipFile).exists()) {
            return false;
        }
        ZipInputStream inputStream = null;
        try {
            inputStream = new ZipInputStream(new FileInputStream(zipFile));

            ZipEntry zipEntry = null;
            while ((zipEntry = inputStream.getNextEntry()) != null) {
                String zipEntryName = zipEntry.getName();
                if (zipEntryName.contains("../")) {
                    // 忽略含有"../"的数据,防止Zip Path Traversal
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    String folderPath = zipEntryName.substring(0, zipEntryName.length() - 1);
                    // Directory entry names end in "/", and the substring above drops it before
                    // the folder is resolved under destPath.
                    File folder = new File(destPath + File.separator + folderPath);
                    // 防止Zip Path Traversal
                    String dstDirCanonicalPath = new File(destPath).getCanonicalPath();
                    String canonicalPath = folder.getCanonicalPath();
                    // A resolved path outside the destination's canonical path throws, and the
                    // catch below turns that into a false return for the whole archive.
                    if (!canonicalPath.startsWith(dstDirCanonicalPath)) {
                        throw new IOException("Found Zip Path Traversal Vulnerability with $dstDirCanonicalPath");
                    }
                    //noinspection ResultOfMethodCallIgnored
                    folder.mkdirs();
                } else {
                    File file = new File(destPath + File.separator + zipEntryName);
                    // 防止Zip Path Traversal
                    String dstDirCanonicalPath = new File(destPath).getCanonicalPath();
                    String canonicalPath = file.getCanonicalPath();
                    if (!canonicalPath.startsWith(dstDirCanonicalPath)) {
                        throw new IOException("Found Zip Path Traversal Vulnerability with $dstDirCanonicalPath");
                    }
                    // A file can arrive before its directory entry, or with no directory entry at
                    // all, so parent folders are created here as well.
                    if (!file.getParentFile().exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        file.getParentFile().mkdirs();
                    }
                    if (file.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }
                    //noinspection ResultOfMethodCallIgnored
                    file.createNewFile();
                    //noinspection IOStreamConstructor
                    try (FileOutputStream outputStream = new FileOutputStream(file)) {
                        byte[] bytes = new byte[1024];
                        int length;
                        // read returns -1 at the end of the current entry, not at the end of the
                        // archive, so this loop copies exactly one entry's bytes.
                        while ((length = inputStream.read(bytes)) != -1) {
                            outputStream.write(bytes, 0, length);
                            outputStream.flush();
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // A failed close also makes the result false, overriding a true returned from the try
            // block.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
    }

    /**
     * Deletes depth-first, so each directory is already empty when its own delete() runs. A null
     * or missing dir is a no-op, and individual delete failures are ignored.
     */
    public static void deleteRecursively(File dir) {
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    //noinspection ResultOfMethodCallIgnored
                    files[i].delete();
                }
            }
        }
        //noinspection ResultOfMethodCallIgnored
        dir.delete();
    }


}
