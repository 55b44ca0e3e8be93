/*
 * Shows one ChecklistTableModel in a JXTable. Every ChecklistItem cell is drawn by a
 * ChecklistTableRenderer, which also listens to the table's mouse events for links. Column widths
 * are spread evenly over a given width when the table is built and again when setModel swaps the
 * checklist.
 */
package com.jalderia.erfsa.client.gui.checklists;

import com.jalderia.erfsa.client.gui.util.ExcelAdapter;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.serializables.ChecklistItem;

import org.jdesktop.swingx.JXTable;

public class ChecklistTable extends JXTable {
	/**
	 * Field initializers run after super(model) but before the rest of the constructor, so the
	 * renderer exists when it is registered.
	 */
	private ChecklistTableRenderer renderer = new ChecklistTableRenderer(this);
	private ExcelAdapter excelAdapter  = new ExcelAdapter(this);

	public ChecklistTable(ChecklistTableModel model, int initialTableWidth) {
		super(model);
		// Auto-resize is off so that the widths set by equalizeColumnWidth stay as set.
		setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
		setSortable(false);
		setRowHeightEnabled(true);
		setRowSelectionAllowed(true);
		setColumnSelectionAllowed(true);
		setCellSelectionEnabled(true);
		setDefaultRenderer(ChecklistItem.class, renderer);
		// The width comes from the caller because the table has no sized parent yet.
		SwingHelper.equalizeColumnWidth(this, initialTableWidth);
		
		addMouseListener(renderer);
		addMouseMotionListener(renderer);
	}
	
	//clean overwrites
	/*
	 * @see javax.swing.JTable#getModel()
	 */
	@Override
	public ChecklistTableModel getModel() {
		return (ChecklistTableModel) super.getModel();
	}
	
	/*
	 * @see javax.swing.JTable#setModel(javax.swing.table.TableModel)
	 */
	public void setModel(ChecklistTableModel model) {
		super.setModel(model);
		// This needs a parent, which is normally the scroll pane viewport, and it uses that width
		// minus 2. Only calls whose argument is typed as ChecklistTableModel reach this overload.
		SwingHelper.equalizeColumnWidth(this, getParent().getSize().width - 2);
	}
	
	
}
