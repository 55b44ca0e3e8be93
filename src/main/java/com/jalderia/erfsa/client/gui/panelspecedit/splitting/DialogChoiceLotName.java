/*
 * Modal dialog that asks the user for an optional branch description, a split method and a branch
 * name from the supplied list. Each of the four method buttons stores its code in splitChoice and
 * closes the dialog. Because the dialog is modal, the caller's setVisible(true) returns only after
 * it closes, and the getters are read after that. Closing the window instead leaves splitChoice at
 * 0.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.client.gui.util.UIFactory;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class DialogChoiceLotName extends JDialog {
	private static final long serialVersionUID = -5476911154190656558L;

	/**
	 * 0 means no method button was pressed. The buttons set 1 for Odd, 2 for Even, 3 for Manual
	 * and 4 for All.
	 */
	private int splitChoice = 0;
	
	private Vector<String> lotnames;
	
	private JList lotList = new JList();
	
	private JTextField tfBranchDescription = UIFactory.createGeneralPurposeTextField(30);
	

	public DialogChoiceLotName(final Frame frame, final String title, final Vector<String> lotnames)
	{
		// The true argument makes the dialog modal, so showing it blocks the caller until
		// dispose() runs.
		super(frame, title, true);
		// This is needed so that processWindowEvent receives window events even though no
		// WindowListener is registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		this.lotnames = lotnames;
		initComponents();
		pack();
	}

	public String getLotChoice() {
		return (String) lotList.getSelectedValue();
	}
	
	public int getSplitChoice() {
		return splitChoice;
	}
	
	public String getLotDescription() {
		return tfBranchDescription.getText();
	}
	
	private void initComponents() {
		JPanel panel1 = new JPanel();
		// The layout uses two equally growing columns. The 10-pixel row gaps separate the
		// description group, the method buttons and the branch-name list.
		panel1.setLayout(new MigLayout("fillx","[grow,fill][grow,fill]","[][]10[][][]10[][]"));
		
		panel1.add(new JLabel("Branch Description (optional):"), "span 2, wrap");
		panel1.add(tfBranchDescription, "span 2, wrap");
		
		panel1.add(new JLabel("Split Method:"), "span 2, wrap");
	
		panel1.add(new JButton(new SplitAction(1,"Odd")));
		panel1.add(new JButton(new SplitAction(2,"Even")), "wrap");
		
		panel1.add(new JButton(new SplitAction(3,"Manual")));
		panel1.add(new JButton(new SplitAction(4,"All")), "wrap");
				
		lotList.setListData(lotnames);
		// Preselects the first name, so getLotChoice returns it unless the user picks another
		// entry.
		lotList.setSelectedIndex(0);
				
		panel1.add(new JLabel("Branch Name:"), "span 2, wrap");
		panel1.add(new JScrollPane(lotList),"span 2");
				
		SwingHelper.setWindowSize(this, 0.7, 0.7);
		getContentPane().add(panel1);
	}

	@Override
	protected void processWindowEvent(final WindowEvent e) {
		// Closing from the window frame disposes the dialog without touching splitChoice, so
		// getSplitChoice still returns 0.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			dispose();
		}
		super.processWindowEvent(e);
	}


	private class SplitAction extends AbstractAction {
		private static final long serialVersionUID = -343956705477397382L;
		int type;

		public SplitAction(final int type, final String title) {
			super(title);
			this.type = type;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// The choice must be stored before dispose(), so it is already set when the modal call
			// in the caller returns.
			splitChoice = type;
			dispose();
		}
	}
}
