/*
 * Shows a modal dialog with the branches of one split of the PD list side by side, inside a scroll
 * pane, with a Close button. The compare panel takes the graph's background, and its data is
 * loaded and laid out before the dialog is sized and placed next to the given panel.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph;

import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.client.gui.util.SwingHelper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog "Compare Branches": the branches of one split side by side (see {@link PanelBranchCompare}).
 */
public class DialogBranchCompare extends JDialog {

    private static final long serialVersionUID = 1L;

    public DialogBranchCompare(Frame owner, JPanel panel, PDListGraph graph, PDListMgr pdListMgr, SplitMerge sm) {
        // Modal, so a caller's setVisible(true) blocks until the dialog is closed.
        super(owner, "Compare Branches", true);
        PanelBranchCompare compare = new PanelBranchCompare(pdListMgr, sm);
        compare.setBackground(graph.getBackground());
        compare.reloadData();
        compare.applyLayout();

        JButton btnClose = new JButton("Close");
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnClose);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(compare), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Closing by the window frame disposes the dialog, just as the Close button does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        SwingHelper.setWindowSize(this, 0.7, 0.8);
        // The panel argument is used only for placement here, and the graph only for its
        // background colour.
        setLocationRelativeTo(panel);
    }
}
