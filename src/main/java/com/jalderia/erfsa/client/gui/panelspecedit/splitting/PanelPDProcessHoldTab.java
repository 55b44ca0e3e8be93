/*
 * Shows and edits the process-hold settings of one PD: a hold checkbox, a reason code chosen from
 * server-supplied codes, and a claim memo. The constructor builds the layout and fills the reason
 * codes once. setData copies a PD into the controls, and getData writes them back into the PD held
 * by the base class. setInputControls sets which controls are enabled from the parent list's edit
 * permission and the checkbox state. It runs again on each checkbox click and on each processing
 * type change.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.util.AddItemComboBox;
import com.jalderia.erfsa.client.gui.util.UIFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.slf4j.LoggerFactory;

/**
 * <code>PanelPDProcessHoldTab</code> is the panel containing the "Process
 * Hold" tab of {@link PanelPD}.<br>
 * 
 * @see PanelPD
 * @see AbstractPanelPDTab
 */
public class PanelPDProcessHoldTab extends AbstractPanelPDTab {
	private static final long serialVersionUID = 3842240832243606958L;

	private static final String TITLE = "Process Hold";
	
	private static final String CB_PROCESS_HOLD_REASON_CODES = "ProcessHoldReasonCodes";

	private JCheckBox chkProcessHold = new HoldLotCheckBox();
	private JLabel lblClaimMemo = new JLabel("Claim Memo");
	private JTextArea txtClaimMemo = UIFactory.createGeneralPurposeTextArea(new JTextArea("", 4, 40), 255);
	private JLabel lblReasonCode = new JLabel("Reason Code");

	private ComboBoxReasonCode cbReasonCode = new ComboBoxReasonCode();

	/**
	 * Creates a new <code>PanelPDProcessHoldTab</code>.
	 * 
	 * @param parent
	 *            the parent control (tabbed pane)
	 * @param service
	 *            the ERFSA Service bean the control connects to
	 * @throws RemoteException
	 */
	public PanelPDProcessHoldTab(JTabbedPane parent, ErfsaService service, ISplittingServices splittingService) throws RemoteException {
		super(parent, service, splittingService);
		initComponents();
	}

	private void initComponents() throws RemoteException {
		// Three columns (checkbox, right-aligned label, reason combo) and three rows; only the
		// last row, holding the memo scroll pane, grows vertically.
		setLayout(new MigLayout("fill", "[]30[grow, growprio 50][grow, growprio 100]", "[][][grow]"));
		add(chkProcessHold);
		add(lblReasonCode, "right");
		add(cbReasonCode, "growx, wmax 300, wrap");
		add(lblClaimMemo, "span 3, wrap");
		JScrollPane myScroll2 = new JScrollPane(txtClaimMemo, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		myScroll2.setMinimumSize(new Dimension(400, 150));
		add(myScroll2, "span 3, grow");

		// Clicking the checkbox re-runs setInputControls, so the reason and memo controls follow
		// it at once and the combo falls back to its first code when unchecked.
		chkProcessHold.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setInputControls();
			}
		});
		
		// set predefined reason codes to the combobox
		cbReasonCode.removeAllItems();
		// Only the keys of the returned table become combo items; the values are ignored.
		// Hashtable iteration is unordered, so the combo order is not sorted. A RemoteException
		// here propagates out of the constructor.
		java.util.Hashtable<String, String> holdCodes = m_service.getServerInterface().getProcessHoldReasonCodes();
	    Iterator<String> it = holdCodes.keySet().iterator();
	    while (it.hasNext()) {
	    	String code = it.next();
	    	cbReasonCode.addItem(code);
	    }

	    // With no codes the selection stays null, and getData then writes no reason code.
	    if (cbReasonCode.getItemCount() > 0) {
	    	cbReasonCode.setSelectedIndex(0);
	    }
	}
	
	@Override
	public String getTitle() {
		return TITLE;
	}
	
	@Override
	public void setData(PDListMgr mgr, PD pd) {
		super.setData(mgr, pd);
		
		// Without a PD the controls return to their defaults: unchecked, first code and empty
		// memo.
		if (pd == null) {
			chkProcessHold.setSelected(false);
			if (cbReasonCode.getItemCount() > 0) {
		    	cbReasonCode.setSelectedIndex(0);
		    }
			txtClaimMemo.setText("");
			
		} else {
			try {
				// The stored reason code is shown only when the hold is active. Any exception from
				// the PD getters is logged, which can leave the controls partly updated.
				chkProcessHold.setSelected(pd.isProcessHoldActive());
		    	if (chkProcessHold.isSelected()) {
		    		cbReasonCode.setSelectedItem(pd.getProcessHoldReasonCode());
		    	} else {
			    	if (cbReasonCode.getItemCount() > 0) {
			    		cbReasonCode.setSelectedIndex(0);
			    	}
		    	}
				txtClaimMemo.setText(pd.getProcessHoldClaimMemo());
			} catch (Exception e) {
				LoggerFactory.getLogger(PanelPDProcessHoldTab.class).error("updateData", e);
			}
		}
	}

	@Override
	public void getData() {
		if (pd == null) return;
		
		pd.setProcessHoldActive(chkProcessHold.isSelected());
		
		Object item = cbReasonCode.getSelectedItem();
		
		if (item != null) {
			// The reason code is written only while the hold is checked, so unchecking keeps the
			// PD's previous code. The memo is always written.
			if (chkProcessHold.isSelected()) {
				pd.setProcessHoldReasonCode(item.toString());
			}
		}
		
		pd.setProcessHoldClaimMemo(txtClaimMemo.getText());
	}

	@Override
	public void setInputControls() {
		// The checkbox is editable only when the PD belongs to a parent that allows editing its PD
		// list.
		if (pd != null && pd.getParent() != null) {
			chkProcessHold.setEnabled(pd.getParent().mayEditPDList());
		} else {
			chkProcessHold.setEnabled(false);
		}
		
		// A checked but disabled checkbox, such as in a read-only list, still disables the reason
		// and memo controls.
		boolean holdSelected = chkProcessHold.isEnabled() && chkProcessHold.isSelected();
		
		lblReasonCode.setEnabled(holdSelected);
		cbReasonCode.setEnabled(holdSelected);
		lblClaimMemo.setEnabled(holdSelected);
		txtClaimMemo.setEnabled(holdSelected);

		// This tests only the checked state, not enablement, so any unchecked hold resets the
		// combo to the first code.
		if (!chkProcessHold.isSelected()) {
			if (cbReasonCode.getItemCount() > 0) {
				cbReasonCode.setSelectedIndex(0);
			}
		}
	}

	@Override
	public void processingTypeChanged(ProcessingTypeChangeEvent e) {
		setInputControls();
	}

	/**
	 * <code>ComboBoxReasonCode</code> is the combobox control
	 * for selecting reason codes.
	 */
	private class ComboBoxReasonCode extends AddItemComboBox {
		private static final long serialVersionUID = -7307581014652872460L;

		public ComboBoxReasonCode() {
			super.setName(CB_PROCESS_HOLD_REASON_CODES);
			super.setEditable(false);
		}
	}

	/**
	 * <code>HoldLotCheckBox</code> is the checkbox control
	 * for the hold state of the lot.
	 */
	private static class HoldLotCheckBox extends JCheckBox {
		private static final long serialVersionUID = -6909997754525860513L;

		/**
		 * A non-editable checkbox labelled "Hold Lot", with its text placed to the left of the
		 * box.
		 */
		public HoldLotCheckBox() {
			super("Hold Lot");
			setHorizontalTextPosition(SwingConstants.LEFT);
		}
	}
}
