/*
 * Shows one row per lot, with a lot column, an editable measurement-count column and 25 wafer
 * columns drawn as three-state check boxes. The table picks renderers and editors by the class the
 * model reports for each column: the Integer pair serves the count cells and the SamplingValue
 * pair serves the wafer cells. A wafer edit works in steps. The editor stores the SamplingValue it
 * was handed, writes the check box state into it, and returns that same object to the model's
 * setValueAt.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.sampling;

import com.jalderia.erfsa.client.gui.util.JThreeStateCheckBox;
import com.jalderia.erfsa.client.gui.util.UIFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SamplingLotListTable extends JTable {

	private final static String UNSELECTING_GET_DATA = "unselecting-->getData()";
	private final static String VALUE_CHANGED = "lotTable.valueChanged()";
	private Logger logger = LoggerFactory.getLogger(SamplingLotListTable.class);

	public SamplingLotListTable(SamplingPDListTableModel dataModel) {
		super(dataModel);
		setShowGrid(false);
		setOpaque(false);
		setDefaultRenderer(Integer.class, new SamplCountLabelCellRenderer());
		setDefaultEditor(Integer.class, new SamplCountLabelCellEditor());
		setDefaultRenderer(SamplingValue.class, new ThreeStateCheckBoxCellRenderer());
		setDefaultEditor(SamplingValue.class, new ThreeStateCheckBoxCellEditor());
		sizeColumnsToFit(JTable.AUTO_RESIZE_OFF);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setRowSelectionAllowed(true);
		setCellSelectionEnabled(true);
		// Column reordering stays off, so view and model column indices match. The check box
		// renderer relies on this when it passes view indices to the model.
		getTableHeader().setReorderingAllowed(false);
		// registriere zusatz-listener
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				logger.debug(VALUE_CHANGED);
				if (e.getValueIsAdjusting()) {
					logger.debug(UNSELECTING_GET_DATA);
				}
			}
		});

		initColumnSizes();

	}

	/**
	 * Spaltenbreite verstellen
	 */
	private void initColumnSizes() {

		// Holds one preferred width per model column: 35 for the lot and count columns and 1 for
		// each wafer column. The array must have at least getColumnCount() entries.
		int[] columnWidth = { 35, 35, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

		TableColumnModel tcm = getColumnModel();
		for (int i = 0; i < getColumnCount(); i++) {
			tcm.getColumn(i).setPreferredWidth(columnWidth[i]);
		}
	}

	/**
	 * Renderer für JLabels ======================
	 *
	 * @see #setDefaultRenderer(Class, TableCellRenderer)
	 */

	private class SamplCountLabelCellRenderer extends JLabel implements TableCellRenderer {

		private final static String TABLE_FOCUS_CELL_BACKGROUND = "Table.focusCellBackground";
		private final static String TABLE_FOCUS_CELL_FOREGROUND = "Table.focusCellForeground";
		private final static String TABLE_FOCUS_CELL_HIGHLIGHT_BORDER = "Table.focusCellHighlightBorder";
		private final static String TABLE_FOCUS_CELL_BORDER = "Table.focusCellBorder";
		private final static String BG = "bg=";
		private final static String TEXT_FIELD_FOREGROUND = "TextField.foreground";
		private final static String TEXT_FIELD_BACKGROUND = "TextField.background";
		private final static String LABEL_DISABLED_BACKGROUND = "Label.disabledBackground ";
		private final static String LABEL_DISABLED_FOREGROUND = "Label.disabledForeground ";

		/**
		 * Cells use disabled-label colours by default, text-field colours when editable, and focus
		 * colours when focused and editable; isSelected plays no part. For example, the model
		 * always lets the count column be edited, so a count cell shows TextField colours, or the
		 * Table.focusCell colours while it has focus.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {

			setText(value == null ? "" : value.toString());

			Color fg = UIManager.getColor(LABEL_DISABLED_FOREGROUND);
			Color bg = UIManager.getColor(LABEL_DISABLED_BACKGROUND);

			// This resolves to the enclosing table's isCellEditable, since JLabel has no such
			// method, so it is the same check as table.isCellEditable below.
			if (isCellEditable(row, column)) {
				bg = UIManager.getColor(TEXT_FIELD_BACKGROUND);
				fg = UIManager.getColor(TEXT_FIELD_FOREGROUND);
			}
			logger.debug(BG + bg);

			Border b = UIManager.getBorder(TABLE_FOCUS_CELL_BORDER);
			setHorizontalAlignment(SwingConstants.RIGHT);
			if (hasFocus) {
				b = UIManager.getBorder(TABLE_FOCUS_CELL_HIGHLIGHT_BORDER);
				if (table.isCellEditable(row, column)) {
					fg = UIManager.getColor(TABLE_FOCUS_CELL_FOREGROUND);
					bg = UIManager.getColor(TABLE_FOCUS_CELL_BACKGROUND);
				}
			}
			setBorder(b);
			setForeground(fg);
			setBackground(bg);
			// A JLabel is transparent by default, so without this the chosen background would not
			// be painted.
			setOpaque(true);
			return this;
		}
	}

	/**
	 * Editieren von Integer-Werten über eine TextEdit-Zelle
	 */

	private class SamplCountLabelCellEditor extends AbstractCellEditor implements TableCellEditor {

		private JTextField field =  UIFactory.createNumericTextField();

		public SamplCountLabelCellEditor() {
			super();
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// parameter Value ist evt null
			if (value != null) {
				field.setText(((Integer) value).toString());
			}
			return field;
		}

		/**
		 * Empty text counts as 0. Other text goes through Integer.valueOf, so "12" gives 12, while
		 * any text that is not a decimal int throws NumberFormatException.
		 */
		public Object getCellEditorValue() {
			if (field.getText() == null || field.getText().length() == 0) {
				return Integer.valueOf(0);
			}
			else {
				return Integer.valueOf(field.getText());
			}
		}

		/**
		 * Any event, a single click included, starts editing.
		 */
		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		// muss true ergeben, damit bei Mausklick in das Feld markiert
		// wird
		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}
	}

	//******************************************
	// Renderer für Drei-Zustands-Checkboxen ======================
	//@see #setDefaultRenderer(Class, TableCellRenderer)
	//******************************************

	private class ThreeStateCheckBoxCellRenderer extends JThreeStateCheckBox implements TableCellRenderer {

		private static final long serialVersionUID = 1L;
		private JLabel lblEmpty = new JLabel("");
		
		public ThreeStateCheckBoxCellRenderer() {
			super();
			setBorderPaintedFlat(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {

			// Draws the box only for a SamplingValue whose inner value is non-null; a null cell or
			// a null inner value shows a blank label.
			if ((value != null) && (value.toString()!=null)) {
				setOpaque(true);
				if(!(value instanceof SamplingValue)) {
					return null;
				}
				SamplingValue sv= (SamplingValue)value; 
				if((sv != null) && (sv.value!=null)){

					// Passes the inner Integer to the box as it is; SamplingValue names the values
					// 0, 1 and 2.
					setSelected(sv.value.intValue());

					Color fg, bg;
					fg = table.getForeground();
					bg = table.getBackground();
					if (isSelected) {
						fg = table.getSelectionForeground();
						bg = table.getSelectionBackground();
					}

					if (hasFocus) {
						setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
					}
					else
					{
						setBorder(BorderFactory.createEmptyBorder());
					}
					// Non-editable cells are drawn disabled. In the model, a wafer cell is
					// editable only while the lot's sampling count is 0 and that wafer has a
					// value.
					setEnabled(table.getModel().isCellEditable(row, column));
					setForeground(fg);
					setBackground(bg);
					return this;
				}
				else {
					return lblEmpty;
				}
			}
			else {
				return lblEmpty;
			}
		}
	}

	private class ThreeStateCheckBoxCellEditor extends AbstractCellEditor implements TableCellEditor {

		private JLabel lbl = new JLabel();
		private JThreeStateCheckBox btn = new JThreeStateCheckBox();
		private SamplingValue sv;
		
		public ThreeStateCheckBoxCellEditor() {
			super();
			btn.setBorderPaintedFlat(true);
			// Keeps the box transparent, so the surrounding label's area shows behind it.
			btn.setOpaque(false);
			lbl.setLayout(new BorderLayout());
			lbl.add(btn, BorderLayout.CENTER);
		}

		/**
		 * Stores the SamplingValue the model built for this cell, and getCellEditorValue writes
		 * into it, so this method must run first. A null inner value gives a blank label instead
		 * of the box.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// parameter Value ist evt null
			if(!(value instanceof SamplingValue)) {
				return null;
			}
			sv= (SamplingValue)value;
			if(sv != null && sv.value!=null) {
				btn.setSelected(sv.value.intValue());	
			}
			else {
				return new JLabel("");
			}
			return lbl;
		}

		public Object getCellEditorValue() {
			// The model's getValueAt builds a new SamplingValue on each call, so changing this
			// copy alters the lot list only once setValueAt reads it back through getValue.
			sv.value=btn.getSelected();
			return sv;
		}

		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		// muss true ergeben, damit bei Mausklick in das Feld markiert
		// wird
		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}
	}
	
}
