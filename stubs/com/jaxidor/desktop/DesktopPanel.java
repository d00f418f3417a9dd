package com.jaxidor.desktop;

import com.velvitro.hd.V35HdControls;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Stand-in for the desktop client's side panel: a search field above the plugin list, which is
 * decorated again whenever the search changes.
 */
public class DesktopPanel extends JPanel {
    private final JTextField search = new JTextField();
    private final JPanel list = new JPanel();

    public DesktopPanel() {
        super(new BorderLayout());
        list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
        add(search, BorderLayout.NORTH);
        add(list, BorderLayout.CENTER);
        setPreferredSize(new Dimension(230, 0));
        search.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { refilter(); }
            public void removeUpdate(DocumentEvent e) { refilter(); }
            public void changedUpdate(DocumentEvent e) {}
        });
    }

    // Refiltering lays the list out again once its plugins have decorated it.
    private void refilter() {
        V35HdControls.decorate(this);
        list.revalidate();
        list.repaint();
    }
}
