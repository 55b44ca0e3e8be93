package com.jalderia.erfsa.client.gui.util;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box that will add a unknown value to the combo list as item and
 * select it.
 */
public class AddItemComboBox extends JComboBox {
	private static final long serialVersionUID = 7732893938516126400L;

	public AddItemComboBox(Object[] items) {
		super(items);
	}

	public AddItemComboBox() {
		super();
	}

	public AddItemComboBox(Vector<?> items) {
		super(items);
	}

	public AddItemComboBox(ComboBoxModel aModel) {
		super(aModel);
	}

	/**
	 * Selecting a value missing from the list appends it to the list and then selects it. A null
	 * argument returns at once and leaves the current selection unchanged.
	 */
	@Override
	public void setSelectedItem(Object o) {

		boolean valueSelected = false;
		
		if (o == null){
			return;
		}
		// If the model does not take o, getSelectedItem() will not equal o, and the check below
		// detects that.
		super.setSelectedItem(o);
		// check both if object is present in list and selected
		if (getSelectedItem() != null && getSelectedItem().equals(o)) {
			valueSelected = true;
		}
		
		if (!valueSelected){
			// here this means that unknown value was requested to be
			// shown, therefore we add it as new item to combo box list
			
			super.addItem(o);
			super.setSelectedItem(o);
		}

	}
}
