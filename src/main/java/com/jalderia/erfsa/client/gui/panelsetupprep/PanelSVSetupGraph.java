/*
 * Shows a lot-flow graph beside a table of the selected node's PD list, with a setup task list
 * below, and can add a second, read-only table that compares MM data against that PD list cell by
 * cell. setData stores the PDListMgr, loads queue times for the graph, and then on the event
 * thread fills the left table and starts listening to the graph model. Selecting a node swaps the
 * left table's content. For a SplitMergeLot node, the lot's MM list is also looked up and shown in
 * the right table. The splits held in pdlistsvmm_splits and the manager from setData are shared by
 * the graph callbacks, so setData must come before any setSVMMData_ call.
 */
package com.jalderia.erfsa.client.gui.panelsetupprep;

import com.jalderia.erfsa.bl.splitting.AUTOMATIONTYPE;
import com.jalderia.erfsa.bl.splitting.DifferLevel;
import com.jalderia.erfsa.bl.splitting.MissingLocicalRecipeException;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.PDListSVMM;
import com.jalderia.erfsa.bl.splitting.PDListSVMM_Splits;
import com.jalderia.erfsa.bl.splitting.PDSV_MM;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.tasks.ErfTask;
import com.jalderia.erfsa.client.bl.tasks.ErfTaskExecutionListener;
import com.jalderia.erfsa.client.gui.IMasterDataService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.buttons.PanelSVSetupButtons;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.qtime.QTimeUtil;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.PanelQTService;
import com.jalderia.erfsa.client.gui.pdlistgraph.ChildBranchEdge;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraphModel;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDStartGraphCell;
import com.jalderia.erfsa.client.gui.pdlistgraph.ParentEdge;
import com.jalderia.erfsa.client.gui.pdlistgraph.SplitMergeGraphCell;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionOpenChildBranch;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionOpenParentBranch;
import com.jalderia.erfsa.client.gui.util.JCheckBoxStrikeThrough;
import com.jalderia.erfsa.client.gui.util.JLabelStrikeThrough;
import com.jalderia.erfsa.client.gui.util.JOpaquePanel;
import com.jalderia.erfsa.client.gui.util.JTableSplash;
import com.jalderia.erfsa.client.gui.util.JThreeStateCheckBox;
import com.jalderia.erfsa.client.gui.util.UIFactory;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.matcher.Matcher;
import com.jalderia.fabgui.webgui.gui.dialog.OptionPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself as the action listener of the graph. actionPerformed expects menu items
 * carrying a SplitMergeGraphCell and toggles that cell's hold flag. Inner classes reach the
 * panel's graph, table and MM state directly.
 */
public class PanelSVSetupGraph extends PanelErfsaService implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Background for the MM panel's main PD field when its name differs from the MM list's name;
	 * restored to the field's own colour when it matches.
	 */
	private static Color COLOR_DIFF_ERROR = new Color(255,150,150);

	private Logger logger = LoggerFactory.getLogger(PanelSVSetupGraph.class);
	private JSplitPane outerSplitPane;
	private SetupTaskListPanel setupTaskListPanel;

	/**
	 * The split pane's left side is always the graph. Its right side is either the left table
	 * alone or tableSplitPane holding both tables.
	 */
	private PDListGraph graph;
	private JSplitPane graphTableSplitPane;
	/**
	 * Left table; its main PD field edits reach the MM panel through a document listener.
	 */
	private PDListPanel table;
	/**
	 * Created lazily by _showMM and never replaced afterwards, so null means no MM data has been
	 * shown yet.
	 */
	private PDListSV_MMPanel tableSVMMData;
	/**
	 * Exists only after the first _showMM; removeSVMMData checks it to know whether the layout was
	 * ever switched.
	 */
	private JSplitPane tableSplitPane;

	private PanelSpecSVSetupGraph parentPanel;
	IMasterDataService qtService;
	
    /**
     * Set by setData; setSVMMData_AllSplits and setSVMMData_1Split compare against it and use it
     * to find split lists.
     */
    private PDListMgr pdlistmgr;
    /**
     * Null until MM data is loaded. Whether it is null decides where getPDListSVMM4Update and
     * showMM look for the current MM list.
     */
    private PDListSVMM_Splits pdlistsvmm_splits;

    /**
     * Used as menu item text and compared with equals in actionPerformed, so any text change must
     * stay the same in both places.
     */
    public static final String SPLITMERGE_SETPSMHOLD = "Set Action  Hold for PSM";
    public static final String SPLITMERGE_UNSETPSMHOLD = "Unset Action  Hold for PSM";
    
	/**
	 * Builds the fixed layout: graph and table side by side above the task list. The MM table is
	 * added later on demand. parentPanel must already carry an ErfSpec, since the task list reads
	 * it here.
	 */
	public PanelSVSetupGraph(ErfsaService service, PanelSpecSVSetupGraph parentPanel, IMasterDataService qtService){
		super(new BorderLayout(), service);		
		graph = new PDListGraph(this);
		table = new PDListPanel(service);
		this.parentPanel = parentPanel;
		this.qtService = qtService;

		graphTableSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(graph), new JScrollPane(table));		
		// Gives the graph an initial width of 250 pixels.
		graphTableSplitPane.setDividerLocation(250);

		graph.setBackground(this.getBackground());
		graph.addActionListener(this);

		// Two separate listeners: one opens the context menu on a popup trigger, the other handles
		// double-click navigation.
		graph.addMouseListener(new PopupListener());
		graph.addMouseListener(new MyMouseAdapter());
		
		setupTaskListPanel = new SetupTaskListPanel(getErfsaService(), parentPanel.getErfSpec());
		outerSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, graphTableSplitPane, setupTaskListPanel);
		// A proportional divider location is resolved against the pane's current size, which is
		// zero before display. setData therefore sets 0.7 again once the panel is shown.
		outerSplitPane.setDividerLocation(0.7);
		// Gives the graph and table area 70 percent of any extra height when the panel is resized.
		outerSplitPane.setResizeWeight(0.7);
		outerSplitPane.setDividerSize(5);
		add(outerSplitPane, BorderLayout.CENTER);
	}

	/**
	 * Order matters: the graph gets its data first, and the table reads the graph model's current
	 * object afterwards. A failed queue-time load only warns; the graph then gets areas built from
	 * an empty list.
	 */
	public void setData(PDListMgr rhs) {
		pdlistmgr = rhs;
		List<QueueTime> qtList = new ArrayList<QueueTime>();		
		try {
			qtList.addAll(qtService.loadQueueTimes(rhs.getErfAreas().getMainPD()));
		} catch (Exception e) {
			PanelQTService.showWarningMessage("No Q-Time information for the selected route could be fetched from the database.\nPlease verify the Merge Points with SiView!", null);
		}
		graph.setData(rhs, QTimeUtil.createQTAreasFromQueueTimes(qtList));		
		
		// Deferred to the event thread. The left table shows whatever the graph model holds after
		// setData, and from then on each model change runs MyChangeListener.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {			
				table.setData(((PDListGraphModel)graph.getModel()).get());
				((PDListGraphModel)graph.getModel()).addChangeListener(new MyChangeListener());
			}			
		});
		
		// The progress display brackets the task list reload. setErfSpec is given the spec that
		// parentPanel holds at this moment.
		displayProgress("Loading setup task list...");
		setupTaskListPanel.setErfSpec(parentPanel.getErfSpec());
		outerSplitPane.setDividerLocation(0.7);
		hideProgress();
	}
	
	public void refreshTaskTableAsync(boolean forceUpdate) {
		setupTaskListPanel.refreshDataAsync(forceUpdate);
	}
	
	/**
	 * The matcher decides which tasks the listener is told about; both calls only forward to the
	 * task list panel.
	 */
	public void addErfTaskExecutionListener(Matcher<ErfTask> matcher, ErfTaskExecutionListener listener) {
		setupTaskListPanel.addErfTaskExecutionListener(matcher, listener);
	}
	
	public void removeErfTaskExecutionListener(Matcher<ErfTask> matcher, ErfTaskExecutionListener listener) {
		setupTaskListPanel.removeErfTaskExecutionListener(matcher, listener);
	}

	/**
	 * Finds the list through getPDListSVMM4Update and refreshes it. The list's main PD name is
	 * then written into the left table's field. That fires the field's document listener, which
	 * recolours the MM panel's field. An unknown lot is only logged.
	 */
	public void updateEMSData1Split(String lotname) {
		PDListSVMM myList = getPDListSVMM4Update(lotname);
		if(myList == null)
		{
			logger.info("updateEMSData1Split: have no list for Lot=" + lotname);
			return;
		}
		myList.updateEMSData(); //table
		table.m_txtMainPDName.setText(myList.getNameMainPD_SV());
	}

	/**
	 * Refreshes every loaded split. When no splits are loaded nothing happens.
	 */
	public void updateEMSDataAll() {
		if(pdlistsvmm_splits != null)
		{
			for(PDListSVMM pdlistsvmm : pdlistsvmm_splits)
			{
				pdlistsvmm.updateEMSData(); //graph
			}
		}
	}

	/**
	 * Without a splits map, lotname is ignored and the list currently loaded into the MM table
	 * model is returned, if there is one. With a map, the list is looked up by lot name. Either
	 * way a miss gives null and a warning.
	 */
	private PDListSVMM getPDListSVMM4Update(String lotname) {
		PDListSVMM myList = null;
		if(pdlistsvmm_splits == null)
		{
			if(tableSVMMData != null && tableSVMMData.m_tablemodel != null)	
				myList = tableSVMMData.m_tablemodel.m_pdlistSVSM;	//table
			else
				logger.warn("updateSVMMData1Split - no list to update!");
		}
		else
			myList = pdlistsvmm_splits.get(lotname); // graph
		if(myList == null) logger.warn("getPDListSVMM4Update - got no List");
		return myList;
	}
 
	/**
	 * Replaces the whole splits map and compares it against the manager from setData. The returned
	 * lines describe the differences and are only logged here. Neither table is redrawn by this
	 * call.
	 */
	public Vector<String> setSVMMData_AllSplits(PDListSVMM_Splits splits) throws MissingLocicalRecipeException {
		pdlistsvmm_splits = splits;
		Vector<String> diffs = null;
		logger.info("loadSMSetup: splits=\n" + splits);
		diffs = pdlistsvmm_splits.compare(pdlistmgr);
		logger.info("setSVMMData_AllSplits: compare=" + Helper.vector2String(diffs, "\n"));
		return diffs;
	}

	/**
	 * A null or empty list removes the MM table and returns true. Otherwise the list is merged
	 * into the splits map and compared with the manager's split list for the same lot. The list is
	 * then shown, and the comparison result is returned.
	 */
	public boolean setSVMMData_1Split(PDListSVMM pdlistSVSM) throws MissingLocicalRecipeException {
		if(pdlistSVSM == null || pdlistSVSM.isEmpty())
		{
			removeSVMMData();
			return true;
		}
		if(pdlistsvmm_splits == null)
		{
			// Main-flow to Main-flow, aka no split.
			pdlistsvmm_splits = new PDListSVMM_Splits();
		}
		pdlistsvmm_splits.updateMMData(pdlistSVSM);
		// Needs setData to have run before, since the manager supplies the list to compare with.
		PDList emspdlist = pdlistmgr.getSplitPDList(pdlistSVSM.getLotName());
		boolean listDiffer = pdlistSVSM.compare(emspdlist);
		logger.info("setSVMMData_1Split: listDiffer=" + listDiffer);
		addSVMMData(pdlistSVSM);
		return listDiffer;
	}

	/**
	 * _showMM must run first because it creates tableSVMMData on the first call.
	 */
	private void addSVMMData(PDListSVMM pdlistSVSM) {
		if(pdlistSVSM.isEmpty()) 
		{
			hideProgress();
			return;
		}
		_showMM();
		tableSVMMData.setData(pdlistSVSM); //table
		// A resize weight of 0.5 splits any extra width equally between the PD table and the MM
		// table.
		if(tableSplitPane.getLeftComponent().getPreferredSize().width != 0)
		{
			tableSplitPane.setResizeWeight(0.5);
		}
		else
		{
			logger.info("addSVMMData: Left Component not set");
		}
		if(tableSplitPane.getRightComponent().getPreferredSize().width != 0)
		{			
			// A weight of 0.11 gives the graph 11 percent of extra width and the table pair the
			// remaining 89 percent.
			graphTableSplitPane.setResizeWeight(0.11);
		}
	}

	/**
	 * The MM panel is built once and kept. Its constructor also registers it on the left table
	 * model, which happens only once as well. The left table is wrapped in a fresh scroll pane on
	 * every call. removeSVMMData puts the bare table straight into graphTableSplitPane, which
	 * removes it from any earlier scroll pane, so the old wrapper can't be reused.
	 */
	private void _showMM() {
		if(tableSVMMData == null)
		{
	 		tableSVMMData = new PDListSV_MMPanel(m_service); // table
			JScrollPane leftScroll = new JScrollPane(table);
			tableSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftScroll, new JScrollPane(tableSVMMData));
		} 
		else 
		{
			JScrollPane leftScroll = new JScrollPane(table);
			tableSplitPane.setLeftComponent(leftScroll);
		}
		graphTableSplitPane.setRightComponent(tableSplitPane);
		// Tells the button panel that MM data is on screen; MyChangeListener clears this flag
		// again when a non-lot node is selected.
		if (parentPanel.getButtonPanel() instanceof PanelSVSetupButtons)
			((PanelSVSetupButtons)parentPanel.getButtonPanel()).setMmSetupLoaded(true);
	}
	
	/**
	 * Before the first _showMM the table is still inside its original scroll pane, so nothing is
	 * changed. Afterwards the bare table replaces the pair of tables.
	 */
	private void removeSVMMData()
	{
		if(tableSplitPane != null) graphTableSplitPane.setRightComponent(table); 
	}

	/**
	 * table.getData commits any open cell edit and copies the main PD field into the shown PDList.
	 * Its return value is not needed, because the manager holds the same list.
	 */
	public PDListMgr getData() {
		table.getData();
		return pdlistmgr;
	}

	public SplitMergeLot getActSML(){
		return graph.getActSML();
	}
	
	/**
	 * Open table edits are committed first, so the list is up to date before the graph model
	 * changes. cellsChanged makes the graph redraw the cell with its new hold state.
	 */
	public void actionPerformed(ActionEvent e){
		JMenuItem source = (JMenuItem)(e.getSource());
		table.getData();

		if (source.getActionCommand().equals(SPLITMERGE_SETPSMHOLD)) {
			SplitMergeGraphCell cell = (SplitMergeGraphCell) ((PDListGraphMenuItem) source).source;
			cell.setHoldflag(true);
			((DefaultGraphModel)graph.getModel()).cellsChanged(new Object[]{cell});
		} else if (source.getActionCommand().equals(SPLITMERGE_UNSETPSMHOLD)) {
			SplitMergeGraphCell cell = (SplitMergeGraphCell) ((PDListGraphMenuItem) source).source;
			cell.setHoldflag(false);
			((DefaultGraphModel)graph.getModel()).cellsChanged(new Object[]{cell});
		}
	}

	/**
	 * Runs on every graph model change. It commits table edits and then shows the model's current
	 * object, which may be a PDList, a SplitMergeLotList or a SplitMergeLot. Only a SplitMergeLot
	 * brings the MM table up; any other object removes it and resets the button panel.
	 */
	private class MyChangeListener implements ChangeListener {

		private final static String STATE_CHANGED = "stateChanged";

		public void stateChanged(ChangeEvent e) {
			logger.info(STATE_CHANGED);
			table.getData();
			boolean childselected = false;
			Object o = ((PDListGraphModel)graph.getModel()).get();
			if (o != null && o instanceof SplitMergeLot)
				childselected = true;
			table.setData(o);
			if (childselected) {
				try {
					showMM(o);
				} catch (Exception ex) {
					logger.warn("showMM", e);
				}
			} else {
				if (parentPanel.getButtonPanel() instanceof PanelSVSetupButtons) {
					((PanelSVSetupButtons)parentPanel.getButtonPanel()).resetButtonCaption();
					((PanelSVSetupButtons)parentPanel.getButtonPanel()).setMmSetupLoaded(false);
				}
				removeSVMMData();
			}
		}
		/**
		 * The button caption gets the lot name first. Without a splits map, the existing MM panel
		 * is shown again only if it already holds this lot's list. With a map, the lot's list goes
		 * through setSVMMData_1Split, so a missing or empty list hides the MM table.
		 */
		private void showMM(Object o) throws MissingLocicalRecipeException {

			SplitMergeLot sml = (SplitMergeLot)o;
			String lotname = sml.getLotname();
			if (parentPanel.getButtonPanel() instanceof PanelSVSetupButtons)
				((PanelSVSetupButtons)parentPanel.getButtonPanel()).addLotNameToButtonCaption(lotname);
			if (pdlistsvmm_splits == null) {
				if (tableSVMMData != null) {
					PDListSVMM pdlist = tableSVMMData.m_tablemodel.m_pdlistSVSM; // table
					if (pdlist != null && lotname.equals(pdlist.getLotName()))
						_showMM();
				}
			} else {
				PDListSVMM pdlist = pdlistsvmm_splits.get(lotname);
				setSVMMData_1Split(pdlist);
			}
			
		}
	}

	/**
	 * Double-click navigation on the graph. The graph and the table are hidden while the displayed
	 * lot is switched and shown again afterwards. A click with nothing selected does nothing.
	 */
	private class MyMouseAdapter extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				if (e.getSource() instanceof PDListGraph) {
					PDListGraph g = (PDListGraph)e.getSource();
					Object o = g.getSelectionCell();
					if (o == null)
						return;
					table.setVisible(false);
					g.setVisible(false);
					// A child branch edge opens the lot it belongs to.
					if (o instanceof ChildBranchEdge) {
						SplitMergeLot sml = ((ChildBranchEdge)o).getSplitMergeLot();
						g.setSplitMergeLot(sml);
					} else if (o instanceof ParentEdge) {
						// A parent edge opens the lot four getParent() steps above its own lot.
						// When that gives null, the graph keeps its current lot.
						SplitMergeLot sml = ((ParentEdge)o).getSplitMergeLot();
						SplitMergeLot parent_sml = null;
						if (sml != null && sml.getParent() != null && sml.getParent().getParent() != null)
							parent_sml =  sml.getParent().getParent().getParent().getParent();
						if (parent_sml != null)
							g.setSplitMergeLot(parent_sml);						
					} else if (o instanceof PDStartGraphCell) {
						SplitMergeLot sml = ((PDStartGraphCell)o).getSplitMergeLot();
						SplitMergeLot parent_sml = null;
						// Like the parent edge branch, this one checks the parent and grandparent before
						// walking the four getParent() steps up to the enclosing split lot.
						if (sml != null && sml.getParent() != null && sml.getParent().getParent() != null)
							parent_sml =  sml.getParent().getParent().getParent().getParent();
						if (parent_sml != null)
							g.setSplitMergeLot(parent_sml);			
					}
					g.setVisible(true);
					table.setVisible(true);
				}
			}
		}
	}

	/**
	 * Built anew for each popup trigger from the graph's current selection. The items depend on
	 * the cell type and the menu can stay empty. al is the graph itself, so the menu items report
	 * to the graph's listeners.
	 */
	public class PDListPopupMenu extends JPopupMenu {
		private static final long serialVersionUID = 1L;
		private static final String LOG_FUNC4 = "createPopUp SplitMergeGraphCell c=";
		private static final String LOG_FUNC3 = "createPopUp ParentEdge c=";
		private static final String LOG_FUNC2 = "createPopUp ChildBranchEdge c=";
		private static final String LOG_FUNC1 = "createPopUp PDStartGraphCell c=";
		
		private ActionListener al;
		
		public PDListPopupMenu(ActionListener al) {
			this.al = al;
			if (al instanceof PDListGraph) {
				DefaultGraphCell c = (DefaultGraphCell)((PDListGraph)al).getSelectionCell();
				if (c instanceof ChildBranchEdge) {
					createPopUp((ChildBranchEdge)c);
				} else if (c instanceof ParentEdge) {
					createPopUp((ParentEdge)c);
				} else if (c instanceof PDStartGraphCell) {
					createPopUp((PDStartGraphCell)c);
				} else if (c instanceof SplitMergeGraphCell) {
					createPopUp((SplitMergeGraphCell)c);
				}
			}
		}

		/**
		 * The parent branch action is offered only when the lot has both a parent and a
		 * grandparent.
		 */
		private void createPopUp(PDStartGraphCell c) {
			logger.debug(LOG_FUNC1 + c);

			if (c.getSplitMergeLot() != null && c.getSplitMergeLot().getParent() != null && c.getSplitMergeLot().getParent().getParent() != null) {
				super.add(new ActionOpenParentBranch(graph, c.getSplitMergeLot()));
			}
		}

		/**
		 * A child branch edge always gets the action that opens its child branch.
		 */
		private void createPopUp(ChildBranchEdge c) {
			logger.debug(LOG_FUNC2 + c);

			super.add(new ActionOpenChildBranch(graph, c.getSplitMergeLot()));
		}

		private void createPopUp(ParentEdge c) {
			logger.debug(LOG_FUNC3 + c);

			if (c.getSplitMergeLot() != null && c.getSplitMergeLot().getParent() != null && c.getSplitMergeLot().getParent().getParent() != null) {
				super.add(new ActionOpenParentBranch(graph, c.getSplitMergeLot()));
			}
		}
		/**
		 * Hold items appear only on the cell whose PD is the same object as the split's split PD;
		 * the comparison is by reference. The label offered is the opposite of the current flag,
		 * so choosing it toggles the flag.
		 */
		private void createPopUp(SplitMergeGraphCell c) {
			logger.debug(LOG_FUNC4 + c);
			
			if (c.getPD() == c.getSM().getSplitPD()) {
				if (c.getSM().getHoldflag())
					super.add(new PDListGraphMenuItem(SPLITMERGE_UNSETPSMHOLD, c, al));
				else
					super.add(new PDListGraphMenuItem(SPLITMERGE_SETPSMHOLD, c, al));
			}
		}
		
	}
	
	
	public class PDListGraphMenuItem extends JMenuItem {
		private static final long serialVersionUID = 1L;
		/**
		 * The graph cell the item was created for; actionPerformed casts it to
		 * SplitMergeGraphCell.
		 */
		Object source;
		
		public PDListGraphMenuItem(String text, Object o, ActionListener al) {
			super(text);
			source = o;
			addActionListener(al);
		}
	}
	
	/**
	 * Checks on both press and release because Swing platforms differ in which of the two events
	 * is the popup trigger.
	 */
	public class PopupListener extends MouseAdapter {
		PopupListener() {
		}

		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				if (e.getSource() instanceof PDListGraph) {
					JPopupMenu popup = new PDListPopupMenu((PDListGraph)e.getSource());
					// A menu without items has a very small preferred width. A width above 10
					// pixels is taken to mean the menu has items, so an empty menu never appears.
					if (popup.getPreferredSize().getWidth() > 10) {
						logger.info("maybeShowPopup: popup.getPreferredSize().width=" + popup.getPreferredSize().width);
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
		}
	}

	/**
	 * Left table plus an editable main PD field. The field's text reaches the PDList only when
	 * getData runs. Every change to the field is also passed straight to the MM panel for
	 * colouring.
	 */
	private class PDListPanel extends JOpaquePanel implements DocumentListener {

		private static final long serialVersionUID = 1L;
		private ErfsaService m_service;
		private JTableSplash m_table;
		private PDListTableModel m_tablemodel = new PDListTableModel();
		private JTextField m_txtMainPDName = UIFactory.createGeneralPurposeTextField();
		
		public PDListPanel(ErfsaService m_service) {
			super(new BorderLayout());
			this.m_service = m_service;
			
			m_table = new JTableSplash(m_tablemodel);
			m_table.setColumnWidth(m_tablemodel.columnWidth, 0);
			m_table.setCellSelectionEnabled(true);
			m_table.setAutoCreateColumnsFromModel( true );
			m_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// Cells whose column class is AUTOMATIONTYPE get their own renderer. The class comes
			// from getColumnClass, which probes row 0.
			m_table.setDefaultRenderer(AUTOMATIONTYPE.class, new AutomationTypeCellRenderer());
			
			JOpaquePanel p1 = new JOpaquePanel(new BorderLayout());
			p1.add(new JLabel("MainPD : "), BorderLayout.WEST );
			p1.add(m_txtMainPDName, BorderLayout.CENTER);
			add(p1, BorderLayout.NORTH);
		
			JOpaquePanel p2 = new JOpaquePanel(new BorderLayout());
			// The table is not inside a scroll pane here, so its header would not appear by itself
			// and is placed above it by hand.
			p2.add(m_table.getTableHeader(), BorderLayout.NORTH);
			p2.add(m_table, BorderLayout.CENTER);
			add(p2, BorderLayout.CENTER);
			
			m_txtMainPDName.getDocument().addDocumentListener(this);
		}
		
		/**
		 * Dispatches on the object's type. A SplitMergeLot shows its PD list. Other types,
		 * including null, leave the previous content unchanged.
		 */
		public void setData(Object o)
		{
			if(o instanceof PDList)
				setData((PDList)o);
			else if(o instanceof SplitMergeLotList)
				setData((SplitMergeLotList)o);
			else if(o instanceof SplitMergeLot)
				setData(((SplitMergeLot)o).getPDList());
		}
		
		private void setData(PDList l) {
			// Whether the name field is editable follows the list's own mayEditPDList. Setting the
			// text fires the document listener, which updates the MM panel if it exists.
			m_txtMainPDName.setEditable(l.mayEditPDList());
			setTextNameMainPD(l);
			m_tablemodel.setData(l);
			m_table.setColumnWidth(m_tablemodel.columnWidth, 0);
		}

		private void setTextNameMainPD(PDList l) {
			m_txtMainPDName.setText(l.getNameMainPD_SV());
		}
		
		/**
		 * A lot list's main PD name is shown read-only.
		 */
		private void setData(SplitMergeLotList erfarealist) {
			m_txtMainPDName.setEditable(false);
			m_txtMainPDName.setText(erfarealist.getMainPD());
			m_tablemodel.setData(erfarealist);
			m_table.setColumnWidth(m_tablemodel.columnWidth, 0);
		}
		
		/**
		 * Stops cell editing so a value being typed is committed first. It returns null while a
		 * SplitMergeLotList is shown, because only a PDList takes the field's text back.
		 */
		public PDList getData() {
			m_table.stopCellEditing();	
			PDList l = null;
			if (m_tablemodel.getData() instanceof PDList)
			{
				l = (PDList)m_tablemodel.getData();
			}
			if(l!=null)	l.setNameMainPD_SV(m_txtMainPDName.getText());
			return l;
		}

		public void changedUpdate(DocumentEvent e) {
			// not used...
		}

		/**
		 * setText on a non-empty field fires a remove and then an insert. The MM view is therefore
		 * recoloured twice, the first time with empty text.
		 */
		public void insertUpdate(DocumentEvent e) {
			synchWithSVMMData(e);
		}

		public void removeUpdate(DocumentEvent e) {
			synchWithSVMMData(e);
		}

		/**
		 * Always reads the whole document, not only the changed part. The MM panel may not exist
		 * yet, and then nothing is passed on.
		 */
		private void synchWithSVMMData(DocumentEvent e) {
			try {
				String newMainPD =
					e.getDocument().getText(0, e.getDocument().getLength());
				if(tableSVMMData != null)
				{
					tableSVMMData.updateMainPDView(newMainPD);
				}
			} catch (BadLocationException e1) {
				logger.error("synchWithMMData: " + e);
			}
		}
	}

	/**
	 * Holds either a PDList or a SplitMergeLotList. Each setter clears the other field, so at most
	 * one is set, and both getPD and getRowCount read whichever one it is.
	 */
	private class PDListTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public static final int 	PDCOL = 0;
		public static final int 	OPERIDCOL = 1;
		public static final int 	RECIPECOL = 2;
		public static final int 	ENTITYCOL = 3;
		public static final int 	AUTOMATIONTYPECOL = 4;
		public static final int 	CRITICALCOL = 5;
		public static final int 	PROCESSHOLD = 6;
		public static final int 	RECKINDCOL = 7;
		public static final int 	EQPRECIPEIDCOL = 8;
		public static final int 	INSTRCOL = 9;

		protected final String[] columnNames = {
				"Operation ID",
				"Oper No",
				"Recipe",
				"Tool Id",
				"A3",
				"TC",
				"Hold",
				"Recipe Kind",
				"SV Eqp.RecipeId", 
				"Instructions" };
		
		/**
		 * Pixel widths in the same order as columnNames. Their sum is 160+60+160+60+50*5+100 =
		 * 790.
		 */
		protected final int columnWidth[] = {
                                     	   160,
                                     	   60,
                                     	   160,
                                     	   60,
                                     	   50,
                                     	   50,
                                     	   50,
                                     	   50,
                                          50,
                                     	   100 }; 

		/**
		 * Can be lowered with setColumnCount to hide trailing columns.
		 */
		int columncount = columnNames.length;
		
		PDList m_pdlist;
		SplitMergeLotList m_erfarea;
		
		public PDListTableModel() {
			super();
		}

		public int getWholeWidth() {
			int res = 0;
			for (int i = 0; i < columnWidth.length; i++) {
				res += columnWidth[i];
			}
			return res;
		}

		/**
		 * Adds up the widths of the first untilCol columns; an index below 0 or above 10 counts
		 * all columns. Example: untilCol 3 gives 160+60+160 = 380, and untilCol 11 gives 790.
		 */
		public int getWidthUntil(int untilCol) {
			int res = 0;
			if (untilCol > columnWidth.length || untilCol < 0)
				untilCol = columnWidth.length;
			for (int i = 0; i < untilCol; i++) {
				res += columnWidth[i];
			}
			return res;
		}

		/**
		 * Returns the array itself, so writing into it changes the widths the model reports.
		 */
		public int[] getColWidth() {
			return columnWidth;
		}

		public void setData(SplitMergeLotList erfarea) {
			m_erfarea = erfarea;
			m_pdlist = null;
			fireTableDataChanged();
		}
		
		public void setData(PDList pdlist) {
			m_pdlist = pdlist;
			m_erfarea = null;
			fireTableDataChanged();
		}
		
		public Object getData() {	
			if (m_erfarea != null)
				return m_erfarea;
			else
				return m_pdlist;
		}
		
		public int getColumnCount(){
			return columncount;
		}
		
		/**
		 * Only 1 to 10 is accepted; any other value returns without an event. A valid count fires
		 * a structure change, so the table rebuilds its columns.
		 */
		public void setColumnCount(int i){
			if (i<= columnNames.length && i > 0){
				columncount = i;
			} else return;

			fireTableStructureChanged();
		}

		public int getRowCount() {
			if (m_erfarea != null)
				return m_erfarea.getPDSize();
			else
				return (m_pdlist == null ? 0 : m_pdlist.getPDSize());
		}
		
		private PD getPD(int row) {
			if (m_pdlist != null)
				return m_pdlist.getPD(row);
			else
				return m_erfarea.getPD(row);
		}

		/**
		 * A negative row or a missing PD gives an empty string. The recipe column passes the
		 * service's server interface each time the cell is read. Processed standard PDs always
		 * show COMPLETELY_DISABLED, whatever automation type they store.
		 */
		public Object getValueAt(int row, int col) {
			if (row < 0)
				return "";
			PD pd = getPD(row);
			if (pd == null)
				return "";
			if (col == PDCOL){
				return pd.getNamePD_SV();
			} else if (col == OPERIDCOL) {
				return pd.getOperId_SV();
			} else if (col == RECIPECOL) {
				return pd.getLogicalRecipeId_SV(
						parentPanel.getErfSpec().getGeneral().getErfProductDetails(m_service.getServerInterface(), true),
						m_service.getServerInterface(), true);
			} else if (col == AUTOMATIONTYPECOL) {
				if ( pd.isProcessedStandard()){
					return new AUTOMATIONTYPE("COMPLETELY_DISABLED");
				}
				return new AUTOMATIONTYPE(pd.getAutomationType());
			} else if (col == CRITICALCOL) {
				return pd.isToolCritical();
			} else if (col == PROCESSHOLD) {
				return pd.isProcessHoldActive();
			} else if (col == ENTITYCOL) {
				return pd.getToolId();
			} else if (col == RECKINDCOL) {
				return pd.getKindOfRecipe();
			} else if (col == EQPRECIPEIDCOL) {
				return pd.getToolRecipe();
			} else if (col == INSTRCOL) {
				return pd.getInstructions();
			}				
			return "";
		}

		/**
		 * Only String values on the name, oper number and recipe columns are stored. Any String
		 * edit fires a row update, even on other columns.
		 */
		public void setValueAt(Object aValue, int row, int col) {
			if (aValue instanceof String) {				
				String s = (String)aValue;
				PD pd = getPD(row);
				if (pd == null)
					return;			
				if (col == PDCOL) {
					pd.setNamePD_SV(s);
				}
				else if (col ==  OPERIDCOL) {
					pd.setOperId_SV(s);
				}			
				else if (col == RECIPECOL) {
					pd.setLogicalRecipeId_SV(s);
				}
				fireTableRowsUpdated(row, row);
			}		
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		/**
		 * The value in row 0 decides the class, and that class picks the renderer for the whole
		 * column. A null there falls back to String.
		 */
		public Class<?> getColumnClass(int c) {
			if (getValueAt(0, c) == null) {
				PD pd = getPD(0);
				SplitMergeLot sml = getActSML();
				logger.debug("getColumnClass: no value found" + pd + " " + sml);
				return String.class;
			}
			return getValueAt(0, c).getClass();
		}

		/**
		 * Only the name and oper number columns are editable, and only when the PD's owning list
		 * allows edits. The recipe can be set through setValueAt but not edited from the table.
		 */
		public boolean isCellEditable(int row, int col) {
			PD pd = getPD(row);
			if (pd == null)
				return false;
			if (((col == PDCOL)) && pd.getParent().mayEditPDList())
				return true;
			else if (((col == OPERIDCOL))  && pd.getParent().mayEditPDList())
				return true;
			else
				return false;
		}

	}



	/**
	 * Read-only model over one MM list, with five columns that line up with the first five of the
	 * left table. differ, hasRef2PD and isTheAddedDummy supply the renderers with per-cell
	 * styling.
	 */
	public class PDListSV_MMTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public static final int 	PDCOL = 0;
		public static final int 	OPERIDCOL = 1;
		public static final int 	RECIPECOL = 2;
		public static final int 	ENTITYCOL = 3;
		public static final int 	AUTOMATIONTYPECOL = 4;

		protected final String[] columnNames = { 
				"Operation ID",
				"Oper No",
				"Recipe",
				"Tool Id",
				"A3"};
		protected final int columnWidth[] = 
									{ 
									   140,
									   40,
									   140,
									   40,
									   40};
		int columncount = columnNames.length;
		PDListSVMM m_pdlistSVSM;
		PDListSVMM_Splits m_splits;

		public void setData(PDListSVMM pdlistSVSM) {
			m_pdlistSVSM = pdlistSVSM;
			fireTableDataChanged();
		}

		public void setData(String lotname)
		{
			if(m_splits == null)
			{
				logger.warn("setData no PDListSVMM_Splits set.");
				return;
			}
			m_splits.get(lotname);
		}

		/**
		 * Clears the single list, so the table shows no rows until a list is set again.
		 */
		public void setData(PDListSVMM_Splits splits)
		{
			m_splits = splits;
			m_pdlistSVSM = null;
		}

		public Object getData() {
			return m_pdlistSVSM;
		}

		public int getColumnCount() {
			return columncount;
		}

		public int getRowCount() {
			return (m_pdlistSVSM == null ? 0 : m_pdlistSVSM.size());
		}

		private PDSV_MM getPD(int row) {
			if(m_pdlistSVSM != null)
				return m_pdlistSVSM.getPD(row);
			else
				return null;
		}

		/**
		 * Null strings from the list become empty strings. The automation type column returns an
		 * AUTOMATIONTYPE object, so its column class, and with it its renderer, differs from the
		 * others.
		 */
		public Object getValueAt(int row, int col) {
			String val = "";
			if (row < 0)
			{
				return val;
			}
			PDSV_MM pd = getPD(row);
			if (pd == null)
			{
				return val;
			}
			if(col== PDCOL){
				val = pd.getNamePD_SV();
			}else if(col== OPERIDCOL){
				val = pd.getOperId_SV();				
			}else if(col== RECIPECOL){
				val = pd.getLogicalRecipeId_SV();				
			}else if(col== ENTITYCOL){
				val = pd.getToolId();				
			}else if(col== AUTOMATIONTYPECOL){
				return new AUTOMATIONTYPE(pd.getAutomationType());				
			}
			if(val == null) val = "";
			return val;
			
		}

		public void setValueAt(Object aValue, int row, int col) {

		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		/**
		 * With no list set, row 0 gives an empty string, so every column reports String.
		 */
		public Class<?> getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}
		
		/**
		 * Rows without an entry count as having no reference, which makes them struck through.
		 */
		protected boolean hasRef2PD(int row)
		{
			PDSV_MM myPDSVMM = getPD(row);
			if(myPDSVMM == null) return false;
			return myPDSVMM.hasRef2EMS_PD();
		}

		/**
		 * True only for the last row, and only when it is a dummy with no reference. Example: with
		 * 5 rows, only row 4 can qualify.
		 */
		protected boolean isTheAddedDummy(int row)
		{
			PDSV_MM myPDSVMM = getPD(row);
			if(myPDSVMM == null) return false;
			return 
					row == (m_pdlistSVSM.size()-1) 
					&& !myPDSVMM.hasRef2EMS_PD()
					&& myPDSVMM.isDummy();
		}

		/**
		 * Checks run in this order: a missing row is an error, the added dummy and unreferenced
		 * rows never differ, and only referenced rows are compared per column. Columns without a
		 * rule return NONE.
		 */
		protected DifferLevel differ(int row, int col)
		{
			PDSV_MM myPDSVMM = getPD(row);
			if(myPDSVMM == null) return DifferLevel.ERROR;
			if(isTheAddedDummy(row)) return DifferLevel.NONE;
			if(!myPDSVMM.hasRef2EMS_PD()) return DifferLevel.NONE;
			// row has connection to PD
			if(col == OPERIDCOL) {
				return myPDSVMM.differOperNo();
			}
			if(col == PDCOL)  {
				return myPDSVMM.differNamePD();
			}
			if(col == RECIPECOL)  {
				return myPDSVMM.differRecipe();
			}
			if(col == ENTITYCOL)  {
				return myPDSVMM.differToolId();
			}
			if(col == AUTOMATIONTYPECOL)  {
				return myPDSVMM.differAutomationType();
			}
			return DifferLevel.NONE;
		}

	}
	
	/**
	 * Used for automation type cells. Colours come from the cell's difference level, and no
	 * strikethrough is applied here.
	 */
	private class PDListSV_MMThreeStateCheckBoxCellRenderer extends JThreeStateCheckBox implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		private JLabel lblEmpty = new JLabel("");
		
		public PDListSV_MMThreeStateCheckBoxCellRenderer() {
			super();
			setBorderPaintedFlat(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			// A null value shows as an empty label instead of a check box.
			if (value == null || value.toString() == null) 
				return lblEmpty;
			if (value instanceof AUTOMATIONTYPE) {
				setSelected(((AUTOMATIONTYPE)value).getTypeAsThreeStateInteger());
			} else {
				return null;
			}
			PDListSV_MMTableModel myModel = (PDListSV_MMTableModel)table.getModel();
			DifferLevel differ = myModel.differ(row, col);
			setForeground(differ.createForegroundColor(table, isSelected, false));
			setBackground(differ.createBackgroundColor(table, isSelected,false));
			if(hasFocus)
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			else
				setBorder(BorderFactory.createEmptyBorder());
			setOpaque(true);
			return this;
		}
	}

	/**
	 * Renders Boolean cells; it unboxes the value, so a null value would fail the cast to boolean.
	 */
	private class PDListSV_MMCheckBoxCellRenderer extends JCheckBoxStrikeThrough implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		protected Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

		public  PDListSV_MMCheckBoxCellRenderer(int strikethroughThickness, int nbLines) {
			super();
			setThickness(strikethroughThickness);
			setNbLines(nbLines);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			setSelected((Boolean)value);
			PDListSV_MMTableModel myModel = ((PDListSV_MMTableModel)table.getModel());
			// Rows without a PD reference are struck through, except the trailing dummy. The
			// strike state is passed on so the colour helpers can account for it.
			setStrikethrough(!myModel.hasRef2PD(row) && !myModel.isTheAddedDummy(row));
			DifferLevel differ = ((PDListSV_MMTableModel)table.getModel()).differ(row, col);
			setForeground(differ.createForegroundColor(table, isSelected,isStrikethrough()));
			setBackground(differ.createBackgroundColor(table, isSelected,isStrikethrough()));
			if(hasFocus)
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			else
				setBorder(noFocusBorder);
			setOpaque(true);
			return this;
		}
	}

	/**
	 * Renders String cells with the same strike and colour rules as the check box renderer; a null
	 * value shows as empty text.
	 */
	public class PDListSV_MMLabelCellRenderer extends JLabelStrikeThrough implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		protected Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

		public  PDListSV_MMLabelCellRenderer(int strikethroughThickness, int nbLines) {
			super();
			setThickness(strikethroughThickness);
			setNbLines(nbLines);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			setText(value == null ? "" : value.toString());
			PDListSV_MMTableModel myModel = ((PDListSV_MMTableModel)table.getModel());
			setStrikethrough(!myModel.hasRef2PD(row) && !myModel.isTheAddedDummy(row));
			DifferLevel differ = ((PDListSV_MMTableModel)table.getModel()).differ(row, col);
			setForeground(differ.createForegroundColor(table, isSelected,isStrikethrough()));
			setBackground(differ.createBackgroundColor(table, isSelected,isStrikethrough()));
			if(hasFocus)
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			else
				setBorder(noFocusBorder);
			setOpaque(true);
			return this;
		}
	}
	
	/**
	 * Right-hand MM table with a read-only main PD field. It listens to the left table model, so
	 * every edit or reload there recolours the MM cells.
	 */
	private class PDListSV_MMPanel extends JOpaquePanel implements TableModelListener {
	
		private static final long serialVersionUID = 1L;
		ErfsaService m_service;
		JTableSplash m_tableSVMMData;
        PDListSV_MMTableModel m_tablemodel = new PDListSV_MMTableModel();
		JTextField m_txtMainPDName = UIFactory.createGeneralPurposeTextField();
		/**
		 * Saved before any highlight, so updateMainPDView can restore it.
		 */
		Color m_txtOrigBack = m_txtMainPDName.getBackground();
		
		public PDListSV_MMPanel(ErfsaService service) {
			super(new BorderLayout());
			m_service = service;

			boolean comma2newline = true;
			m_tableSVMMData = new JTableSplash(m_tablemodel, comma2newline);
			m_tableSVMMData.setColumnWidth( m_tablemodel.columnWidth, 0);
			m_tableSVMMData.setCellSelectionEnabled(true);
			m_tableSVMMData.setAutoCreateColumnsFromModel( true );
			m_tableSVMMData.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// Renderers are keyed by the class getColumnClass reports; in this model the text
			// columns get the label renderer and the automation column the three-state one.
			m_tableSVMMData.setDefaultRenderer(String.class, new PDListSV_MMLabelCellRenderer(1, 2));
			m_tableSVMMData.setDefaultRenderer(Boolean.class, new PDListSV_MMCheckBoxCellRenderer(1, 2));
			m_tableSVMMData.setDefaultRenderer(AUTOMATIONTYPE.class, new PDListSV_MMThreeStateCheckBoxCellRenderer());
			
			JOpaquePanel p1 = new JOpaquePanel(new BorderLayout());
			p1.add(new JLabel("MainPD : "), BorderLayout.WEST );
			p1.add(m_txtMainPDName, BorderLayout.CENTER);
			add(p1, BorderLayout.NORTH);
		
			JOpaquePanel p2 = new JOpaquePanel(new BorderLayout());
			p2.add(m_tableSVMMData.getTableHeader(), BorderLayout.NORTH);
			p2.add(m_tableSVMMData, BorderLayout.CENTER);
			add(p2, BorderLayout.CENTER);
			
			// Registered only once, because _showMM creates this panel only once.
			table.m_tablemodel.addTableModelListener(this);
		}
		
		/**
		 * Drops the children, the table and the model. Any later call that reaches m_tablemodel
		 * would meet null, so this should be the last use of the panel.
		 */
		public void detachReferences()
		{
			removeAll();
			m_tablemodel = null;
			m_tableSVMMData = null;
		}
		
		private void setData(PDListSVMM_Splits splits)
		{
			m_tablemodel.setData(splits);
		}
		
		/**
		 * The field background is re-evaluated right after loading, before any typing in the left
		 * field.
		 */
		private void setData(PDListSVMM l) {
			m_txtMainPDName.setEditable(false);
			m_txtMainPDName.setText(l.getNameMainPD_SV());			
			m_tablemodel.setData(l);
			updateMainPDView(null);
			
			m_tableSVMMData.setColumnWidth( m_tablemodel.columnWidth, 0);
		}
		
		public PDList getData() {
			m_tableSVMMData.stopCellEditing();
			
			PDList l = null;
			if (m_tablemodel.getData() instanceof PDList)
				l = (PDList)m_tablemodel.getData();
			if(l!=null) l.setNameMainPD_SV(m_txtMainPDName.getText()); 
			return l;
		}

		/**
		 * Needs a loaded MM list. Called from the left field's listener with the text typed there,
		 * and after loading with null.
		 */
		private void updateMainPDView(String newMainPD) {
			if(m_tablemodel.m_pdlistSVSM.differNameMainPD(newMainPD) == DifferLevel.NONE)
			{
				m_txtMainPDName.setBackground(m_txtOrigBack);
			}
			else
			{
				m_txtMainPDName.setBackground(COLOR_DIFF_ERROR);
			}
		}

		public void tableChanged(TableModelEvent e) {
			try {
				// Any change in the left table model recomputes the cell differences.
				m_tablemodel.m_pdlistSVSM.compare(null); // just fill the cell with the right color.
			} catch (MissingLocicalRecipeException ex) {
				// A missing logical recipe is reported as an information dialog; the table is
				// still repainted afterwards.
				OptionPane.showMessageDialog(getLayeredPane(), "Load SiView MM Data", "Info",
						"PD: " + ex.toString() + " doesn't contain a Default Logical Recipe in SiView!",
						JOptionPane.INFORMATION_MESSAGE);
			}
			// Renderers read difference levels at paint time, so a repaint is enough to show the
			// new colours.
			m_tableSVMMData.repaint();
		}
	}

	/**
	 * True only when a splits map exists and holds at least one entry.
	 */
	public boolean isSVMMDataSet()
	{
		return pdlistsvmm_splits != null && !pdlistsvmm_splits.isEmpty();
	}
	
	/**
	 * Returns the single entry "All" when no MM data is loaded; otherwise returns the lot names
	 * the splits map reports as empty against the manager.
	 */
	public Vector<String> getNoMMDataSplits()
	{
		Vector<String> res = new Vector<String>();
		if(!isSVMMDataSet() ) res.add("All");
		else res = pdlistsvmm_splits.getEmptyLotnames(pdlistmgr);
		return res;
	}

	/**
	 * Only the MM panel is detached; the graph, the left table and the task list are left as they
	 * are.
	 */
	public void detachReferences() {
		// the MM panel is only created once SiView MM data has been shown
		if (tableSVMMData != null)
			tableSVMMData.detachReferences();
	}
	
}
