package com.jalderia.erfsa.client.gui.tasks;

import com.jalderia.erfsa.client.bl.tasks.AbstractTaskAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a cell by showing a live button for an AbstractTaskAction. The editor holds no value, so
 * getCellEditorValue returns null. Any other cell value gets a null component.
 */
public class ErfTaskCellEditor extends AbstractCellEditor implements TableCellEditor {
    
	private static final long serialVersionUID = 1L;

	/** The action of the last edit's button and the listener that button put on it. */
	private AbstractTaskAction editedAction;
	private PropertyChangeListener editedListener;

	@Override
    public Object getCellEditorValue() {
        return null;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    	// The button of the last edit is no longer shown, so its listener leaves the action.
    	if (editedAction != null) {
    		editedAction.removePropertyChangeListener(editedListener);
    	}
    	if (value instanceof AbstractTaskAction) {
    		return new TaskActionButton((AbstractTaskAction) value);
    	}
    	return null;
    }

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}
	
	private class TaskActionButton extends JButton {

		private static final long serialVersionUID = 1L;

		/**
		 * The button mirrors the action's name, description, enabled and invalid state, both now
		 * and whenever the action fires a property change. An invalid action hides the button. The
		 * listener stays registered on the action until the editor's next edit removes it.
		 */
		private TaskActionButton(final AbstractTaskAction taskAction) {
			super(taskAction.getName());
			setToolTipText(taskAction.getDescription());
			setEnabled(taskAction.isEnabled());
			setVisible(!taskAction.isInvalid());
			editedAction = taskAction;
			editedListener = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					final AbstractTaskAction action = (AbstractTaskAction) evt.getSource();
					setText(action.getName());
					setToolTipText(action.getDescription());
					setEnabled(action.isEnabled());
					setVisible(!action.isInvalid());
				}
			};
			taskAction.addPropertyChangeListener(editedListener);
			addActionListener(taskAction);
			// Registered after the action listener, so a click normally runs the action first and
			// then ends editing, letting the table go back to its renderer.
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stopCellEditing();
				}
			});
		}
	}

}
