/*
 * Shows the lots for a PD and a SplitMerge in a table inside a scroll pane. PanelPDLots delegates
 * to an inner panel that owns a LotListTable backed by a PDListTableModel. setData loads the model
 * and selects the first row, and getData ends pending edits in the selected cells so their values
 * reach the model. Boolean columns render and edit as centered check boxes, and String columns
 * render as labels; both follow the table's selection and focus colors.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelPDLots extends PanelErfsaService {
	private PanelSMLotListTable m_panelLotTable;

	/**
	 * Creates the panel containing the lot table.
	 * 
	 * @param service
	 */
	public PanelPDLots(ErfsaService service) {
		// If the table panel cannot be built, the error is only logged and m_panelLotTable stays
		// null.
		super(new BorderLayout(), service);
		try {
	      m_panelLotTable = new PanelSMLotListTable(service);
	      add(m_panelLotTable, BorderLayout.CENTER);
		} catch (Exception e) {
		  LoggerFactory.getLogger(PanelPDLots.class).error(
				"PanelRouteOpLots", e);
		}
	}

	/**
	 * Passes the data to the lot table.
	 * 
	 * @param mgr
	 * @param sm
	 * @param pd
	 */
	public void setData(PDListMgr mgr, SplitMerge sm, PD pd) {
	    // The argument order differs from this method's: the model takes mgr, then pd, then sm.
	    m_panelLotTable.setLotList(mgr, pd, sm);
	}

	/**
	 * Finishes pending cell edits of the lot table.
	 */
	public void getData() {
	    m_panelLotTable.getLotList();
	}

	private class PanelSMLotListTable extends PanelErfsaService implements
	    EventListener, TableModelListener {
	    private LotListTable m_table;
	    private PDListTableModel m_LotsDataModel = new PDListTableModel(this);
		private PDListMgr m_mgr;

		public PanelSMLotListTable(ErfsaService service) {
			super(service);

			try {
				setLayout(new BorderLayout());
				m_table = new LotListTable(m_LotsDataModel);
				m_table.setBackground(getBackground());
				this.add(m_table.getTableHeader(), java.awt.BorderLayout.NORTH);
				this.add(new JScrollPane(m_table),
				    java.awt.BorderLayout.CENTER);
				m_LotsDataModel.addTableModelListener(this);
			} catch (Exception e) {
				LoggerFactory.getLogger(PanelSMLotListTable.class).error(
				    "PanelLotTable", e);
			}
		}

		/**
		 * Sets the data of the table model and selects the first row.
		 */
		public void setLotList(PDListMgr mgr, PD pd, SplitMerge sm) {
			m_mgr = mgr;
		    m_LotsDataModel.setLotListMgr(m_mgr, pd, sm);
			// Selects row 0 and column 1, the second column, so the first lot's cell is active.
			// This is skipped for an empty list, where setRowSelectionInterval would throw.
			if (m_table.getRowCount() > 0) {
				m_table.setRowSelectionInterval(0, 0);
				m_table.setColumnSelectionInterval(1, 1);
			}
		}

		/**
		 * Finishes pending cell edits of the table.
		 */
		public void getLotList() {
			stopCellEditing(m_table);
		}

		private void stopCellEditing(JTable table) {
			int l_rows[] = table.getSelectedRows();
			// getSelectedColumn returns the first selected column, or -1 if none. With no column
			// selected the loop does nothing, and otherwise only that one column is handled for
			// each selected row.
			int l_col = table.getSelectedColumn();

			for (int i = 0; i < l_rows.length && l_col != -1; i++) {
				if (table.isCellEditable(l_rows[i], l_col)) {
					// getCellEditor returns the editor for the cell's class, such as the shared
					// check-box editor. Stopping it ends an edit in progress so its value reaches
					// the model.
					TableCellEditor edi = table.getCellEditor(l_rows[i], l_col);
					if (edi.getCellEditorValue() != null)
						edi.stopCellEditing();
				}
			}
		}

		public void tableChanged(TableModelEvent e) {}

		private class LotListTable extends JTable {
			private static final String UNSELECTING_GET_DATA = "unselecting-->getData()";
			private Logger logger = LoggerFactory
			    .getLogger(LotListTable.class);

			public LotListTable(PDListTableModel model) {
				super(model);
				setShowGrid(false);
				setOpaque(false);

				// set custom renderer for check box cells
				setDefaultRenderer(Boolean.class,
				    new LotTableCheckBoxCellRenderer());
				// Boolean cells get a check-box renderer and a check-box editor styled alike;
				// String cells use the label renderer below.
				setDefaultEditor(Boolean.class,
				    new LotTableCheckBoxCellEditor());

				// set cell rendered for label cells (all others and default)
				setDefaultRenderer(String.class,
				    new LotTableLabelCellRenderer());
				sizeColumnsToFit(0);

				this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				this.setRowSelectionAllowed(true);
				this.setCellSelectionEnabled(true);

				getSelectionModel().addListSelectionListener(
				    new ListSelectionListener() {
					    public void valueChanged(ListSelectionEvent e) {
						    // This listener only logs while the selection is still adjusting; it
						    // changes no data.
						    if (e.getValueIsAdjusting()) {
							    logger.debug(UNSELECTING_GET_DATA);
						    }
					    }
				    });
				initColumnSizes();
			}

			private void initColumnSizes() {

				// The first two columns get a preferred width of 35 pixels and all others 1. The
				// model must have at most 27 columns, the length of this array, or the loop reads
				// past its end.
				int[] columnWidth = new int[] { 35, 35, 1, 1, 1, 1, 1, 1, 1, 1,
				    1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

				TableColumnModel tcm = this.getColumnModel();

				for (int i = 0; i < this.getColumnCount(); i++) {
					tcm.getColumn(i).setPreferredWidth(columnWidth[i]);
				}
			}

		}

		/**
		 * Customized renderer class for check box cells in SM lot table.
		 */

		private class LotTableCheckBoxCellRenderer extends JCheckBox implements
		    TableCellRenderer {

			public LotTableCheckBoxCellRenderer() {

				super();
				setHorizontalAlignment(CENTER);
			}

			public Component getTableCellRendererComponent(JTable table,
			    Object value, boolean isSelected, boolean hasFocus, int row,
			    int column) {

				setBorderPaintedFlat(true);
				setOpaque(true);

				// value must be a non-null Boolean. It is compared with true, so any other value
				// shows unchecked.
				setSelected(value.equals(new Boolean(true)));

				// Cells that the model reports as read-only are drawn disabled.
				setEnabled(table.getModel().isCellEditable(row, column));

				Color bg = table.getBackground();
				Color fg = table.getForeground();

        if (isSelected) {
          fg = table.getSelectionForeground();
          bg = table.getSelectionBackground();
        }

        if (hasFocus) {
          // The renderer is one instance reused for every cell, so non-focused cells get an empty
          // border to drop the focus border left from an earlier cell.
          setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        } else {
          setBorder(BorderFactory.createEmptyBorder());
        }

				setFocusPainted(hasFocus);
				setBackground(bg);
				setForeground(fg);

				return this;
			}
		}

		/**
		 * Customized editor class for check box cells in SM lot table.
		 */
		private class LotTableCheckBoxCellEditor extends DefaultCellEditor {
			public LotTableCheckBoxCellEditor() {
				super(new JCheckBox());

				// The editor's check box matches the renderer, with a flat border and centered,
				// and stays non-opaque so the cell's background shows through.
				JCheckBox bx = (JCheckBox) getComponent();
				bx.setBorderPaintedFlat(true);
				bx.setOpaque(false);
				bx.setHorizontalAlignment(SwingConstants.CENTER);
			}
		}

		/**
		 * Customized renderer class for labeled cells (all cells except for
		 * check box cells) in SM lot table.
		 */
		private class LotTableLabelCellRenderer extends JLabel implements
		    TableCellRenderer {
			/**
			 * See TableCellRenderer doc
			 */
			public Component getTableCellRendererComponent(JTable table,
			    Object value, boolean isSelected, boolean hasFocus, int row,
			    int column) {

				// set text
				setText((value == null) ? "" : value.toString());

				// default colors
				Color fg = table.getForeground();
				Color bg = table.getBackground();

				// normal SM selected coloring
        if (isSelected) {
          fg = table.getSelectionForeground();
          bg = table.getSelectionBackground();
        }
				
				// Java Technology Standard focus coloring
        if (hasFocus) {
          // draw focus border
          setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));

          // Focus colors replace the selection colors only on editable cells; a focused read-only
          // cell keeps its selection or default colors.
          if (table.isCellEditable(row, column)) {
            // color cell only, if it is editable
            fg = UIManager.getColor("Table.focusCellForeground");
            bg = UIManager.getColor("Table.focusCellBackground");
          }
        } else {
          setBorder(BorderFactory.createEmptyBorder());
        }
				
				// set coloring before returning
				setForeground(fg);
				setBackground(bg);
				// A JLabel is not opaque by default, so without this the background colors would
				// not be painted.
				setOpaque(true);

				return this;
			}
		}
	}
}
