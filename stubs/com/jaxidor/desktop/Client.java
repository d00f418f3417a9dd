package com.jaxidor.desktop;

import com.velvitro.hd.V35DrawHooks;
import com.velvitro.launcher.ClientStartupReady;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the game client (not rebuilt): its canvas draws the original frame, the GPU frame
 * while gpu is on, or through the HD hooks while hd is on, and the in-game GPU button top left.
 */
public class Client extends Shell {
    static final AtomicBoolean gpuToggle = new AtomicBoolean(), gpu = new AtomicBoolean(), hd = new AtomicBoolean();
    static final int[] varps = new int[2000];

    public Client() {
        canvas = new Canvas() {
            public void update(Graphics g) { paint(g); }
            public void paint(Graphics screen) {
                // Drawn off screen first, so a frame shows whole.
                BufferedImage frame = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_RGB);
                Graphics g = frame.getGraphics();
                if (hd.get()) V35DrawHooks.draw(g, getWidth(), getHeight());
                else {
                    g.setColor(gpu.get() ? new Color(30, 60, 120) : new Color(70, 60, 40));
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.setColor(Color.WHITE);
                    g.drawString(gpu.get() ? "GPU frame" : "Original frame", 20, getHeight() - 40);
                }
                // The button shows the varp that widget group 64008 names.
                boolean on = varps[((Widget)Widget.all[64008]).configs[0][1]] == 1;
                g.setColor(on ? new Color(60, 170, 60) : Color.GRAY);
                g.fillRect(12, 12, 96, 26);
                g.setColor(Color.WHITE);
                g.drawString(on ? "GPU: on" : "GPU: off", 22, 29);
                screen.drawImage(frame, 0, 0, null);
                ClientStartupReady.painted();
            }
        };
        canvas.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { if (e.getX() >= 12 && e.getX() < 108 && e.getY() >= 12 && e.getY() < 38) gpuToggle.set(true); }
        });
    }
}
