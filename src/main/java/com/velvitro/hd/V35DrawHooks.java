/*
 * Draws frames through the shared, lazily created HD renderer and keeps the drawn flag, which
 * select clears, as proof that a frame got through.
 */
package com.velvitro.hd;

import java.awt.Graphics;

/**
 * Called by the client's frame loop while its hd toggle is on.
 */
public final class V35DrawHooks {
    static volatile boolean drawn;
    private V35DrawHooks() {}

    /**
     * True once the HD renderer has drawn a frame through this hook since "hd" was selected.
     */
    public static boolean attached() { return drawn; }

    public static void draw(Graphics g, int width, int height) {
        V35HdLoader.renderer().draw(g, width, height);
        // Set only after the renderer returns, so a draw that throws leaves the flag false.
        drawn = true;
    }
}
