/*
 * Exercises the shared DiskCache instance from its Holder. A stored entry must be readable from
 * the file cacheFileFor names. Repeated lookups must not keep file descriptors open. An entry
 * larger than the size limit must be evicted on another thread.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storesEntriesAndTrimsWhenOverItsSize() throws Exception {
        DiskCache cache = DiskCache.Holder.INSTANCE;
        cache.init(folder.newFolder("responses"));
        byte[] small = {1, 2, 3};
        cache.put("https://x/a.png", small);
        assertTrue(cache.contains("https://x/a.png"));
        assertArrayEquals(small, Files.readAllBytes(DiskCache.cacheFileFor("https://x/a.png").toPath()));
        // each lookup closes the entry's files again
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            cache.contains("https://x/a.png");
        }
        // Fifty lookups may raise the process's open descriptor count by fewer than 25, which they
        // would exceed if every lookup left a file open.
        assertTrue(new File("/proc/self/fd").list().length < open + 25);

        // Over the 10 MiB limit the clean-up runs on the cache's own thread and evicts
        cache.put("https://x/big.bin", new byte[11 * 1024 * 1024]);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s until the size is back to 10 MiB (10485760 bytes) or less, because
        // the 11 MiB entry is removed asynchronously.
        while (cache.cache.size() > 10L * 1024 * 1024 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(cache.contains("https://x/big.bin"));
    }
}
