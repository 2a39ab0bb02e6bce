package app.http;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.TypeReference;
import com.dradator.shopcore.http.base.ApiException;
import com.dradator.shopcore.http.base.ServerException;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Receives one API answer: onNext with the body parsed to getTypeReference's type, or
 * onError(code, message) for a server status other than success or a failed request.
 */
public abstract class ResponseCallback<T> implements Observer<T> {
    private static final String TAG = "ResponseCallback";
    public final Context context;

    public ResponseCallback(Context context) {
        this.context = context;
    }

    public abstract TypeReference<T> getTypeReference();

    public void onError(int code, String msg) {
        Log.e(TAG, "request failed: " + code + " " + msg);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException) {
            onError(((ApiException) e).code, e.getMessage());
        } else if (e instanceof ServerException) {
            onError(((ServerException) e).status, e.getMessage());
        } else {
            onError(-1, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onComplete() {
    }
}
