/*
 * Serves as an onErrorResumeNext handler: it swaps any upstream failure for an error stream
 * carrying the exception that ApiException.handleException builds.
 */
package app.http;

import com.dradator.shopcore.http.base.ApiException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

public final class ApiErrorMapper<T> implements Function<Throwable, Observable<T>> {
    @Override
    public Observable<T> apply(Throwable throwable) {
        return Observable.error(ApiException.handleException(throwable));
    }
}
