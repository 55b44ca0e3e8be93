/*
 * Provides the "Rework" tab, where a maintainer edits the rework settings of every PD on the
 * branch. refreshData loads POR rework data from the server into porDataMap and fills the main
 * table and the shared PD combo. Selecting a main-table row shows that PD's POR reworks on the
 * left and its own reworks on the right. The copy, plus and minus buttons edit the right-hand
 * list, and the prefill button overwrites the values of all PDs in a background task. Until
 * refreshData has run once, porDataMap is empty and mainpd is null.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AbstractSpecEditMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataService;
import com.jalderia.erfsa.client.gui.util.AutoResizeComboBox;
import com.jalderia.erfsa.client.gui.util.NonModifiableTableCellRenderer;
import com.jalderia.erfsa.client.gui.util.PDComboBoxRenderer;
import com.jalderia.erfsa.client.gui.util.PDTableCellRenderer;
import com.jalderia.erfsa.client.gui.util.PopupCellEditor;
import com.jalderia.erfsa.client.gui.util.PositiveIntegerTextField;
import com.jalderia.erfsa.client.gui.util.SwingBackgroundTask;
import com.jalderia.erfsa.serializables.PDMatcher;
import com.jalderia.erfsa.serializables.mds.Rework;
import com.jalderia.erfsa.serializables.siview.setup.ExportReworkProcess;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.slf4j.LoggerFactory;

public class ReworkSpecEditPanel extends AbstractSpecEditMasterDataTab {

	private static final long serialVersionUID = 4009614965791304689L;
	
	/**
	 * Holds the main PD ID for which porDataMap was last loaded. It stays null until the first
	 * refresh, so that first call always hits the server.
	 */
	private String mainpd;
	/**
	 * Maps POR rework data by a matcher built from a PD's main PD name, module, PD name and OpeNo.
	 * The map starts empty, so lookups before the first refresh return null. The current map
	 * object is also handed to each popup action.
	 */
	private Map<PDMatcher, ReworkDataResult> porDataMap = new HashMap<PDMatcher, ReworkDataResult>();
	
	private ReworkEditMainTableModel mainTableModel = new ReworkEditMainTableModel();
	private JTable tblMain = new JTable(mainTableModel);
	
	private ReworkEditSvTableModel svTableModel = new ReworkEditSvTableModel();
	private JTable tblSv = new JTable(svTableModel);
	
	private ReworkEditErfTableModel erfTableModel = new ReworkEditErfTableModel();
	private JTable tblErf = new JTable(erfTableModel);
	
	/**
	 * One combo serves as the cell editor for two columns: the responsible-operation column in the
	 * main table and the join OpeNo column in the ERF table. setComboBoxData casts its model to
	 * DefaultComboBoxModel, so the combo must keep that model type.
	 */
	private JComboBox cmbPDs = new AutoResizeComboBox();
	
	/**
	 * This menu is reused. showPopupMenu clears it on every trigger before adding the action for
	 * the clicked row.
	 */
	private JPopupMenu popup = new JPopupMenu();
	
	public ReworkSpecEditPanel(ErfMasterDataService serviceProvider) {
		super(serviceProvider);
		
		initComponents();
	}
	
	@Override
	public String getTitle() {

		return "Rework";
	}

	@Override
	public void refreshData() throws Exception {
		String mainpdID = mdService.getMainPD();
		
		if (mainpd == null || !mainpd.equals(mainpdID)) {
			// do this only if Main PD changed!
			porDataMap = erfsaService.getServerInterface().getPORReworkData(mainpdID);
			mainpd = mainpdID;
		}

		// Fills the table and the combo from the same list. Because "None" is the combo's first
		// entry, PD i ends up at combo index i+1.
		List<PD> pds = sml.getPDList().getAllPDsWithoutRecursion();
		mainTableModel.setData(pds, porDataMap);
		setComboBoxData(cmbPDs, pds);
	}
	
	private void initComponents() {
		// -------------------------------------------------------------
		// MigLayout
		// -------------------------------------------------------------
		setLayout(new MigLayout("fill", "[fill, grow]10[fill]10[fill, grow]", 
								        "[fill, grow][fill, grow][fill, grow][fill, grow]"));
		
				
	    // Stops an open cell edit when focus leaves the table, such as when a button is clicked,
	    // so the button's action works on the edited value.
	    tblMain.putClientProperty("terminateEditOnFocusLost", true);
		tblMain.setDefaultRenderer(Object.class, new NonModifiableTableCellRenderer());
		tblMain.getColumnModel().getColumn(ReworkEditMainTableModel.COLUMN.ERF_RESPONSIBLE_OPE_NO.getIndex()).setCellRenderer(new PDTableCellRenderer());
		tblMain.getColumnModel().getColumn(ReworkEditMainTableModel.COLUMN.ERF_RESPONSIBLE_OPE_NO.getIndex()).setCellEditor(new DefaultCellEditor(cmbPDs));
		tblMain.getColumnModel().getColumn(ReworkEditMainTableModel.COLUMN.ERF_REWORK_CNT.getIndex()).setCellEditor(new DefaultCellEditor(new PositiveIntegerTextField()));
		tblMain.getColumnModel().getColumn(ReworkEditMainTableModel.COLUMN.ERF_PROCESS_CNT.getIndex()).setCellEditor(new DefaultCellEditor(new PositiveIntegerTextField()));
		// Single selection lets getSelectedPD map the one selected row to the PD whose reworks
		// appear below.
		tblMain.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Also fires when the selection is cleared. pdSelected treats a null PD as no selection
		// and empties both lower tables.
		tblMain.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				pdSelected();
			}
		});
		// Checks on both press and release because platforms raise the popup trigger on different
		// mouse events.
		tblMain.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				showPopupMenu(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopupMenu(e);
			}
		});
		

		tblSv.setDefaultRenderer(Object.class, new NonModifiableTableCellRenderer());

		tblErf.putClientProperty("terminateEditOnFocusLost", true);
		tblErf.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Besides this editor, the double-click listener below opens the rework route selection
		// dialog for this column.
		tblErf.getColumnModel().getColumn(ReworkEditErfTableModel.COLUMN.REWORK_ROUTE.getIndex()).setCellEditor(new PopupCellEditor());
		tblErf.getColumnModel().getColumn(ReworkEditErfTableModel.COLUMN.JOIN_OPENO.getIndex()).setCellEditor(new DefaultCellEditor(cmbPDs));
		tblErf.getColumnModel().getColumn(ReworkEditErfTableModel.COLUMN.JOIN_OPENO.getIndex()).setCellRenderer(new PDTableCellRenderer());
		tblErf.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a double-click on the rework route column of a row that has a Rework opens
				// the dialog.
				if (e.getClickCount() != 2)
					return;
				int col = tblErf.columnAtPoint(e.getPoint());
				if (ReworkEditErfTableModel.COLUMN.REWORK_ROUTE.getIndex() != col)
					return;
				int row = tblErf.rowAtPoint(e.getPoint());
				Rework rework = erfTableModel.getReworkAtRow(row);
				if (rework == null)
					return;
				
				setReworkRoute(row);
			}
		});
		
	
		// ---------------
		// Add components
		// ---------------
		JScrollPane upper = new JScrollPane(tblMain);
		// The layout has five rows: the main table, the two labels, the POR table with the copy
		// button and the ERF table, the plus and minus panel, and the prefill button. Only the
		// outer columns grow.
		add(upper, "span 3, wrap");

		add(new JLabel("Original Reworks"), "span 2");
		add(new JLabel("ERF Reworks"), "wrap");

		JScrollPane lowerLeft = new JScrollPane(tblSv);
		add(lowerLeft);

		JButton btnCopy = new JButton(">");
	    btnCopy.setFont(btnCopy.getFont().deriveFont(20));
		btnCopy.setPreferredSize(new Dimension(30,30));
		btnCopy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyRework();
			}
		});
		add(btnCopy, "hmax 30");

		JScrollPane lowerRight = new JScrollPane(tblErf);
		add(lowerRight, "wrap");
		
		// The growing first column pushes the plus and minus buttons to the right edge.
		JPanel pnlReworkButtons = new JPanel(new MigLayout("fill, ins 0", "[grow, right][right]", "[fill, grow]"));
		add(pnlReworkButtons, "span 3, wrap");
		
		JButton btnPlus = new JButton("+");
	    btnPlus.setFont(btnPlus.getFont().deriveFont(20));
		btnPlus.setPreferredSize(new Dimension(30,30));
		btnPlus.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addRework();
			}
		});
		pnlReworkButtons.add(btnPlus);
		
		JButton btnMinus = new JButton("-");
	    btnMinus.setFont(btnMinus.getFont().deriveFont(20));
		btnMinus.setPreferredSize(new Dimension(30,30));
		btnMinus.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeRework();
			}
		});
		pnlReworkButtons.add(btnMinus);
		
		JButton btnPrefill = new JButton("Pre-populate Rework values");
		btnPrefill.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				prepopulate();
			}
		});
		add(btnPrefill, "span 3");
		
		// -----------------
		// Table Cell Combo
		// -----------------
		cmbPDs.setRenderer(new PDComboBoxRenderer(cmbPDs.getModel()));
	}

	/**
	 * Rebuilds the combo with the String "None" first and then each PD, so the combo holds mixed
	 * item types.
	 */
	private void setComboBoxData(JComboBox cmb, List<PD> pds) {

		DefaultComboBoxModel model = (DefaultComboBoxModel) cmb.getModel();
		model.removeAllElements();
		model.addElement("None");
		for (PD pd : pds)
			model.addElement(pd);
	}
	
	/**
	 * Shows the POR reworks whose matcher equals the selected PD's matcher, or an empty list when
	 * there are none. The ERF table gets the PD's own rework list.
	 */
	private void pdSelected() {

		PD pd = getSelectedPD();
		
		if (pd == null) {
			svTableModel.setData(null);
			erfTableModel.setData(null);
		} else {
			ReworkDataResult porData = porDataMap.get(ReworkUtil.getPDMatcher(pd));
			svTableModel.setData(porData == null ? null : porData.getReworks());
			erfTableModel.setData(pd.getReworks());
		}
	}

	private PD getSelectedPD() {

		int row = tblMain.getSelectedRow();
		PD pd = mainTableModel.getPDAtRow(row);
		return pd;
	}

	/**
	 * Uses the row under the pointer rather than the selected row. The menu is cleared before the
	 * null check, so a click outside any PD row shows nothing and leaves no stale action behind.
	 */
	private void showPopupMenu(MouseEvent e) {

		if (!e.isPopupTrigger())
			return;
		
		popup.removeAll();
		
		int row = tblMain.rowAtPoint(e.getPoint());
		PD pd = mainTableModel.getPDAtRow(row);

		if (pd == null)
			return;
		
		popup.add(new CopyPOR2ERFAction(pd, sml.getPDList(), porDataMap, mainTableModel, erfTableModel));
		
		popup.show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Returns true as soon as any PD on the branch has a non-null, non-empty rework list.
	 */
	private boolean hasErfReworks() {
		for (PD pd : sml.getPDList().getAllPDsWithoutRecursion())
			if (pd.getReworks() != null && !pd.getReworks().isEmpty())
				return true;
		return false;
	}
	
	/**
	 * Asks for confirmation only when reworks already exist; answering No or closing the dialog
	 * aborts. The prefill uses mainpd cached by the last refreshData. It needs parentPanel for the
	 * progress display, which is hidden again on both success and failure.
	 */
	private void prepopulate() {

		/* Check whether any PD on the branch has ERF Reworks */
		if (hasErfReworks()) {
			int answer = JOptionPane.showOptionDialog(this, "Do you want to overwrite all existing Rework values in this branch?", "Pre-fill Rework values", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, JOptionPane.YES_OPTION);
			if (JOptionPane.YES_OPTION != answer)
				return;
		}

		if (parentPanel == null)
			throw new RuntimeException("The parent panel needs to be set.");
		
		new SwingBackgroundTask<Void>() {

			@Override
			public Void doWork() throws Exception {
				serviceProvider.prefill(erfsaService, sml.getPDList(), sml.getPDList().getAllPDsWithoutRecursion(), mainpd);
				return null;
			}

			@Override
			public void whenStarting() {
				parentPanel.displayProgress("Pre-populating Rework values...");
			}

			@Override
			public void whenDone(Void result) throws Exception {
				// Redraws the main and ERF tables from their models after the prefill. The POR
				// table is left as it was because porDataMap is not reloaded.
				mainTableModel.fireTableDataChanged();
				erfTableModel.fireTableDataChanged();
				parentPanel.hideProgress();
			}

			@Override
			public void whenException(Throwable exception) {
				parentPanel.hideProgress();
				LoggerFactory.getLogger(ReworkSpecEditPanel.class).error("Error pre-populating Rework values", exception);
				JOptionPane.showMessageDialog(ReworkSpecEditPanel.this, exception.getMessage(), "Error pre-populating Rework values", JOptionPane.ERROR_MESSAGE);
			}

		}.execute();
	}

	private void addRework() {
		// Appends an empty Rework. Its route and join operation are then filled in through the ERF
		// table's editors.
		erfTableModel.addRework(new Rework());
	}
	
	private void removeRework() {
		// Removes the row currently selected in the ERF table.
		erfTableModel.removeRework(tblErf.getSelectedRow());
	}
	
	/**
	 * Each selected POR row becomes a new ERF Rework with the same route. The join PD is resolved
	 * by OpeNo on the branch and is used only when exactly one PD matches. With zero or several
	 * matches, a warning is shown and the rework is still added with no join PD. For example, an
	 * OpeNo that matches two PDs gives a warning plus a rework whose join PD the user must pick by
	 * hand.
	 */
	private void copyRework() {
		for (int row : tblSv.getSelectedRows()) {
			ExportReworkProcess orig = svTableModel.getReworkAtRow(row);
			if (orig == null)
				continue;

			PD joinPD = null;
			// first look for a PD with the same Join OpeNo
			List<PD> joinPDMatches = sml.getPDList().findPDByOpeNo(orig.getJoinOpeNo());
			if (joinPDMatches.isEmpty()) {
				JOptionPane.showMessageDialog(this, 
						"<html>No PD that matches the Join OpeNo " +
						orig.getJoinOpeNo() +
						" for the rework route " +
						orig.getMainPDID().getIdentifier() +
						" could be found on the ERF branch.<br>" +
						"Please adjust it manually or remove the rework.</html>", 
						"Join OpeNo not found", 
						JOptionPane.WARNING_MESSAGE);
			} else if (joinPDMatches.size() == 1) {
				joinPD = joinPDMatches.get(0);
			} else {
				JOptionPane.showMessageDialog(this, 
						"<html>Multiple PDs that match the Join OpeNo " +
						orig.getJoinOpeNo() +
						" for the rework route " +
						orig.getMainPDID().getIdentifier() +
						" have been found on the ERF branch.<br>" +
						"Please select the PD manually.</html>", 
						"Multiple Join OpeNo matches not found", 
						JOptionPane.WARNING_MESSAGE);
			}

			Rework rework = new Rework(orig.getMainPDID().getIdentifier(), joinPD);
			erfTableModel.addRework(new Rework(rework));
		}
	}
	
	/**
	 * Does nothing when the dialog is cancelled, because selectReworkRoute then returns null.
	 * Otherwise it writes the route into the cell and repaints that row.
	 */
	private void setReworkRoute(int row) {
		
		String selectedReworkRoute = ReworkUtil.selectReworkRoute(this, erfsaService);
		if (selectedReworkRoute != null) {
			tblErf.setValueAt(selectedReworkRoute, row, ReworkEditErfTableModel.COLUMN.REWORK_ROUTE.getIndex());
			erfTableModel.fireTableRowsUpdated(row, row);
		}
	}
}
