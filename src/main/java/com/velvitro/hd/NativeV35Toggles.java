/*
 * Sets the client's static gpu and hd AtomicBoolean flags from the requested mode, so at most one
 * is on and "original" turns both off.
 */
package com.velvitro.hd;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Writes the requested renderer into the client's own renderer toggles.
 */
final class NativeV35Toggles {
    private NativeV35Toggles() {}

    static void sync(NativeV35Access access) {
        ((AtomicBoolean)access.read("client","gpu",null)).set(V35RenderMode.requested().equals("gpu"));
        ((AtomicBoolean)access.read("client","hd",null)).set(V35RenderMode.requested().equals("hd"));
    }
}
