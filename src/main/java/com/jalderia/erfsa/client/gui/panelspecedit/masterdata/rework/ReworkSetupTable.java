/*
 * JTable for a ReworkSetupModel that draws string cells with TableRenderer, fixes column widths
 * from the model and adds or removes rework rows. A new rework process is linked to its operation
 * before the model inserts it. Removal is left to the model, which also unlinks the process from
 * its operation.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework;

import com.jalderia.erfsa.client.gui.autosetup.tables.TableRenderer;
import com.jalderia.erfsa.serializables.siview.setup.ExportReworkProcess;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class ReworkSetupTable extends JTable {
	private static final long serialVersionUID = 1L;

	public ReworkSetupTable(ReworkSetupModel model) {
		super(model);
		// default renderer for string type
		this.setDefaultRenderer(String.class, new TableRenderer());
	}

	public void initColumnSizes() {
		// Auto resize is turned off so the widths set below are kept rather than stretched to fit
		// the viewport.
		this.setAutoResizeMode(AUTO_RESIZE_OFF);

		int colWidth;
		for (int i = 0; i < this.getColumnCount(); i++) {
			TableColumn column = this.getColumnModel().getColumn(i);

			colWidth = ((ReworkSetupModel) this.getModel()).getColumnWidth(i);
			// A width of zero or less hides the column; the model's four widths (30, 170, 100, 30)
			// are all positive, so every column is shown.
			if (colWidth > 0) {
				column.setMinWidth(colWidth);
				column.setPreferredWidth(colWidth);
			} else {
				// column suppressed
				column.setPreferredWidth(0);
				column.setMaxWidth(0);
			}
		}
	}

	/**
	 * add a new row for the specified operation
	 * 
	 * @param mpdOpe
	 */
	public void addRow(MainPDOperation mpdOpe) {		
		ExportReworkProcess reworkProcess = new ExportReworkProcess();
		// Linked to the operation first; the model then places it after the last row of the same
		// PD and returns that index, which becomes the selection.
		mpdOpe.addReworkProcess(reworkProcess);
				
		int idx = ((ReworkSetupModel) this.getModel()).addRow(reworkProcess);
		this.setRowSelectionInterval(idx, idx);
	}

	public void removeRow(int idx) {
		((ReworkSetupModel) this.getModel()).removeRow(idx);
	}
}
