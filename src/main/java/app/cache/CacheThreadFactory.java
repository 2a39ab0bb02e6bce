package app.cache;

import java.util.concurrent.ThreadFactory;

public final class CacheThreadFactory implements ThreadFactory {
    /**
     * Creates the thread the disk cache runs its clean-up on.
     *
     * @param r a runnable to be executed by new thread instance
     * @return a new thread running r
     */
    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "DiskCache");
    }
}
