/*
 * Edits a list of contacts, one row per contact with a selection box, a module drop-down and a
 * name field, inside a scrolling column. set fills the rows from a SerializableContactList, the
 * add button appends blank rows with fresh ids, and the remove button drops selected rows while
 * recording their ids. get packs every current row with its new flag, plus all recorded deleted
 * ids, into a fresh SerializableContactList; setSavedOk and setToNew reset the flags and forget
 * the deletions. setModuleList has to run before any row is built, since each row's drop-down is
 * made from that array.
 */
package com.jalderia.erfsa.client.gui.panelspecedit;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.util.UIFactory;
import com.jalderia.erfsa.serializables.erfspec.SerializableContact;
import com.jalderia.erfsa.serializables.erfspec.SerializableContactList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class PanelContacts extends PanelSpecEditSub {
	private static final long serialVersionUID = 1L;
	/**
	 * Module names offered in each row's drop-down; rows already built are not updated when this
	 * changes.
	 */
	private String m_strarrOfModules[] = null;

	private JPanel m_panelContactList = new JPanel();

	/**
	 * Ids of rows removed since the last load, save or reset; get sends them as deletions, and
	 * set, setSavedOk and setToNew clear them.
	 */
	private List<Integer> lstDeletedIds = new ArrayList<Integer>();
	
	/**
	 * Highest contact id seen: set raises it to the largest loaded id and the add button
	 * pre-increments it, so loaded ids 3 and 7 give a new row id 8. It is never lowered, not even
	 * on reload.
	 */
	private int m_iMaxId = 0;

	public PanelContacts(ErfsaService service) {
		super(service, new BorderLayout());
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void set(Serializable ssp) {
		if (ssp instanceof SerializableContactList) {
			set((SerializableContactList) ssp);
		}
	}

	public void setToNew() {

		// Flags every shown row new and drops pending deletions, so get then reports no deletions.
		for (int i = 0; i < m_panelContactList.getComponentCount(); i++) {
			PanelContactSub pcs = (PanelContactSub) m_panelContactList
					.getComponent(i);
			pcs.setToNew();
		}
		lstDeletedIds.clear();
	}

	public Serializable get() {
		
		return getContactVector();		
	}

	private void jbInit() throws Exception {

		JButton btnDeleteContact = new JButton("Remove Contact");
		JButton btnAddContact = new JButton("Add Contact");

		btnDeleteContact.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteContact_actionPerformed();
			}
		});

		btnAddContact.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {	
				addSelectedContact(++m_iMaxId, "", "", true);
			}
		});

		// container for labels - provides space between them
		JPanel panelContactLabels = new JPanel();

		JPanel panelContactControls = new JPanel();

		panelContactLabels.setLayout(new FlowLayout());

		// Left-aligned with 15-pixel horizontal and 1-pixel vertical gaps between the column
		// headings.
		FlowLayout layout2 = new FlowLayout(FlowLayout.LEFT, 15, 1);
		panelContactLabels.setLayout(layout2);

		panelContactLabels.add(new JLabel("Selection"));
		panelContactLabels.add(new JLabel("Module "));
		panelContactLabels.add(new JLabel("Contact Name   "));
		panelContactLabels.add(new JLabel(" "));

		// add contact sections one by one
		m_panelContactList.setLayout(new LayoutVertical(1, 2));

		// add buttons
		panelContactControls.add(btnAddContact, null);
		panelContactControls.add(btnDeleteContact, null);

		setName("contactCantainer");

		JScrollPane scrollpaneContacts = new JScrollPane(m_panelContactList);

		this.add(panelContactLabels, BorderLayout.NORTH);
		this.add(scrollpaneContacts, BorderLayout.CENTER);
		this.add(panelContactControls, BorderLayout.SOUTH);

	}

	public void setSavedOk() {
		for (int i = 0; i < m_panelContactList.getComponentCount(); i++) {
			PanelContactSub pcs = (PanelContactSub) m_panelContactList
					.getComponent(i);
			pcs.setSavedOK();
		}
		lstDeletedIds.clear();
	}

	private void deleteContact_actionPerformed() {
		
		// showOptionDialog returns the index of the chosen option, so Delete at index 0 equals
		// OK_OPTION (0); Cancel (1) or closing the dialog (-1) deletes nothing.
		if (JOptionPane.OK_OPTION == JOptionPane.showOptionDialog(
				this, 
				"Do you really want to delete the selected contacts ?", 
				"Delete Contact Confirmation", 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.PLAIN_MESSAGE, null,
		     	new Object[]{"Delete", "Cancel"},
				null)) {
			
			int count = m_panelContactList.getComponentCount();

			// need to run down through list
			for (int i = count - 1; i >= 0; i--) {
				PanelContactSub p = (PanelContactSub) m_panelContactList
						.getComponent(i);

				if (p.isSelected()) {

					// The id is recorded for any selected row, including one added but never
					// saved, so get reports it as a deletion.
					lstDeletedIds.add(Integer.valueOf(p.getContactId()));
					m_panelContactList.remove(i);
				}
			}

			// refresh panel
			this.validate();
			this.repaint();	
		}
	}

	public void setModuleList(List<String> listModules) {
		// Copies the list into an array; only rows built after this call see it.
		this.m_strarrOfModules = listModules.toArray(new String[listModules
		 		         	    			                .size()]);
	}

	/**
	 * Returns a SerializableContactList holding the contacts shown in the
	 * panel and the ids of the deleted contacts
	 */
	private SerializableContactList getContactVector() {

		SerializableContactList listOfContacts = new SerializableContactList();

		for (int i = 0; i < m_panelContactList.getComponentCount(); i++) {
			PanelContactSub pcs = (PanelContactSub) m_panelContactList
					.getComponent(i);

			// Each row's id, module, trimmed name and new flag, in display order.
			listOfContacts.addContact(new SerializableContact(pcs.getContactId(),
					pcs.getModule(), pcs.getName(), pcs.isNew()));
		}

		// remember deleted rows
		for (Integer i : lstDeletedIds) {
			listOfContacts.addContactToDel(i);
		}

		return listOfContacts;
	}

	/*
	 * Takes a SerializableContactList and fills the panel based on the data
	 */
	private void set(SerializableContactList contacts) {

		// clear all contact information from panel
		m_panelContactList.removeAll();
		// Loading replaces the rows and forgets deletions; loaded rows are flagged not new.
		lstDeletedIds.clear();

		for (int i = 0; i < contacts
				.getContactCount(); i++) {
			SerializableContact e = contacts.getContact(i);
			
			addSelectedContact(e.m_iContactID, e.m_sModule, e.m_sContactName, false);
			
			if (e.m_iContactID > m_iMaxId)
				m_iMaxId = e.m_iContactID;
			
		}
	}

	/**
	 * Row displaying one contact: selection box, module and contact name.
	 */
	private class PanelContactSub extends JPanel {
		private static final long serialVersionUID = 1L;

		// contact name
		private JTextField txtContactName = UIFactory
				.createGeneralPurposeTextField(new JTextField(15), 100);

		private JComboBox cmbModuleList;

		private JCheckBox chkSelection = new JCheckBox("");

		private int iContactId;

		/**
		 * True for rows added through the button or after setToNew; setSavedOK clears it.
		 */
		private boolean bNew;

		public PanelContactSub(String[] arrOfModules, int iContactId, String module,
				String name, boolean bNew) {

			this.bNew = bNew;
			this.iContactId = iContactId;
			txtContactName.setText(name);
			cmbModuleList = new JComboBox(arrOfModules);
			cmbModuleList.setSelectedItem(module);

			this.add(chkSelection);
			this.add(cmbModuleList);
			this.add(txtContactName);
		}

		public void setSavedOK() {
			bNew = false;
		}

		public void setToNew() {
			bNew = true;
		}

		public boolean isSelected() {
			return chkSelection.isSelected();
		}

		public int getContactId() {
			return iContactId;
		}

		/**
		 * Returns the trimmed field text; the N/A default applies only if the field or its text is
		 * null.
		 */
		public String getName() {
			String contactNameValue = "N/A";

			// hold contact name
			if (txtContactName != null) {
				if (txtContactName.getText() != null) {
					contactNameValue = txtContactName.getText().trim();
				}
			}

			return contactNameValue;
		}

		/**
		 * Trimmed text of the selected module, or an empty string when nothing is selected.
		 */
		public String getModule() {

			if (cmbModuleList != null) {
				if (cmbModuleList.getSelectedItem() != null)
					return cmbModuleList.getSelectedItem().toString().trim();
			}

			return "";
		}

		public boolean isNew() {
			return bNew;
		}
	}

	/**
	 * Appends a row using the current module array and revalidates so the list's layout picks up
	 * the new row.
	 */
	private void addSelectedContact(int iContactID, String module, String name, boolean bNew) {

		PanelContactSub panelNewContact = new PanelContactSub(m_strarrOfModules, iContactID,
				module, name, bNew);

		m_panelContactList.add(panelNewContact);

		this.validate();
	}
}
