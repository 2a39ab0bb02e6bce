/*
 * Ends an image stream by handing each decoded Bitmap to a CommonCallBack and calling its cancel
 * on any error; subscription and completion are ignored.
 */
package app.http;

import android.graphics.Bitmap;

import com.dradator.shopcore.utils.CommonCallBack;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public final class BitmapObserver implements Observer<Bitmap> {
    public final CommonCallBack callback;

    public BitmapObserver(CommonCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Bitmap bitmap) {
        callback.callback(bitmap);
    }

    @Override
    public void onError(Throwable e) {
        // No error detail is passed on; the callback only learns that no bitmap will arrive.
        callback.cancel();
    }

    @Override
    public void onComplete() {}
}
