/*
 * Prints the ready marker to standard output once, however many times or threads call painted.
 */
package com.velvitro.launcher;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ClientStartupReady {
    private static final AtomicBoolean sent = new AtomicBoolean();
    public static void painted() { if (sent.compareAndSet(false, true)) { System.out.println("VELVITRO_CLIENT_READY"); System.out.flush(); } }
}
