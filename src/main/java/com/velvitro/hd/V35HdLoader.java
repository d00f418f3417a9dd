/*
 * Creates the HD renderer on first use and shares that one instance; configure shows its settings
 * checkboxes in a modal message dialog.
 */
package com.velvitro.hd;

import hdrenderer.HdRenderer;

import javax.swing.JOptionPane;

/**
 * Loads the HD renderer once, and opens its settings.
 */
public final class V35HdLoader {
    private static HdRenderer renderer;
    private V35HdLoader() {}

    /**
     * Synchronized so two first calls, from a frame and from configure, still create only one
     * renderer.
     */
    static synchronized HdRenderer renderer() {
        if (renderer == null) renderer = new HdRenderer();
        return renderer;
    }

    public static void configure() { JOptionPane.showMessageDialog(null, renderer().settings(), "117 HD settings", JOptionPane.PLAIN_MESSAGE); }
}
