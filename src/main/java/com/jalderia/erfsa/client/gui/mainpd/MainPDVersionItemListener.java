/*
 * Colors a combo box's own foreground to match the MainPD it shows, reacting to both item events
 * and action events. Each path resolves a MainPD and hands it to renderCmb. renderCmb first resets
 * the foreground to black, then sets the default color, then the obsolete color, so an item that
 * is both ends up obsolete-colored.
 */
package com.jalderia.erfsa.client.gui.mainpd;

import com.jalderia.erfsa.EFSAConstants;
import com.jalderia.erfsa.serializables.siview.setup.MainPD;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainPDVersionItemListener implements ActionListener, ItemListener {
	private Logger logger = LoggerFactory.getLogger(MainPDVersionItemListener.class);

	@Override
	public void itemStateChanged(ItemEvent e) {
		// A JComboBox fires DESELECTED for the old item before SELECTED for the new one, so the
		// last call colors by the new selection.
		Object value = e.getItem();
		Object source = e.getSource();
		if (value instanceof MainPD) {
			renderCmb(source, (MainPD) value);
		} else {
			logger.warn("Item of component is not an instance of MainPD: {}", value);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source instanceof JComboBox) {
			JComboBox<?> c = (JComboBox<?>) source;
			// Reads the model's current selection rather than anything carried by the event
			// itself.
			ComboBoxModel<?> model = c.getModel();

			Object item = model.getSelectedItem();

			if (item instanceof MainPD) {
				renderCmb(c, (MainPD) item);
			} else {
				logger.warn("Selected item of model is not an instance of MainPD: {}", item);
			}
		} else {
			logger.warn("SourceComponent is not an instance of JComboBox: {}", source);
		}
	}

	private void renderCmb(Object source, MainPD value) {
		if (source instanceof JComponent) {
			JComponent component = (JComponent) source;
			// The reset to black comes first, so switching from a highlighted item to a plain one
			// clears the old color.
			component.setForeground(Color.BLACK);

			if (value == null) {
				return;
			}
			if (value.isDefault()) {
				component.setForeground(EFSAConstants.MAINPD_DEFAULTVERSION_FOREGROUND);
			}

			// Applied after the default color, so obsolete overrides default.
			if (value.isObsolete()) {
				component.setForeground(EFSAConstants.MAINPD_OBSOLETE_FOREGROUND);
			}
		} else {
			logger.warn("Source is not an instance of JComponent: {}", source);
		}
	}

}
