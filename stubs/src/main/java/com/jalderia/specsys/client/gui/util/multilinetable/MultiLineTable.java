// Stand-in for the spec system's multi-line table (maker's SpecSys, not available): a JTable whose
// cells are shown over several lines.
package com.jalderia.specsys.client.gui.util.multilinetable;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class MultiLineTable extends JTable {

	private static final long serialVersionUID = 1L;

	public MultiLineTable(TableModel model) {
		super(model);
		setDefaultRenderer(Object.class, new MultiLineCellRenderer());
	}
}
