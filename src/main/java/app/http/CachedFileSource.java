/*
 * Emits the disk-cache file for url at most once and then completes; it emits nothing when url is
 * empty, when the cache has no entry, or when the file is absent.
 */
package app.http;

import app.cache.DiskCache;

import android.text.TextUtils;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.File;

public final class CachedFileSource implements ObservableOnSubscribe<File> {
    public final String url;

    public CachedFileSource(String url) {
        this.url = url;
    }

    @Override
    public void subscribe(ObservableEmitter<File> emitter) throws Exception {
        if (TextUtils.isEmpty(url)) {
            emitter.onComplete();
            return;
        }
        if (!DiskCache.Holder.INSTANCE.contains(url)) {
            emitter.onComplete();
            return;
        }
        File file = DiskCache.cacheFileFor(url);
        // The cache lookup and the file on disk are checked separately, so a missing file still
        // ends the stream empty rather than in an error.
        if (file.exists()) {
            emitter.onNext(file);
        }
        emitter.onComplete();
    }
}
