/*
 * Static factory that returns a new ResponseHelper on every call.
 */
package app.http;

public final class HelperFactory {
    public static ResponseHelper create() {
        return new ResponseHelper();
    }
}
