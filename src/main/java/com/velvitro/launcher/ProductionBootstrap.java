/*
 * Startup path: chooses a client profile, points user.home and the cache properties at it, copies
 * the embedded resources listed in cache.manifest into the cache, checks the cache and then passes
 * control to the desktop Bootstrap; --cache-path, --repair and --verify-cache stop earlier.
 */
package com.velvitro.launcher;

import com.jaxidor.desktop.Bootstrap;
import com.jaxidor.security.VerifiedCache;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.JOptionPane;

public final class ProductionBootstrap {
    public static void main(String[] args) throws Throwable {
        String user = System.getProperty("user.home");
        Path base = Paths.get(user, "VelviTro-live-v35"), home;
        try { home = ClientProfiles.select(base); }
        catch (IOException e) {
            if (!GraphicsEnvironment.isHeadless()) JOptionPane.showMessageDialog(null, e.getMessage(), "VelviTro", JOptionPane.INFORMATION_MESSAGE);
            throw e;
        }
        if (Files.isSymbolicLink(home)) throw new SecurityException("Profile link");
        // Set before ClientDiagnostics.install and all later steps so they see the profile
        // directory; user keeps the old value.
        System.setProperty("user.home", home.toString());
        ClientDiagnostics.install();
        System.setProperty("velvitro.cache.dir", home.resolve("soulplaycache").toString());
        if (System.getProperty("velvitro.cache.import") == null)
            System.setProperty("velvitro.cache.import", (home.equals(base) ? Paths.get(user,"soulplaycache") : base.resolve("soulplaycache")).toString());
        if (args.length > 0 && args[0].equals("--cache-path")) { System.out.println(CacheBootstrap.directory()); return; }
        CacheBootstrap.prepare();
        Path root = Paths.get(CacheBootstrap.directory()).toRealPath();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                ProductionBootstrap.class.getResourceAsStream("/cache.manifest"), "UTF-8"))) {
            // The first manifest line is skipped; from each later line only the text before the
            // first space is used, and only paths under resources/ are copied.
            String line; reader.readLine();
            while ((line = reader.readLine()) != null) {
                String path = line.split(" ")[0];
                if (!path.startsWith("resources/")) continue;
                Path target = root.resolve(path);
                // A path such as resources/../../x normalizes to a place outside root and aborts
                // the copy.
                if (!target.normalize().startsWith(root)) throw new SecurityException("Cache path");
                Path directory = root;
                // Directories are made one level at a time, so a link at any level is found before
                // anything is written through it.
                for (Path part : root.relativize(target.getParent())) {
                    directory = directory.resolve(part);
                    if (Files.isSymbolicLink(directory)) throw new SecurityException("Cache link");
                    Files.createDirectories(directory);
                }
                if (Files.isSymbolicLink(target)) throw new SecurityException("Cache link");
                try (InputStream in = ProductionBootstrap.class.getResourceAsStream("/production-cache/" + path)) {
                    if (in == null) throw new IOException("Missing embedded asset");
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        VerifiedCache.check(root);
        if (args.length > 0 && (args[0].equals("--repair") || args[0].equals("--verify-cache"))) return;
        Bootstrap.main(args);
    }
}
