/*
 * Edits queue-time overrides for the PDs of the current main PD in two linked tables. The upper
 * table lists PDs, and selecting one loads that PD's queue times into the lower table and narrows
 * the target and action operation choices. refreshData loads the SV queue times, cached per main
 * PD ID, maps them onto the PDs via QTimeUtil and resets both tables. The + and - buttons add an
 * ERF-only queue time, or remove one, which reverts an SV-backed row to its SV values. Combo-box
 * edits commit editing in both tables and select the previous row again.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.qtime;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.IMasterDataService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AbstractSpecEditMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataService;
import com.jalderia.erfsa.client.gui.util.AutoResizeComboBox;
import com.jalderia.erfsa.client.gui.util.NonModifiableTableCellRenderer;
import com.jalderia.erfsa.client.gui.util.PDComboBox;
import com.jalderia.erfsa.client.gui.util.PDComboBoxCellEditor;
import com.jalderia.erfsa.client.gui.util.PDComboBoxModel;
import com.jalderia.erfsa.client.gui.util.PDComboBoxRenderer;
import com.jalderia.erfsa.client.gui.util.PositiveIntegerTextField;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.util.Helper;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class QTimeSpecEditPanel extends AbstractSpecEditMasterDataTab {
	private static final long serialVersionUID = 4194341385077071378L;
	private static final String TITLE = "Q-Time";
	
	private QTimeEditTableModel qtTableModel = new QTimeEditTableModel();
	private JTable tblQT = new JTable(qtTableModel);
	private QTActionTableModel qtActionTableModel = new QTActionTableModel();
	private JTable tblQTAction = new JTable(qtActionTableModel);
	
	/**
	 * Cell editors for the lower table's action columns, plus criticality for the upper table; all
	 * of them share one item listener.
	 */
	private AutoResizeComboBox cmbAction;
	private AutoResizeComboBox cmbResonCode;
	private AutoResizeComboBox cmbTiming;
	private AutoResizeComboBox cmbMsgID;
	private AutoResizeComboBox cmbReworkID;
	private AutoResizeComboBox cmbCriticality;
	
	/**
	 * Choice models for the target and action operation numbers. updateComboBoxes fills both with
	 * the PD list, and queueTimeSelected narrows them to the selected PD row.
	 */
	private PDComboBoxModel targetOpeNoModel = new PDComboBoxModel(true); 
	private PDComboBox cmbTargetOpeNo = new PDComboBox(targetOpeNoModel);
	private PDComboBoxModel actionOpeNoModel = new PDComboBoxModel(false);
	private AutoResizeComboBox cmbActionOpeNo = new AutoResizeComboBox(actionOpeNoModel);
	
	private JPopupMenu popup = new JPopupMenu();
	
	/**
	 * Lists the combo boxes are built from; they stay empty until setService calls initData.
	 */
	private Vector<String> availableActions = new Vector<String>();
	private Vector<String> availableResonCodes = new Vector<String>();
	private Vector<String> availableMsgIDs = new Vector<String>();
	private Vector<String> availableReworkIDs = new Vector<String>();
	private Vector<String> availableCriticalities = new Vector<String>();
	
	/**
	 * SV queue times cached for the main PD named by mainpd; loadQueueTimes reloads them only when
	 * either field is null or the main PD ID differs.
	 */
	private List<QueueTime> svQueueTimes;
	private String mainpd = null; 
	
	public QTimeSpecEditPanel(ErfMasterDataService serviceProvider) {
		super(serviceProvider);
		initComponents();
	}
		
	/**
	 * Appends the configured values to the choice lists; rework IDs are the routes of type
	 * "Rework".
	 */
	private void initData() {
		availableActions.addAll(erfsaService.getConfigManager().getQTimeActions());
		availableResonCodes.addAll(erfsaService.getConfigManager().getQTimeReasonCodes());
		availableMsgIDs.addAll(erfsaService.getConfigManager().getQTimeMsgIDs());
		availableReworkIDs.addAll(erfsaService.getMainDataMgr().getRoutesByType("Rework"));
		availableCriticalities.addAll(erfsaService.getConfigManager().getQTimeCriticalities());
	}
	
	private void initComponents() {
		// One column, top to bottom: the upper table, the lower table and the button row.
		setLayout(new MigLayout("fill, flowy", "[fill, grow]", "[fill, grow][fill, grow]"));
		
		ItemListener comboBoxListender = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A selection change fires a DESELECTED event and a SELECTED event; only the
				// second is handled.
				if (ItemEvent.SELECTED != e.getStateChange())
					return; 

				// Choosing "None" as the target operation changes what the PD row shows, so both
				// tables are refreshed, and the upper one keeps its selection.
				if (e.getSource().equals(cmbTargetOpeNo) && "None".equals(e.getItem())) {
					qtActionTableModel.fireTableDataChanged();
					refreshQTAreaTable();
				}
				else if (e.getSource().equals(cmbAction)) {
					QueueTime qt = qtActionTableModel.getQueueTimeAtRow(tblQTAction.getSelectedRow());
					resetQTAction(qt);
					checkTargetOpeNo();
					qtActionTableModel.fireTableDataChanged();
				}
					
				
				// Ending the edit right after a choice writes the value into the model at once;
				// the row is selected again so the lower table stays bound to the same PD.
				if (tblQT.isEditing()) {
					int selRow = tblQT.getSelectedRow();
					tblQT.getCellEditor().stopCellEditing();
					tblQT.getSelectionModel().setSelectionInterval(selRow, selRow);
				}
				if (tblQTAction.isEditing()) {
					int selRow = tblQTAction.getSelectedRow();
					tblQTAction.getCellEditor().stopCellEditing();
					tblQTAction.getSelectionModel().setSelectionInterval(selRow, selRow);
				}
			}
		};
		
		cmbTiming = new AutoResizeComboBox(new String[] {"PRE", "POST"});
		cmbTiming.addItemListener(comboBoxListender);
		
		cmbAction = new AutoResizeComboBox(availableActions);
		cmbAction.addItemListener(comboBoxListender);
		
		cmbResonCode = new AutoResizeComboBox(availableResonCodes);
		cmbResonCode.addItemListener(comboBoxListender);
		
		cmbMsgID = new AutoResizeComboBox(availableMsgIDs);
		cmbMsgID.addItemListener(comboBoxListender);
		
		cmbReworkID = new AutoResizeComboBox(availableReworkIDs);
		cmbReworkID.addItemListener(comboBoxListender);
		
		cmbCriticality = new AutoResizeComboBox(availableCriticalities);
		cmbCriticality.addItemListener(comboBoxListender);
		
		cmbTargetOpeNo.addItemListener(comboBoxListender);
		cmbTargetOpeNo.setRenderer(new PDComboBoxRenderer(targetOpeNoModel));
		
		cmbActionOpeNo.addItemListener(comboBoxListender);
		cmbActionOpeNo.setRenderer(new PDComboBoxRenderer(actionOpeNoModel));
				
		
		// qt table
		tblQT.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		tblQT.setDefaultRenderer(Object.class, new NonModifiableTableCellRenderer());	
		// By the upper model's column order, column 4 edits the target operation number and column
		// 5 the criticality.
		tblQT.getColumnModel().getColumn(4).setCellEditor(new PDComboBoxCellEditor(cmbTargetOpeNo));
		tblQT.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(cmbCriticality));
		
		tblQT.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Each selection change, including clearing it, reloads the lower table through
		// queueTimeSelected.
		tblQT.getSelectionModel().addListSelectionListener(new ListSelectionListener() {			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				queueTimeSelected();			
			}
		});
		
		// Press and release are both checked because platforms differ in which of them is the
		// popup trigger.
		tblQT.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {}
			@Override
			public void mousePressed(MouseEvent e) {
				showPopupMenu(e);
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				showPopupMenu(e);
			}
			@Override
			public void mouseEntered(MouseEvent e) {	}
			@Override
			public void mouseExited(MouseEvent e) {}
		});
		
		// qt action table
		tblQTAction.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		// Autoresize is off so the many action columns keep their widths and the pane scrolls
		// sideways.
		tblQTAction.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tblQTAction.setDefaultRenderer(Object.class, new NonModifiableTableCellRenderer());
		
		// Column 7 takes a positive integer. Columns 8 to 13 use the action, reason, timing,
		// action-operation, rework and message choices in that order.
		tblQTAction.getColumnModel().getColumn(7).setCellEditor(new DefaultCellEditor(new PositiveIntegerTextField()));
		tblQTAction.getColumnModel().getColumn(10).setCellEditor(new DefaultCellEditor(cmbTiming));
		tblQTAction.getColumnModel().getColumn(8).setCellEditor(new DefaultCellEditor(cmbAction));
		tblQTAction.getColumnModel().getColumn(9).setCellEditor(new DefaultCellEditor(cmbResonCode));
		tblQTAction.getColumnModel().getColumn(11).setCellEditor(new DefaultCellEditor(cmbActionOpeNo));
		tblQTAction.getColumnModel().getColumn(12).setCellEditor(new DefaultCellEditor(cmbReworkID));
		tblQTAction.getColumnModel().getColumn(13).setCellEditor(new DefaultCellEditor(cmbMsgID));
		
		tblQTAction.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblQTAction.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {}
			@Override
			public void mousePressed(MouseEvent e) {
				showPopupMenu(e);
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				showPopupMenu(e);
			}
		});
		
		JScrollPane upper = new JScrollPane(tblQT);
		add(upper);
		
		JScrollPane lower = new JScrollPane(tblQTAction);
		add(lower);
		
		JPanel pnlButtons = new JPanel(new MigLayout("fill, ins 0", "[grow, right][right]", "[fill, grow]"));
		add(pnlButtons);
		
		JButton btnPlus = new JButton("+");
		btnPlus.setFont(btnPlus.getFont().deriveFont(20));
		btnPlus.setPreferredSize(new Dimension(30, 30));
		btnPlus.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				addQTAction();
			}
		});
		pnlButtons.add(btnPlus);
		
		JButton btnMinus = new JButton("-");
		btnMinus.setFont(btnMinus.getFont().deriveFont(20));
		btnMinus.setPreferredSize(new Dimension(30, 30));
		btnMinus.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				removeQTAction();
			}
		});
		pnlButtons.add(btnMinus);

	}
	
	
	/**
	 * With no selected PD, the lower table is emptied and the operation choices are left
	 * unchanged. Otherwise the PD's queue times fill the lower table, and both operation models
	 * are narrowed to the selected row.
	 */
	private void queueTimeSelected() {
		PD pd = getSelectedPD();
		if (pd == null) {
			qtActionTableModel.setData(null);
			return;
		}
		
		qtActionTableModel.setData(pd.getQueueTimes());
		
		// ajust target operNo and actionOpeNo
		int row = tblQT.getSelectedRow();
		targetOpeNoModel.updateValidPDs(row);
		targetOpeNoModel.resetSelectionIfRequired();
		actionOpeNoModel.updateValidPDs(row);
	}
	
	/**
	 * The new row starts at the selected PD's operation and sequence with a spec limit of 0. If
	 * the PD already has queue times, end operation, end sequence and criticality come from the
	 * first one, each taking the ERF value where set and the SV value otherwise. For example, an
	 * ERF end opeNo of null with an SV end opeNo of X gives X.
	 */
	private void addQTAction() {
		PD pd = getSelectedPD();
		if (pd == null)
			return;

		// take end opeNo, end seqNo and criticality from first row
		QueueTime first = pd.getQueueTimes().isEmpty() ? null : pd.getQueueTimes().get(0);
		QueueTime newQT = new QueueTime.QTimeBuilder(pd.getNameMainPD())
			.setStartOpeNo(pd.getOperId())
			.setStartSeqNo(pd.getSVSeqNo())
			.setErfSpecLimit(0)	
			.createQueueTime();
			
		if (first != null) {
			newQT.setErfEndOpeNo(first.getErfEndOpeNo() == null ? first.getSvEndOpeNo() : first.getErfEndOpeNo());
			newQT.setErfEndSeqNo(first.getErfEndSeqNo() == null ? first.getSvEndSeqNo() : first.getErfEndSeqNo());
			newQT.setErfCriticality(first.getErfCriticality() == null ? first.getSvCriticality() : first.getErfCriticality());
		}
		
		pd.getQueueTimes().add(newQT);
		qtActionTableModel.fireTableDataChanged();
	}
	
	/**
	 * A row with no SV action exists only in ERF and is deleted. A row with an SV action is kept,
	 * and all its ERF overrides are cleared so it shows the SV values again. Afterwards the upper
	 * table is refreshed with its selection kept.
	 */
	private void removeQTAction() {
		PD pd = getSelectedPD();
		if (pd == null)
			return;

		QueueTime qt = qtActionTableModel.getQueueTimeAtRow(tblQTAction.getSelectedRow());
		if (qt == null)
			return;

		if (qt.getSvAction() == null) {
			pd.getQueueTimes().remove(qt);
		}
		else {
			// clear the data
			qt.setErfEndOpeNo(null);
			qt.setErfEndSeqNo(null);
			qt.setErfSpecLimit(null);	
			qt.setErfAction(null);
			qt.setErfCriticality(null);
			resetQTAction(qt);
		}
		
		qtActionTableModel.fireTableDataChanged();
		refreshQTAreaTable();
	}
	
	/**
	 * Clears the fields that depend on the action; a null argument, as when no lower row is
	 * selected, is ignored.
	 */
	private void resetQTAction(QueueTime qt) {
		if (null == qt)
			return;
		qt.setErfReasonCode(null);
		qt.setErfTiming(null);
		qt.setErfActionOpeNo(null);
		qt.setErfReworkId(null);
		qt.setErfMsgId(null);
	}

	/**
	 * Uses the cache when the requested ID equals the cached main PD. refreshData sets mainpd only
	 * after this returns, so a load that throws leaves the old key in place.
	 */
	private void loadQueueTimes(final String mainpdID) throws Exception {
		if (svQueueTimes == null || mainpd == null || !mainpd.equals(mainpdID)) {
			svQueueTimes = mdService.loadQueueTimes(mdService.getMainPD());
		}
	}
	
	/**
	 * Both operation choice models get the same flat PD list as the upper table.
	 */
	private void updateComboBoxes() {
		List<PD> pds = sml.getPDList().getAllPDsWithoutRecursion();
		targetOpeNoModel.setData(pds);
		actionOpeNoModel.setData(pds);
	}
	
	/**
	 * Works on the selected lower row. If its ERF end operation number is empty, the end operation
	 * and sequence are copied together from SV and the upper table is refreshed.
	 */
	private void checkTargetOpeNo() {
		int row = tblQTAction.getSelectedRow();
		QueueTime qt = qtActionTableModel.getQueueTimeAtRow(row);
		if (qt == null)
			return;
		
		if (Helper.isStrEmpty(qt.getErfEndOpeNo())) {
			qt.setErfEndOpeNo(qt.getSvEndOpeNo());
			qt.setErfEndSeqNo(qt.getSvEndSeqNo());
			refreshQTAreaTable();
		}		
	}
	
	/**
	 * fireTableDataChanged clears the JTable selection, so the row is selected again, which also
	 * reloads the lower table. A value of -1, meaning no selection, is left as it is.
	 */
	private void refreshQTAreaTable() {
		int selRow = tblQT.getSelectedRow();
		qtTableModel.fireTableDataChanged();
		if (selRow >= 0)
			tblQT.getSelectionModel().setSelectionInterval(selRow, selRow);
	}
	
	/**
	 * The menu is rebuilt on each trigger with one copy action for the row under the pointer: the
	 * whole PD in the upper table, or one queue time in the lower table. No menu appears over an
	 * empty row or over a PD without queue times.
	 */
	private void showPopupMenu(final MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		
		popup.removeAll();
		if (tblQT.equals(e.getComponent())) {
			int row = tblQT.rowAtPoint(e.getPoint());
			PD pd = qtTableModel.getPDAtRow(row);
			if (pd == null || pd.getQueueTimes().isEmpty())
				return;
			
			popup.add(new CopyPOR2ERFAction(pd, qtTableModel));
		}
		else if (tblQTAction.equals(e.getComponent())) {
			int row = tblQTAction.rowAtPoint(e.getPoint());
			QueueTime qt = qtActionTableModel.getQueueTimeAtRow(row);
			if (qt == null)
				return;
			
			popup.add(new CopyPOR2ERFAction(qt, qtActionTableModel));
		}
		
		popup.show(e.getComponent(), e.getX(), e.getY());
	}
	
	/** {@inheritDoc} **/
	@Override
	public String getTitle() {
		return TITLE;
	}
	
	/** {@inheritDoc} **/
	@Override
	public void setService(ErfsaService erfsaService, IMasterDataService mdService) {
		// The super call comes first so that erfsaService is set before initData reads
		// configuration from it.
		super.setService(erfsaService, mdService);
		initData();
	}
	
	/** {@inheritDoc} **/
	@Override
	public void refreshData() throws Exception {
		// Checks the cache, maps the SV queue times onto the PD list and then reloads the upper
		// table. The lower table stays empty until a PD row is selected.
		String mainpdID = mdService.getMainPD();
		loadQueueTimes(mainpdID);
		mainpd = mainpdID;
		
		QTimeUtil.mapQueueTimes(sml, svQueueTimes);
		qtTableModel.setData(sml.getPDList().getAllPDsWithoutRecursion());
		qtActionTableModel.setData(null);
		updateComboBoxes();
	}
	
	/**
	 * Reads the upper table's selected row, which is -1 when nothing is selected; callers treat a
	 * null result as no selection.
	 */
	protected PD getSelectedPD() {
		int row = tblQT.getSelectedRow();
		PD pd = qtTableModel.getPDAtRow(row);
		
		return pd;
	}
}
