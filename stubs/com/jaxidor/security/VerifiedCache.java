package com.jaxidor.security;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

/**
 * Stand-in for the desktop client's cache check (outside code that can't be had): every file that
 * /cache.manifest lists must be under the cache root with the listed SHA-256.
 */
public final class VerifiedCache {
    private VerifiedCache() {}

    public static void check(Path root) throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(VerifiedCache.class.getResourceAsStream("/cache.manifest"), StandardCharsets.UTF_8))) {
            String line; reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] entry = line.split(" ");
                Path file = root.resolve(entry[0]);
                if (!Files.isRegularFile(file) || !HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file))).equals(entry[1]))
                    throw new SecurityException("Cache file missing or changed: " + entry[0]);
            }
        }
    }
}
