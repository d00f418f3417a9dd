/*
 * Guards and seeds the cache directories. reserve takes an exclusive lock on a lock file in a
 * cache and keeps the channel open for the rest of the process, so each cache serves one running
 * client. prepare copies the tree named by velvitro.cache.import into the cache named by
 * velvitro.cache.dir, and only into a cache that is otherwise empty.
 */
package com.velvitro.launcher;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class CacheBootstrap {
    private static final String LOCK = "client.lock";
    // Reserved channels stay open, so the operating system frees their locks when the process ends.
    private static final List<FileChannel> reserved = new ArrayList<>();
    private CacheBootstrap() {}

    /**
     * Returns true only when this call took the lock, and false when this process or another
     * already holds it. Synchronized because reserved is a plain ArrayList.
     */
    public static synchronized boolean reserve(Path cache) throws IOException {
        Files.createDirectories(cache);
        FileChannel channel = FileChannel.open(cache.resolve(LOCK), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        // On an overlap (held by this process) the channel stays open: closing it would free that lock too.
        try { if (channel.tryLock() != null) return reserved.add(channel); } catch (OverlappingFileLockException e) { return false; }
        // Held by another running client.
        channel.close();
        return false;
    }

    public static String directory() { return System.getProperty("velvitro.cache.dir"); }

    public static void prepare() throws IOException {
        // Both properties must be set, because Paths.get throws on a null string.
        Path cache = Paths.get(directory()), from = Paths.get(System.getProperty("velvitro.cache.import"));
        Files.createDirectories(cache);
        // Imports only while the cache holds nothing but its lock file.
        try (Stream<Path> files = Files.list(cache)) { if (files.anyMatch(f -> !f.getFileName().toString().equals(LOCK))) return; }
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> tree = Files.walk(from)) {
            for (Path source : (Iterable<Path>)tree::iterator) {
                // Relativizing and then resolving reproduces the import's layout. For example,
                // with from at /old and source at /old/maps/m1.dat, the target is
                // cache/maps/m1.dat. The walk's first entry is from itself, which resolves to the
                // cache folder.
                Path target = cache.resolve(from.relativize(source).toString());
                if (Files.isDirectory(source)) Files.createDirectories(target);
                else if (!source.getFileName().toString().equals(LOCK)) Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
