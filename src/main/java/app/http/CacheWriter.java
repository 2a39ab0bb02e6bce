package app.http;

import app.cache.DiskCache;

import io.reactivex.rxjava3.functions.Function;

import java.io.File;

import okhttp3.ResponseBody;

/**
 * Stores the body in the disk cache under url and returns that url's cache file.
 */
public final class CacheWriter implements Function<ResponseBody, File> {
    public final String url;

    public CacheWriter(String url) {
        this.url = url;
    }

    @Override
    public File apply(ResponseBody responseBody) throws Exception {
        // Reads the whole body into memory.
        DiskCache.Holder.INSTANCE.put(url, responseBody.bytes());
        return DiskCache.cacheFileFor(url);
    }
}
