package app.http;

import app.cache.DiskCache;

import io.reactivex.rxjava3.functions.Function;

import java.io.File;

import okhttp3.ResponseBody;

/**
 * Stores the body in the disk cache under path and returns that path's cache file.
 */
public final class CacheWriter implements Function<ResponseBody, File> {
    public final String path;

    public CacheWriter(String path) {
        this.path = path;
    }

    @Override
    public File apply(ResponseBody responseBody) throws Exception {
        // Reads the whole body into memory.
        DiskCache.Holder.INSTANCE.put(path, responseBody.bytes());
        return DiskCache.cacheFileFor(path);
    }
}
