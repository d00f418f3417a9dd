package hdrenderer;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JCheckBox;

/**
 * Stand-in for the HD renderer (a renderer is not rebuilt): draws a plainly different frame that
 * shows its three settings, and offers them as checkboxes.
 */
public final class HdRenderer {
    private final JCheckBox shadows = new JCheckBox("Shadows", true), lighting = new JCheckBox("Lighting", true), textures = new JCheckBox("Textures", true);

    public JCheckBox[] settings() { return new JCheckBox[] {shadows, lighting, textures}; }

    public void draw(Graphics g, int width, int height) {
        g.setColor(lighting.isSelected() ? new Color(120, 170, 90) : new Color(40, 60, 35));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0, 0, 0, 50));
        if (textures.isSelected()) for (int x = 0; x < width; x += 24) for (int y = (x / 24 % 2) * 24; y < height; y += 48) g.fillRect(x, y, 24, 24);
        g.setColor(new Color(0, 0, 0, 140));
        if (shadows.isSelected()) g.fillOval(width / 2 - 30, height / 2 + 30, 140, 30);
        g.setColor(new Color(200, 80, 40));
        g.fillRect(width / 2 - 40, height / 2 - 60, 80, 100);
        g.setColor(Color.WHITE);
        g.drawString("117 HD", 20, height - 60);
        int x = 20;
        for (JCheckBox setting : settings()) { g.drawString(setting.getText() + (setting.isSelected() ? " on" : " off"), x, height - 40); x += 110; }
    }
}
