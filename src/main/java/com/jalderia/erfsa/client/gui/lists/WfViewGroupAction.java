/*
 * Popup action that opens a DialogTaskMember for the group of the workflow row selected in the
 * table, read from the table's WfActivityListModel; it acts only when the selected view column is
 * 3.
 */
package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.tasks.DialogTaskMember;
import com.jalderia.specsys.client.gui.util.multilinetable.MultiLineTable;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import org.slf4j.LoggerFactory;

final class WfViewGroupAction extends AbstractAction
{
	private final MultiLineTable table;

	private static final long serialVersionUID = 1L;

	private ErfsaService erfsaService;
		
	WfViewGroupAction(ErfsaService erfsaService, MultiLineTable table) {
		this.erfsaService = erfsaService;
		this.table = table;
		// The icon is looked up relative to DialogTaskMember's package, not this one.
		URL iconUrl = DialogTaskMember.class.getResource("email_group_16.png");
		ImageIcon groupMemberIcon = new ImageIcon(iconUrl);
		putValue(Action.NAME, "Show task member");
		putValue(Action.SMALL_ICON, groupMemberIcon); 
		putValue(Action.LARGE_ICON_KEY, groupMemberIcon); 
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// A null table counts as no selection (-1), so nothing happens.
		int selectedColumn = table != null ? table.getSelectedColumn() : -1;
		if (selectedColumn == 3) {
			// group
			int selectedRow = table.getSelectedRow();
			// The view row is converted because the table may be sorted.
			int modelIndex = table.convertRowIndexToModel(selectedRow);
			
			if (table.getModel() instanceof WfActivityListModel) {
				List<String> group = ((WfActivityListModel) table.getModel()).getValueAt(modelIndex).getGroup();
				// A null group opens no dialog; an empty group would still open one.
				if (group != null) {
					DialogTaskMember dialogTaskMember = new DialogTaskMember(erfsaService, group, null);
					dialogTaskMember.setVisible(true);
				}
			} else {
				LoggerFactory.getLogger(WfViewGroupAction.class).error("Cannot open task member dialog without the the group list.");
			}
		}
	}
}
