package com.dradator.shopcore.http.base;

/**
 * The server answered with a status other than success; rawJson is its whole answer.
 */
public class ServerException extends RuntimeException {
    public final int status;
    public final String rawJson;

    public ServerException(int status, String msg, String rawJson) {
        super(msg);
        this.status = status;
        this.rawJson = rawJson;
    }
}
