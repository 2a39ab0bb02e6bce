package com.dradator.shopcore.utils;

/**
 * Result of an asynchronous load: callback(data) with the result, or cancel() when there is none.
 */
public interface CommonCallBack<T> {
    void callback(T data);

    void cancel();
}
