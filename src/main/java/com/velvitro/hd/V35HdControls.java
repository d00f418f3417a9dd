/*
 * Adds an HD on/off row to the host client's plugin list and links a GPU switch in the native
 * client to V35RenderMode. install reads the native client through NativeV35Access, clears its
 * shared GPU flag, and then, on the Swing event thread, finds the desktop panel and calls
 * decorate. consumeGpuRequest and syncGpuWidget work on that native state, so they do nothing
 * until install has set gpuRequest or nativeAccess. decorate rebuilds the row from the search
 * text, and the first time it sees a plugin panel it starts a timer that keeps the rows in line
 * with system properties.
 */
package com.velvitro.hd;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicToggleButtonUI;

public final class V35HdControls {
    private static boolean installed;
    private static Object nativeClient;
    private static NativeV35Access nativeAccess;
    /**
     * Flag shared with the native client: a true value is a pending GPU switch, which
     * consumeGpuRequest takes and clears.
     */
    private static AtomicBoolean gpuRequest;

    /**
     * Boolean.getBoolean is true only when the property is the string true, and every call reads
     * the properties again, so later setProperty calls take effect.
     */
    public static boolean available() { return Boolean.getBoolean("velvitro.hd.available") || Boolean.getBoolean("velvitro.hd.enabled") || Boolean.getBoolean("velvitro.gpu.enabled"); }
    public static void install(Object client) {
        // Runs at most once, and only when an HD flag or velvitro.renderer.originalDefault is set.
        if (installed || !(available() || Boolean.getBoolean("velvitro.renderer.originalDefault"))) return;
        installed = true;
        nativeClient = client;
        try {
            // Any exception from here on is only logged by the catch below, and installed stays
            // true, so install is not tried again.
            nativeAccess = new NativeV35Access(V35DrawHooks.class.getClassLoader(), Thread.currentThread());
            gpuRequest = (AtomicBoolean)nativeAccess.read("client","gpuToggle",null);
            gpuRequest.set(false);
            Canvas canvas = (Canvas)nativeAccess.read("shell","canvas",client);
            // The window lookup runs later on the event thread because decorate returns at once on
            // any other thread; nothing is added if the window is not a JFrame or no desktop panel
            // is found.
            SwingUtilities.invokeLater(() -> { Window w = SwingUtilities.getWindowAncestor(canvas); if (w instanceof JFrame) { Container root = find(((JFrame)w).getContentPane()); if (root != null) decorate(root); }});
        } catch (Exception e) { System.err.println("117HD controls unavailable: "+e.getClass().getSimpleName()); }
    }

    /**
     * getAndSet clears the flag before the toggle, so one request causes at most one toggleGpu
     * call; a request made while available() is false is still consumed and dropped.
     */
    public static void consumeGpuRequest() { if (gpuRequest != null && gpuRequest.getAndSet(false) && available()) V35RenderMode.toggleGpu(); }

    /**
     * Copies the requested mode into a client variable: after NativeV35Toggles.sync it takes the
     * variable id from the first config entry of widget group 64008 and writes 1 for gpu,
     * otherwise 0.
     */
    public static void syncGpuWidget() {
        if (nativeAccess == null) return;
        NativeV35Toggles.sync(nativeAccess);
        Object[] groups = (Object[])nativeAccess.read("widget","all",null);
        // Each guard returns quietly, so a missing group, empty configs or a first entry whose
        // first value is not 5 leaves the state untouched.
        if (groups == null || groups.length <= 64008 || groups[64008] == null) return;
        int[][] configs = (int[][])nativeAccess.read("widget","configs",groups[64008]);
        if (configs == null || configs.length == 0 || configs[0].length < 2 || configs[0][0] != 5) return;
        int[] state = (int[])nativeAccess.read("client","varps",null);
        int id = configs[0][1];
        // Ids outside the array are skipped, not thrown on; e.g. with configs[0] = {5, 12} and a
        // 20-entry array, state[12] becomes 1 when requested() is gpu.
        if (id >= 0 && id < state.length) state[id] = V35RenderMode.requested().equals("gpu") ? 1 : 0;
    }

    /**
     * Depth-first search for the first container whose runtime class name matches exactly, so
     * subclasses do not match; returns null if none does.
     */
    private static Container find(Container root) {
        if (root.getClass().getName().equals("com.jaxidor.desktop.DesktopPanel")) return root;
        for (Component child : root.getComponents()) if (child instanceof Container) { Container result = find((Container)child); if (result != null) return result; }
        return null;
    }
    private static Object field(Object owner, String name) throws Exception { Field f = owner.getClass().getDeclaredField(name); f.setAccessible(true); return f.get(owner); }

    private static final Set<JPanel> panels = Collections.newSetFromMap(new WeakHashMap<>());
    public static void decorate(Object desktopRoot) {
        if (!available() || !SwingUtilities.isEventDispatchThread()) return;
        try {
            JPanel plugins = (JPanel)field(desktopRoot,"list");
            JTextField search = (JTextField)field(desktopRoot,"search");
            for (Component c : plugins.getComponents()) if (c instanceof JComponent && Boolean.TRUE.equals(((JComponent)c).getClientProperty("velvitro.hd"))) plugins.remove(c);
            String query = search.getText().trim().toLowerCase(Locale.ROOT), words = "117 hd graphics shadows lighting textures";
            // An empty query always matches, and spaces are ignored as a second chance: 117hd
            // fails the first test but is found in 117hdgraphicsshadowslightingtextures.
            if (!(words.contains(query) || words.replace(" ","").contains(query.replace(" ","")))) return;
            JPanel row = new JPanel(new BorderLayout(4,0));
            row.putClientProperty("velvitro.hd", true);
            row.setBackground(new Color(29,33,38));
            row.setBorder(BorderFactory.createEmptyBorder(7,6,7,5));
            row.setPreferredSize(new Dimension(210,44));
            row.setMaximumSize(new Dimension(Integer.MAX_VALUE,44));
            JButton configure = new JButton("117 HD");
            configure.setHorizontalAlignment(SwingConstants.LEFT);
            configure.setForeground(new Color(220,220,220));
            configure.setContentAreaFilled(false);
            configure.setBorderPainted(false);
            configure.setFocusPainted(false);
            configure.setToolTipText("HD graphics settings");
            configure.addActionListener(event -> V35HdLoader.configure());
            row.add(configure, BorderLayout.CENTER);
            // Draws a switch: a 24 by 10 rounded track with a 12-pixel knob at x+1 when off or
            // x+13 when on, coloured from the button's selected state at paint time.
            JToggleButton toggle = new JToggleButton(new Icon() {
                public int getIconWidth() { return 24; }
                public int getIconHeight() { return 14; }
                public void paintIcon(Component component, Graphics graphics, int x, int y) {
                    boolean on = ((AbstractButton)component).isSelected();
                    graphics.setColor(on ? new Color(220,155,0) : new Color(65,67,71));
                    graphics.fillRoundRect(x,y+2,24,10,10,10);
                    graphics.setColor(on ? new Color(255,210,85) : new Color(145,148,152));
                    graphics.fillOval(x + (on ? 13 : 1), y+1, 12, 12);
                }
            });
            toggle.setUI(new BasicToggleButtonUI());
            toggle.setBackground(row.getBackground());
            toggle.setBorderPainted(false);
            toggle.setPreferredSize(new Dimension(34,25));
            toggle.getAccessibleContext().setAccessibleName("Enable 117 HD");
            toggle.setToolTipText("Enable 117 HD · original graphics are the default");
            toggle.setSelected(Boolean.getBoolean("velvitro.hd.enabled"));
            // A click selects hd or original and shows the starting label at once; the timer below
            // later sets both text and selection again from system properties.
            toggle.addActionListener(event -> {
                V35RenderMode.select(toggle.isSelected() ? "hd" : "original");
                configure.setText(toggle.isSelected() ? "117 HD · starting…" : "117 HD");
            });
            row.add(toggle, BorderLayout.EAST);
            plugins.add(row, 0);
            plugins.revalidate();
            plugins.repaint();
            // add is false for a panel already seen, so each panel gets only one timer; the timer
            // is never stopped and skips work while the panel is not displayable.
            if (panels.add(plugins)) {
                new Timer(500, event -> {
                    if (!plugins.isDisplayable()) return;
                    // Every 500 ms, rows are resynced from velvitro.hd.enabled and
                    // V35DrawHooks.attached().
                    for (Component c : plugins.getComponents()) if (c instanceof JPanel && Boolean.TRUE.equals(((JComponent)c).getClientProperty("velvitro.hd"))) for (Component part : ((JPanel)c).getComponents()) {
                        // With velvitro.hd.enabled true and attached() false the label shows
                        // starting; once attached() turns true it goes back to the plain label.
                        if (part instanceof JToggleButton) ((JToggleButton)part).setSelected(Boolean.getBoolean("velvitro.hd.enabled"));
                        else if (part instanceof JButton) ((JButton)part).setText(Boolean.getBoolean("velvitro.hd.enabled") && !V35DrawHooks.attached() ? "117 HD · starting…" : "117 HD");
                    }
                }).start();
            }
        } catch (Exception e) { System.err.println("117HD plugin row unavailable: "+e.getClass().getSimpleName()); }
    }
}
