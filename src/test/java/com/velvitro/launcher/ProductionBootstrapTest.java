/*
 * Tests the launcher's startup pieces: ProductionBootstrap.main with its flags, profile selection,
 * cache import, the error log and the ready marker. run sends standard output to a buffer, points
 * user.home at the temporary home, and returns the cache directory that main leaves in
 * velvitro.cache.dir. restore puts back the properties, standard output and the default uncaught
 * handler after each test.
 */
package com.velvitro.launcher;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProductionBootstrapTest {
    /**
     * JUnit gives each test a new temporary directory; the profile test reassigns this field to
     * move later runs.
     */
    @TempDir Path home;
    private final Properties saved = (Properties)System.getProperties().clone();
    private final PrintStream out = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * Clearing the default handler stops the one that ClientDiagnostics installs from outliving
     * its test.
     */
    @AfterEach void restore() { System.setProperties(saved); System.setOut(out); Thread.setDefaultUncaughtExceptionHandler(null); }

    private Path run(String... args) throws Throwable {
        System.setOut(new PrintStream(printed, true));
        System.setProperty("user.home", home.toString());
        ProductionBootstrap.main(args);
        return Path.of(System.getProperty("velvitro.cache.dir"));
    }

    @Test void cachePathPrintsTheProfileCacheAndPreparesNothing() throws Throwable {
        Path cache = run("--cache-path");
        // The cache-path flag only prints the profile's cache path under home, and the resources
        // folder that a repair fills is never created.
        assertEquals(home.resolve("VelviTro-live-v35/soulplaycache").toString(), printed.toString().trim());
        assertFalse(Files.exists(cache.resolve("resources")));
    }

    @Test void repairCopiesTheAssetsAndOverwritesAChangedOne() throws Throwable {
        // The first repair fills the cache, and the blank interface asset is expected to be empty.
        Path asset = run("--repair").resolve("resources/interfaces/blank.dat");
        assertEquals(0, Files.size(asset));
        // Profile 1 stays reserved, so the next run takes client-2, which imports the changed asset first.
        Files.writeString(asset, "changed");
        // The repair overwrites the imported "changed" copy, leaving zero bytes again.
        assertEquals(0, Files.size(run("--repair").resolve("resources/interfaces/blank.dat")));
        // Cache verification is expected to pass without throwing on the repaired cache.
        run("--verify-cache");
    }

    @Test void profilesAreTakenInTurnAndLinksRefused() throws Throwable {
        Path base = home.resolve("VelviTro-live-v35");
        // Profiles stay held within the process, so each select takes the next one: the base
        // first, then client-2.
        assertEquals(base, ClientProfiles.select(base));
        assertEquals(base.resolve("instances/client-2"), ClientProfiles.select(base));
        assertEquals("2", System.getProperty("velvitro.instance"));
        // Profiles 3 to 10 are taken here, so all ten are held and the next run is refused.
        for (int id = 3; id <= 10; id++) ClientProfiles.select(base);
        assertTrue(assertThrows(IOException.class, () -> run()).getMessage().startsWith("Ten VelviTro clients are already open"));
        Path link = Files.createSymbolicLink(home.resolve("link"), base);
        assertThrows(IOException.class, () -> ClientProfiles.select(link.resolve("other")));
        // A manifest path through a link in the cache is refused too.
        Files.createSymbolicLink(Files.createDirectories(home.resolve("other/VelviTro-live-v35/soulplaycache")).resolve("resources"), base);
        // Reassigning home makes run point user.home at home/other, whose cache has resources as a
        // link to the base.
        home = home.resolve("other");
        assertEquals("Cache link", assertThrows(SecurityException.class, () -> run("--repair")).getMessage());
    }

    @Test void prepareImportsAnOlderCacheOnce() throws Exception {
        // The cache starts out absent, so prepare creates it empty and imports old into it.
        Path old = Files.createDirectories(home.resolve("old/maps")), cache = home.resolve("cache");
        Files.writeString(old.resolve("m1.dat"), "map");
        System.setProperty("velvitro.cache.dir", cache.toString());
        System.setProperty("velvitro.cache.import", home.resolve("old").toString());
        CacheBootstrap.prepare();
        assertEquals("map", Files.readString(cache.resolve("maps/m1.dat")));
        // The second prepare finds m1.dat already in the cache, so the newly added m2.dat is not
        // imported.
        Files.writeString(old.resolve("m2.dat"), "map");
        CacheBootstrap.prepare();
        assertFalse(Files.exists(cache.resolve("maps/m2.dat")));
    }

    @Test void uncaughtErrorsAreLoggedInTheProfile() throws Exception {
        System.setProperty("user.home", home.toString());
        ClientDiagnostics.install();
        // The thread named "render" throws. The handler runs on that thread before it ends, so
        // after join the log is already written.
        Thread thread = new Thread(() -> { throw new IllegalStateException("boom"); }, "render");
        thread.start();
        thread.join();
        String log = Files.readString(home.resolve("velvitro-errors.log"));
        assertTrue(log.contains("\"render\"") && log.contains("IllegalStateException: boom"), log);
    }

    @Test void theReadyMarkerIsPrintedOnce() {
        System.setOut(new PrintStream(printed, true));
        // Three paint calls must print exactly one marker line; trim drops its line ending.
        for (int i = 0; i < 3; i++) ClientStartupReady.painted();
        assertEquals("VELVITRO_CLIENT_READY", printed.toString().trim());
    }
}
