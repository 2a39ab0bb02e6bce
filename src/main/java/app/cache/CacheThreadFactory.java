package app.cache;

import java.util.concurrent.ThreadFactory;

public final class CacheThreadFactory implements ThreadFactory {
    /**
     * Creates no thread.
     *
     * @param r a runnable to be executed by new thread instance
     * @return always {@code null}
     */
    @Override
    public Thread newThread(Runnable r) {
        return null;
    }
}
