/*
 * Tests the HD controls against the client classes. It covers the search-filtered plugin row and
 * its toggle, the path of a GPU request from the client's gpuToggle flag to its varps and gpu
 * flag, the drawn flag behind attached, and whether the renderer's settings change its frame. The
 * mode, the flags and the single renderer are static and shared between tests; only system
 * properties are restored.
 */
package com.velvitro.hd;

import static org.junit.jupiter.api.Assertions.*;

import com.jaxidor.desktop.Client;
import com.jaxidor.desktop.DesktopPanel;

import java.awt.image.BufferedImage;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class V35HdControlsTest {
    /**
     * JUnit makes a new instance for each test, so this snapshot is taken just before each test
     * runs.
     */
    private final Properties saved = (Properties)System.getProperties().clone();

    @AfterEach void restore() { System.setProperties(saved); }

    @Test void theRowFollowsTheSearchAndItsToggleSelectsHd() throws Exception {
        System.setProperty("velvitro.hd.available", "true");
        // invokeAndWait rethrows a failed assertion wrapped in InvocationTargetException, so the
        // test still fails.
        SwingUtilities.invokeAndWait(() -> {
            DesktopPanel panel = new DesktopPanel();
            JTextField search = (JTextField)panel.getComponent(0);
            JPanel list = (JPanel)panel.getComponent(1);
            // The panel is decorated again after each query. The row is expected for every query
            // except "zzz", which empties the list.
            for (String query : new String[] {"", "117hd", "hd graph", "zzz"}) {
                search.setText(query);
                V35HdControls.decorate(panel);
                assertEquals(query.equals("zzz") ? 0 : 1, list.getComponentCount(), query);
            }
            // The search is cleared so the row is back, and its second child, the toggle, is then
            // clicked.
            search.setText("");
            ((JToggleButton)((JPanel)list.getComponent(0)).getComponent(1)).doClick();
            assertEquals("hd", V35RenderMode.requested());
            assertEquals("true", System.getProperty("velvitro.hd.enabled"));
        });
    }

    @Test void aGpuRequestTogglesGpuAndSyncsTheWidgetOnlyWhenHdIsAvailable() {
        System.setProperty("velvitro.hd.available", "true");
        // Starting from "original" makes the request switch GPU on rather than off.
        V35RenderMode.select("original");
        V35HdControls.install(new Client());
        NativeV35Access access = new NativeV35Access(getClass().getClassLoader(), Thread.currentThread());
        AtomicBoolean request = (AtomicBoolean)access.read("client", "gpuToggle", null);
        request.set(true);
        V35HdControls.consumeGpuRequest();
        V35HdControls.syncGpuWidget();
        // Follows widget 64008's first config row to its second value, a varp index, and checks
        // that the client's varp there is 1.
        int varp = ((int[][])access.read("widget", "configs", ((Object[])access.read("widget", "all", null))[64008]))[0][1];
        assertEquals(1, ((int[])access.read("client", "varps", null))[varp]);
        assertTrue(((AtomicBoolean)access.read("client", "gpu", null)).get());
        // Once the available property is cleared, the request flag is still expected to be
        // consumed, and the mode still reads "gpu".
        System.clearProperty("velvitro.hd.available");
        request.set(true);
        V35HdControls.consumeGpuRequest();
        assertEquals("gpu", V35RenderMode.requested());
        assertFalse(request.get());
    }

    @Test void hdIsAttachedOnceItHasDrawnThroughTheHooks() {
        // Selecting "hd" clears drawn, so attached stays false until the next draw.
        V35RenderMode.select("hd");
        assertFalse(V35DrawHooks.attached());
        V35DrawHooks.draw(new BufferedImage(9, 9, BufferedImage.TYPE_INT_RGB).getGraphics(), 9, 9);
        assertTrue(V35DrawHooks.attached());
    }

    @Test void theSettingsThatConfigureOffersChangeTheHdFrame() {
        BufferedImage frame = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        V35DrawHooks.draw(frame.getGraphics(), 200, 200);
        // Pixel (30,10) shows only the background fill, whose colour the lighting setting picks.
        // With textures on, x=30 lies in the column starting at 24, whose squares begin at y=24,
        // so no square covers it.
        int before = frame.getRGB(30, 10);
        JCheckBox lighting = V35HdLoader.renderer().settings()[1];
        lighting.setSelected(!lighting.isSelected());
        V35DrawHooks.draw(frame.getGraphics(), 200, 200);
        // The setting is flipped back before the assertion, so the shared renderer is left as it
        // was whatever the result.
        lighting.setSelected(!lighting.isSelected());
        assertNotEquals(before, frame.getRGB(30, 10));
    }
}
