/*
 * Hands each response body to FileDownloader, which writes it to path and reports results to the
 * listener; a stream error is reported to the same listener with a fixed message.
 */
package app.http;

import com.dradator.shopcore.utils.DownloadListener;
import com.dradator.shopcore.utils.FileDownloader;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import okhttp3.ResponseBody;

public final class DownloadObserver implements Observer<ResponseBody> {
    public final String path;
    public final DownloadListener listener;

    public DownloadObserver(String path, DownloadListener callback) {
        this.path = path;
        this.listener = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(ResponseBody responseBody) {
        // The file is written on whichever thread delivers onNext, so the subscribing code chooses
        // that thread.
        FileDownloader.downloadFile(path, responseBody, listener);
    }

    @Override
    public void onError(Throwable e) {
        listener.onFail("网络错误～");
    }

    @Override
    public void onComplete() {}
}
