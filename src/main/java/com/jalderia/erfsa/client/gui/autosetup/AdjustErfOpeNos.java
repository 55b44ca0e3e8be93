/*
 * A modal dialog that shows a generated operation number and its PD ID, and lets the user pick or
 * type a replacement number in a combo box. Each combo action looks up the PD ID for the chosen
 * number in the supplied LotAtPositionList and derives the module number through SVHelper. The
 * dialog is built through getDialog. After it closes, isAdjust tells whether Adjust was pressed,
 * and getAdjustedErfOpeNo gives the chosen value. The list is kept for the dialog's lifetime and
 * is read on every combo action.
 */
package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.erfsa.serializables.mds.LotAtPositionList;
import com.jalderia.erfsa.util.SVHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class AdjustErfOpeNos extends JDialog {
	private static final long		serialVersionUID		= 1L;
	private JLabel					jLabel1					= new JLabel();
	private JLabel					jLabel2					= new JLabel();
	private JTextField				txtErfOpeNoOld			= new JTextField();
	private JTextField				txtErfPDId				= new JTextField();
	private JLabel					jLabel3					= new JLabel();
	private JTextField				txtPDId					= new JTextField();
	/**
	 * Left null until the constructor fills it, because its items come from the comboVals
	 * argument.
	 */
	private JComboBox				cbNewOpeNos				= null;
	private JButton					btnAdjust				= new JButton();
	private JButton					btnCancel				= new JButton();
	private JLabel					jLabel4					= new JLabel();
	private JTextField				txtModPDId				= new JTextField();
	private JLabel					jLabel5					= new JLabel();
	private JTextField				txtModOpeNo				= new JTextField();
	private JSeparator				jSeparator1				= new JSeparator();
	private JLabel					jLabel6					= new JLabel();
	private JLabel					jLabel7					= new JLabel();
	private JSeparator				jSeparator2				= new JSeparator();
	private JLabel					jLabel8					= new JLabel();
	private JSeparator				jSeparator3				= new JSeparator();
	/**
	 * Maps an operation number to its PD ID; it must be non-null, since the constructor calls
	 * getPDId on it unconditionally.
	 */
	private LotAtPositionList		lotAtPositionList		= null;
	/**
	 * Stays false unless Adjust is pressed; Cancel sets it false, and closing the window leaves it
	 * unchanged.
	 */
	private boolean					adjust					= false;
	
	@SuppressWarnings("unchecked")
	public AdjustErfOpeNos(Frame owner, String erfOpeNoOld,
			String erfPDId, Collection<String> comboVals,
			String modulPDId, LotAtPositionList lotAtPositionList) {
		super(owner);
		this.lotAtPositionList = lotAtPositionList;

		// Being modal, the dialog blocks the code that makes it visible until dispose, so isAdjust
		// and getAdjustedErfOpeNo can be read right after.
		setModal(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		int frameWidth = 420;
		int frameHeight = 322;
		setSize(frameWidth, frameHeight);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the dialog: on a 1920x1080 screen, x = (1920-420)/2 = 750 and y = (1080-322)/2 =
		// 379.
		int x = (d.width - getSize().width)/2;
		int y = (d.height - getSize().height)/2;
		setLocation(x, y);
		Container cp = getContentPane();
		// With no layout manager, each component's position and size come only from its setBounds
		// call.
		cp.setLayout(null);
		setTitle("Adjust to existing Setup for Lot@Branch");


		jLabel1.setBounds(8,24,127,25);
		jLabel1.setText("ErfOpeNo ...");
		cp.add(jLabel1);

		jLabel2.setBounds(160,24,211,25);
		jLabel2.setText("PD ID");
		cp.add(jLabel2);

		txtErfOpeNoOld.setBounds(8,48,105,17);
		txtErfOpeNoOld.setEditable(false);
		txtErfOpeNoOld.setText(erfOpeNoOld);
		cp.add(txtErfOpeNoOld);

		txtErfPDId.setBounds(160,48,217,17);
		txtErfPDId.setEditable(false);
		txtErfPDId.setText(erfPDId);
		cp.add(txtErfPDId);

		jLabel3.setBounds(8,88,231,20);
		jLabel3.setText("          ... adjust to ");
		cp.add(jLabel3);

		txtPDId.setBounds(152,120,240,17);
		txtPDId.setEditable(false);
		cp.add(txtPDId);

		// The collection must hold at least one value, because setSelectedIndex(0) below throws
		// IllegalArgumentException on an empty combo.
		cbNewOpeNos = new JComboBox(comboVals.toArray());
		cbNewOpeNos.setBounds(8,120,121,17);
		// Being editable, the combo accepts a typed number that is not in comboVals, and that text
		// becomes the selected item.
		cbNewOpeNos.setEditable(true);
		cbNewOpeNos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cbNewOpeNos_ActionPerformed(evt);
			}
		});
		cp.add(cbNewOpeNos);

		btnAdjust.setBounds(112,264,73,25);
		btnAdjust.setText("Adjust");
		btnAdjust.setMargin(new Insets(2, 2, 2, 2));
		btnAdjust.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnAdjust_ActionPerformed(evt);
			}
		});
		cp.add(btnAdjust);

		btnCancel.setBounds(192,264,73,25);
		btnCancel.setText("Cancel");
		btnCancel.setMargin(new Insets(2, 2, 2, 2));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnCancel_ActionPerformed(evt);
			}
		});
		cp.add(btnCancel);

		jLabel4.setBounds(16,168,146,20);
		jLabel4.setText("All PDs of ModulePD    ");
		cp.add(jLabel4);

		txtModPDId.setBounds(160,168,217,17);
		txtModPDId.setEditable(false);
		txtModPDId.setText(modulPDId);
		cp.add(txtModPDId);

		jLabel5.setBounds(32,192,122,20);
		jLabel5.setText("are adjusted too to");
		cp.add(jLabel5);

		txtModOpeNo.setBounds(9,219,65,17);
		txtModOpeNo.setEditable(false);
		cp.add(txtModOpeNo);

		jSeparator1.setBounds(8,72,369,9);
		cp.add(jSeparator1);

		jLabel6.setBounds(16,8,110,20);
		jLabel6.setText("Generated");
		cp.add(jLabel6);

		jLabel7.setBounds(88,216,78,20);
		jLabel7.setText("ModOpeNo");
		cp.add(jLabel7);

		jSeparator2.setBounds(8,152,369,9);
		cp.add(jSeparator2);

		jLabel8.setBounds(136,48,14,20);
		jLabel8.setText("of");
		cp.add(jLabel8);

		jSeparator3.setBounds(0,248,369,9);
		cp.add(jSeparator3);

		setResizable(false);
		
		// This shows the PD of the old number only briefly; syncPDIdWithOpeno then replaces it
		// with the PD of the selected entry.
		txtPDId.setText(lotAtPositionList.getPDId(erfOpeNoOld));
		cbNewOpeNos.setSelectedIndex(0);
		syncPDIdWithOpeno();
	}
	
	public boolean isAdjust() {
		return adjust;
	}
	
	/**
	 * Returns the selected or typed text, or null when nothing is selected; it is meaningful only
	 * when isAdjust is true.
	 */
	public String getAdjustedErfOpeNo() {
		Object res = cbNewOpeNos.getSelectedItem();
		if (res == null)
			return null;
		
		return res.toString();
	}
	
	@SuppressWarnings("unchecked")
	public static AdjustErfOpeNos getDialog(Component c, String erfOpeNoOld,
			String erfPDId, Collection<String> comboVals,
			String modulPDId, LotAtPositionList lotAtPositionList) {
		
		// JOptionPane falls back to its shared root frame when c is null or has no Frame ancestor,
		// so the dialog always gets an owner.
		Frame frame = JOptionPane.getFrameForComponent(c);
		AdjustErfOpeNos d = new AdjustErfOpeNos(frame, erfOpeNoOld, erfPDId, comboVals, modulPDId, lotAtPositionList);
		
		return d;
	}

	/**
	 * Refreshes both derived fields on each combo action, so the PD ID and module number follow
	 * the current selection or committed edit.
	 */
	private void cbNewOpeNos_ActionPerformed(ActionEvent evt) {
		syncPDIdWithOpeno();
		syncModOpeWithOpeno();
	}
	
	private void syncModOpeWithOpeno() {
		// The cast holds because comboVals are Strings and text typed into the editable combo is a
		// String.
		String opeNo = (String)cbNewOpeNos.getSelectedItem();
		txtModOpeNo.setText(SVHelper.getModuleNo(opeNo));
	}
	
	private void syncPDIdWithOpeno() {
		String opeNo = (String)cbNewOpeNos.getSelectedItem();
		txtPDId.setText(lotAtPositionList.getPDId(opeNo));
	}

	/**
	 * The flag is set before dispose, so it is already true when the blocked modal caller resumes.
	 */
	public void btnAdjust_ActionPerformed(ActionEvent evt) {
		adjust = true;
		dispose();
	}

	public void btnCancel_ActionPerformed(ActionEvent evt) {
		adjust = false;
		dispose();
	}
}
