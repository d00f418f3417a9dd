/*
 * Installs one process-wide handler for uncaught errors, replacing any handler set before; each
 * entry imitates the JVM's default "Exception in thread" output.
 */
package com.velvitro.launcher;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public final class ClientDiagnostics {
    private ClientDiagnostics() {}

    /**
     * Uncaught errors go to standard error as before and to a log in user.home, the profile directory.
     */
    public static void install() {
        // The path is fixed when install runs, so changing user.home later does not move the log.
        Path log = Paths.get(System.getProperty("user.home"), "velvitro-errors.log");
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            String entry = "Exception in thread \"" + thread.getName() + "\" " + trace;
            System.err.print(entry);
            // A failed log write is only printed, so the handler never throws because of it, and
            // the entry has already reached standard error.
            try { Files.writeString(log, entry, StandardOpenOption.CREATE, StandardOpenOption.APPEND); } catch (IOException e) { e.printStackTrace(); }
        });
    }
}
