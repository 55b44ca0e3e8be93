/*
 * Q-Time tab of the auto setup view, showing the queue time data of an exported main PD in a wide
 * scrollable table. setData loads the export into the table model and then resizes the columns to
 * the new contents; the operation and service arguments are not used.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.qtime;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AutoSetupMasterDataTab;
import com.jalderia.erfsa.client.gui.table.TableColumnAdjuster;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;

import net.miginfocom.swing.MigLayout;

public class QTimeAutoSetupPanel extends JPanel implements AutoSetupMasterDataTab {
	private static final long serialVersionUID = 787746123992509086L;
	
	private QTimeSetupTableModel qtTableModel = new QTimeSetupTableModel();
	private JTable tblQT = new JTable(qtTableModel);
	private TableColumnAdjuster colAdjuster = new TableColumnAdjuster(tblQT);

	public QTimeAutoSetupPanel() {
		initComponents();
	}

	private void initComponents() {
		setLayout(new MigLayout());
		
		// Auto-resize is off so columns keep the widths set by the column adjuster and the table
		// scrolls sideways instead of squeezing them.
		tblQT.setPreferredScrollableViewportSize(new Dimension(1180, 600));
		tblQT.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane scrollPane = new JScrollPane(tblQT);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(scrollPane, "grow");
	}

	@Override
	public String getTitle() {
		return "Q-Time";
	}

	@Override
	public void setData(ExportMainPD exportMainPD, MainPDOperation mainPDOpe, ErfsaService service) {
		qtTableModel.setData(exportMainPD);
		colAdjuster.adjustColumns();
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// Redraws the whole Q-Time table when a change covers all columns (-1,
		// TableModelEvent.ALL_COLUMNS) or column 0; changes to other single columns are ignored.
		if (-1 == e.getColumn() || 0 == e.getColumn()) {
			qtTableModel.fireTableDataChanged();
		}
	}
}
