package com.dradator.shopcore.http.base.cache;

/**
 * A response that can tell whether the server reported success.
 */
public interface ResSuccess {
    boolean isSuccess();
}
