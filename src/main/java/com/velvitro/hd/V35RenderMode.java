/*
 * Holds the requested renderer mode that the hooks and toggles read. The starting value comes from
 * boolean system properties, and velvitro.hd.enabled wins over velvitro.gpu.enabled when both are
 * true. select keeps the mode, the drawn flag and the velvitro.hd.enabled property in step.
 */
package com.velvitro.hd;

/**
 * The renderer asked for: "original", "hd" or "gpu"; original graphics are the default.
 */
public final class V35RenderMode {
    private static volatile String requested = Boolean.getBoolean("velvitro.hd.enabled") ? "hd" : Boolean.getBoolean("velvitro.gpu.enabled") ? "gpu" : "original";
    private V35RenderMode() {}

    public static String requested() { return requested; }

    public static void select(String mode) {
        // HD counts as attached again only once it has drawn through the hooks.
        if (mode.equals("hd")) V35DrawHooks.drawn = false;
        requested = mode;
        // The row's toggle and its timer read this property.
        System.setProperty("velvitro.hd.enabled", Boolean.toString(mode.equals("hd")));
    }

    /**
     * Any mode but "gpu", including "hd", switches to "gpu"; from "gpu" it returns to "original".
     */
    public static void toggleGpu() { select(requested.equals("gpu") ? "original" : "gpu"); }
}
