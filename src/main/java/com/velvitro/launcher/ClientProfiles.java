/*
 * Picks the first free client home, out of at most ten, by reserving its cache directory, and
 * records the chosen number in the velvitro.instance property.
 */
package com.velvitro.launcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ClientProfiles {
    private ClientProfiles() {}

    public static Path select(Path base) throws IOException {
        // A symbolic link anywhere on the absolute path fails before any reservation.
        for (Path ancestor = base.toAbsolutePath(); ancestor != null; ancestor = ancestor.getParent())
            if (Files.isSymbolicLink(ancestor)) throw new IOException("Profile directory link");
        for (int id = 1; id <= 10; id++) {
            // Client 1 uses base itself; id 3 gives base/instances/client-3.
            Path home = id == 1 ? base : base.resolve("instances").resolve("client-" + id);
            if (CacheBootstrap.reserve(home.resolve("soulplaycache"))) {
                System.setProperty("velvitro.instance", Integer.toString(id));
                return home;
            }
        }
        throw new IOException("Ten VelviTro clients are already open. Close one before opening another.");
    }
}
