/*
 * Keeps downloaded bodies in an OkHttp DiskLruCache under the hex MD5 of each URL, one value per
 * entry and at most 10 MiB in all. init must run before put or cacheFileFor, which use the cache
 * field without checking it; contains instead answers false while it is unset. put streams the
 * bytes into an editor and commits, aborting the edit if writing throws. cacheFileFor builds the
 * path of an entry's value file in the shared Holder instance's cache directory.
 */
package app.cache;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.concurrent.TaskRunner;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSink;
import okio.ByteString;
import okio.Okio;

public final class DiskCache {
    private static final String TAG = "DiskLruCacheHelper";
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes, the size limit passed to DiskLruCache.
     */
    private static final long SIZE = 10L * 1024L * 1024L;

    public DiskLruCache cache;

    public static File cacheFileFor(String url) {
        String key = ByteString.encodeUtf8(url).md5().hex();

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Get: Obtained: " + key + " for for Key: " + url);
        }

        // DiskLruCache names value 0 of key k as file "k.0"; whether the file exists is not
        // checked here.
        return new File(Holder.INSTANCE.cache.getDirectory(), key+".0");
    }

    public final boolean contains(String url) {
        if (cache == null) {
            return false;
        } else {
            try {
                String key = ByteString.encodeUtf8(url).md5().hex();
                // The snapshot is closed at once to release its open source; only its presence is
                // needed.
                DiskLruCache.Snapshot snapshot = cache.get(key);
                if (snapshot != null) {
                    snapshot.close();
                }
                return snapshot != null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public final void put(String url, byte[] data){
        DiskLruCache.Editor editor = null;
        try {
            String key = ByteString.encodeUtf8(url).md5().hex();
            editor = cache.edit(key);
            // edit gives null when the entry is already being edited.
            if (editor == null) {
                Log.w(TAG, "the entry spcified key:" + key + " is editing by other . ");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (editor == null) {
            return;
        }
        BufferedSink sink = null;
        try {
            sink = Okio.buffer(editor.newSink(0));
            sink.write(data);
            sink.flush();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                editor.abort();
            } catch (IOException abortException) {
                abortException.printStackTrace();
            }
        } finally {
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public final void init(File directory) {
        TaskRunner taskRunner = new TaskRunner(new TaskRunner.RealBackend(new CacheThreadFactory()));
        // Version 1 and one value per key, which is why newSink(0) and the ".0" suffix are used.
        cache = new DiskLruCache(FileSystem.SYSTEM,directory,1,1, SIZE,taskRunner);
    }

    public static final class Holder {
        public static final DiskCache INSTANCE = new DiskCache();
    }


}
