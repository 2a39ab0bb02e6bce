/*
 * Emits the stored BaseResponse once and then completes; every subscriber receives the same
 * object.
 */
package app.http;

import com.dradator.shopcore.model.BaseResponse;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

public final class ResponseSource implements ObservableOnSubscribe<Object> {
    public final Object response;

    public ResponseSource(BaseResponse response) {
        this.response = response;
    }

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
        // In RxJava 3 a null response makes onNext signal a NullPointerException error instead.
        emitter.onNext(response);
        emitter.onComplete();
    }
}
