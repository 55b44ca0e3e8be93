/*
 * Shows one labelled drop-down per product characteristic in a two-column grid, built from a
 * SerializableProductCharList by initProdCharList. Each drop-down's model holds the value ids and
 * a parallel list of descriptions; setProdChar selects stored values by attribute id and
 * getProdChar reads the current choices back with their descriptions. initProdCharList must run
 * before the other two, as it creates the list they walk.
 */
package com.jalderia.erfsa.client.gui.panelspecedit;

import com.jalderia.erfsa.serializables.erfspec.SerializableProductCharList;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelProdChar extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Drop-downs in grid order; replaced on each initProdCharList.
	 */
	Vector m_vecCBValues;
	
	public PanelProdChar() {
		this.setLayout(new BorderLayout());		
	}

	public void initProdCharList(SerializableProductCharList prodcharlist) {
		
		JPanel p = new JPanel(new GridLayout(0, 2));
		JPanel p2 = new JPanel();
		JPanel p3 = new JPanel();
		
		// redo all the attributes
		this.removeAll();
		m_vecCBValues = new Vector();
		for (int i = 0; i < prodcharlist.size(); i++) {
			
			JLabel lbl = new JLabel(prodcharlist.getAttrName(i) + "   ");
			
			p.add(lbl);
			MyComboBoxModel m = new MyComboBoxModel(prodcharlist.getAttrId(i), prodcharlist.getAttrName(i), prodcharlist.getValueIDs(i), prodcharlist.getValuesDesc(i));
			JComboBox cb = new JComboBox(m);
			// Optional attributes get a blank first entry; the model override inserts a blank
			// description at the same index.
			if (!prodcharlist.isMandatory(i))
				cb.insertItemAt("", 0);
			cb.setSelectedItem("DONT CARE");
			m_vecCBValues.add(cb);
			p.add(cb);
		}

		p2.add(p);
		p3.add(p2);
		this.add(p3, BorderLayout.WEST);
		this.validate();
		this.repaint();
	}

	public void setProdChar(SerializableProductCharList prodcharlist) {
		for (int i=0;i<prodcharlist.size();i++){
			SerializableProductCharList.ProdChar pc = prodcharlist.get(i);
			setValue(pc.m_sAttrId, pc.getFirstValue());
		}
	}
	
	private void setValue(String sAttId, String sValue) {
		for (int i = 0; i < m_vecCBValues.size(); i++) {
			JComboBox c = (JComboBox) m_vecCBValues.elementAt(i);
			MyComboBoxModel m = (MyComboBoxModel) c.getModel();
			// A null value clears the selection; a value not among the ids leaves the current one
			// unchanged.
			if (m.getAttrID().equals(sAttId) && (sValue == null || m.getIndexOf(sValue) >= 0))
				m.setSelectedItem(sValue);
		}
	}
	
	public SerializableProductCharList getProdChar(){
		SerializableProductCharList spcl = new SerializableProductCharList();
		for (int i=0;i<m_vecCBValues.size();i++){
			JComboBox cmb = (JComboBox)m_vecCBValues.elementAt(i);
			MyComboBoxModel mycbm = (MyComboBoxModel) cmb.getModel();
			spcl.add(mycbm.getAttrID(), mycbm.getAttrname(), (String)mycbm.getSelectedItem(), mycbm.getSelectedItemDesc());
		}
		return spcl;
	}
	
	private class MyComboBoxModel extends DefaultComboBoxModel{
		private static final long serialVersionUID = 1L;
		private Vector vecDescs;
		private String m_sAttrID;
		private String m_sAttrName;
		public MyComboBoxModel(String sAttrID, String sAttrName, Vector vecIds, Vector vecValues) {
			super(vecIds);
			m_sAttrID = sAttrID;
			m_sAttrName = sAttrName;
			this.vecDescs = vecValues;
		}
		
		public String getAttrID(){
			return m_sAttrID;
		}
		
		public String getAttrname(){
			return m_sAttrName;
		}
		
		/**
		 * Looks up the description at the selected id's index: ids ["", A, B] with descriptions
		 * ["", Alpha, Beta] and B selected give Beta.
		 */
		public String getSelectedItemDesc(){
			String s = (String) super.getSelectedItem();
			if (s==null)
				return null;
			
			return (String) vecDescs.get(getIndexOf(s));
		}
		
		// keeps the descriptions aligned with the ids
		public void insertElementAt(Object anObject,
                int index){
			super.insertElementAt(anObject, index);
			this.vecDescs.add(index, anObject);
		}
	}
}
