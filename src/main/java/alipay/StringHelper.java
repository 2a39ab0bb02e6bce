package alipay;

/**
 * Starts a StringBuilder with the given text.
 */
public final class StringHelper {
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
