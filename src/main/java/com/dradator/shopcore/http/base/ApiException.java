package com.dradator.shopcore.http.base;

/**
 * A failed request as callers see it: a code (the server's status, or -1 when no answer could be
 * read) and a message.
 */
public class ApiException extends Exception {
    public final int code;

    public ApiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public static Throwable handleException(Throwable e) {
        if (e instanceof ApiException) {
            return e;
        }
        if (e instanceof ServerException) {
            return new ApiException(((ServerException) e).status, e.getMessage(), e);
        }
        return new ApiException(-1, String.valueOf(e.getMessage()), e);
    }
}
