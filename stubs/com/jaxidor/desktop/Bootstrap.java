package com.jaxidor.desktop;

import com.velvitro.hd.V35HdControls;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Stand-in for the desktop game client (outside code, not rebuilt): a window with the side panel
 * beside the game's canvas, and a frame loop.
 */
public final class Bootstrap {
    private Bootstrap() {}

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            Client client = new Client();
            JFrame frame = new JFrame("VelviTro");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(client.canvas, BorderLayout.CENTER);
            frame.add(new DesktopPanel(), BorderLayout.EAST);
            frame.setSize(1000, 600);
            frame.setVisible(true);
            V35HdControls.install(client);
            // Each frame passes GPU requests and state on, then draws.
            new Timer(50, event -> { V35HdControls.consumeGpuRequest(); V35HdControls.syncGpuWidget(); client.canvas.repaint(); }).start();
        });
    }
}
