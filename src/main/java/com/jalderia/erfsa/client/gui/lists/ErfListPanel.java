/*
 * Swing panel that shows the ERF tree table above a workflow activity table in a vertical split,
 * with buttons and checkboxes underneath. A refresh runs in a SwingWorker: refreshData resets the
 * model, remembers expanded paths and fetches the filtered list from the server in the background.
 * done() then passes the result to updateView, which rebuilds the model, restores expansion and
 * marks the limits panel red when records were cut off. pathsToExpand is written by refreshData
 * and read by the next updateView, so the two must run as a pair. Filter changes set dirtyFlag,
 * and a hidden panel refreshes only when it is next shown.
 */
package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.settings.ErfFilterMgr;
import com.jalderia.erfsa.client.gui.util.PanelProgressUtil;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.events.GenericChangeEvent;
import com.jalderia.erfsa.util.matcher.Matcher;
import com.jalderia.fabgui.webgui.gui.style.SplitPane;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfListPanel extends AbstractListPanel<ErfSpecShort> implements ErfSelector, FilteredListPanel {
 	private static final long serialVersionUID = 1L;

 	private Logger logger = LoggerFactory.getLogger(ErfListPanel.class);
	
	private static final String SHOW_REVISIONS_BUTTON_CAPTION = "Show Revisions";
	private static final String LIMITS_OFF_CB_CAPTION = "Limits Off";
	private static final String SUBSPECHIST_CB_CAPTION = "Include subspec approvalhistory";
	private static final String REFRESH_BUTTON_CAPTION = "Refresh";
	private static final String LIMITS_RED_BORDER_TOOLTIP_BEGIN = "More records available (limited to ";
	private static final String LIMITS_RED_BORDER_TOOLTIP_END = ")";
	
	/**
	 * Set by setDirty and cleared only after a successful fetch in refreshData; componentShown
	 * refreshes while it is set.
	 */
	private boolean dirtyFlag = false;
	private ErfListModel erfListModel; 
	private ErfListTreeTable erfListTreeTable;
	private JScrollPane erfListTreeTableScroll;
	private WfActivityListTablePanel wfactListTablePanel;
	private SplitPane splitPane;
	private JButton showRevisionsButton;
	private JPanel 	limitsOffPanel;
	private JPanel 	subspecHistPanel; // -> hold CB for subspecs and to be able to show tooltip
	private JCheckBox limitsOffCheckBox;
	private JCheckBox subspecHistCheckBox;
	private JButton refreshButton;
	/**
	 * The panel's default background, captured in initComponents so the reset branch of
	 * setLimitOverflowHighlightState can restore it.
	 */
	private Color limitsOffPanelBackground;
	
	private ErfFilterMgr filterMgr;
	private DialogErfListFilter filterDialog;
	/**
	 * Filled by refreshData from the model's resetData and consumed by updateView to re-expand the
	 * same nodes after the rebuild.
	 */
	private Set<TreePath> pathsToExpand;
	
	public ErfListPanel(ErfsaService erfsaService, ErfListMode mode) {
		super(erfsaService, mode);
		// Created before initComponents because initComponents reads its mode to name the tree
		// root.
		filterMgr = new ErfFilterMgr(mode, getErfsaService().getSessionUser());
		setOpaque(true);        
		initComponents();
		setButtonEnabledStates();
		// Runs after initComponents has stored limitsOffPanelBackground, which the reset branch
		// needs.
		setLimitOverflowHighlightState(0); // -> reset
	}

	public void init() {
		// A failure to load filter settings is logged and shown in an error dialog; it is not
		// rethrown.
		try {
			getFilterMgr().loadSettings(getErfsaService());
		} catch (Exception ex) {
			logger.error("init(): " + ExceptionUtils.getStackTrace(ex));
			JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(),ex.getMessage()), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
		
	}
	
    private void initComponents() {
    	wfactListTablePanel = new WfActivityListTablePanel(getErfsaService());
    	
        erfListModel = new ErfListModel(); 
        erfListModel.setRootName(getFilterMgr().getMode().toString());
        erfListModel.setAutoResize(true);
        erfListTreeTable = new ErfListTreeTable(erfListModel);
        erfListTreeTable.setShowRemainingLotCount(getErfsaService().getConfigManager().showRemainingLotCount());
        // On each selection change, re-evaluates the revisions button and reloads the activity
        // table for the selection, honouring the subspec-history checkbox.
        erfListTreeTable.addErfSelectionListener(new ErfSelectionAdapter() {
        	public void erfSelectionChanged(GenericChangeEvent<List<ErfSpecShort>> event) {
        		setButtonEnabledStates();
        		wfactListTablePanel.updateWfActivityListAsync(erfListTreeTable.getSelectedErfs(), subspecHistCheckBox.isSelected());
        	}
        });   
        
        erfListTreeTableScroll = new JScrollPane(erfListTreeTable);
        showRevisionsButton = new JButton(SHOW_REVISIONS_BUTTON_CAPTION);
        showRevisionsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showRevisionsAsync();
			}
		});
        // -> CB for including subspec approval history
        subspecHistCheckBox = new JCheckBox(SUBSPECHIST_CB_CAPTION);
        subspecHistPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
        subspecHistPanel.add(subspecHistCheckBox);
        // Toggling the checkbox reloads the activity table for the current selection with the new
        // setting.
        subspecHistCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				wfactListTablePanel.updateWfActivityListAsync(erfListTreeTable.getSelectedErfs(), subspecHistCheckBox.isSelected());
			}
		});
        refreshButton = new JButton(REFRESH_BUTTON_CAPTION);
        refreshButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshDataAsync();
			}
		});
        // The tree gets 70% of the height at start and keeps 70% of any extra space on resize.
        splitPane = new SplitPane(SplitPane.VERTICAL_SPLIT, erfListTreeTableScroll, wfactListTablePanel);
        splitPane.setOneTouchExpandable(true);
        splitPane.setResizeWeight(0.7);
        splitPane.setDividerSize(12);
        splitPane.setDividerLocation(0.7);
        limitsOffCheckBox = new JCheckBox(LIMITS_OFF_CB_CAPTION);
        limitsOffPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
        limitsOffPanel.add(limitsOffCheckBox);
        // create MigLayout layout
        setLayout(new MigLayout("fill", 
        		"[][]push[][]",
        		"[]unrel[]"));
        
        // --> split pane inside of row wrap constraint
        add(splitPane, "span 4 1, grow, wrap");
        add(showRevisionsButton, "");    
        add(subspecHistPanel, "");        
        add(limitsOffPanel, "");
        add(refreshButton, "");     
       
        limitsOffPanelBackground = limitsOffPanel.getBackground();     
        
        // Catches up on a refresh that was skipped while the panel was hidden.
        addComponentListener(new ComponentAdapter() {
        	public void componentShown(ComponentEvent e) {
        		if(dirtyFlag) {
    				// refresh when not visible and user makes this panel visible - checking for dirty flag
    				refreshDataAsync();
    			}
        		super.componentShown(e);
        	}        	
        });
    }

    /**
     * Enabled only when at least one selected entry has a non-blank SPECID; a selection made up
     * only of drafts with blank SPECID leaves it disabled.
     */
    private void setButtonEnabledStates() {
    	boolean showRevisionsValid = false;
    	for(ErfSpecShort spec : getSelectedErfs()) {
    		if(StringUtils.isNotBlank(spec.getSPECID())) {
    			showRevisionsValid = true;
    			break;
    		}
    	}    	
    	showRevisionsButton.setEnabled(showRevisionsValid);    	
    }
    
	public ErfFilterMgr getFilterMgr() {
		return filterMgr;
	}
	public DialogErfListFilter getFilterDialog() {
		return filterDialog;
	}
	public void setFilterDialog(DialogErfListFilter filterDialog) {
		this.filterDialog = filterDialog;
	}
	public void fireFilterChanged() {
		setDirty();
	}

	@Override
	public boolean isFilterInInitialState() {
		return getFilterMgr().isFilterInInitialState(getErfsaService().getSessionUser());
	}	
	
	// ---> Start: AbstractListPanel <---
	protected RefreshData<ErfSpecShort> refreshData(boolean isLimitsOff) throws RefreshDataException {
		// Clears the selection and resets the model through runOnEventThread, keeping the returned
		// expand set for updateView.
		runOnEventThread(new Runnable() {
			@Override
			public void run() {
				erfListTreeTable.clearSelection();
				pathsToExpand = erfListModel.resetData();
			}
		});
		List<ErfSpecShort> erfList=null;
		
		// Zero means no limit; it stays zero when the limits-off box is checked.
		int maxRecs=0;
		try {
			// test mode to remove the limit
			if(!isLimitsOff) { // apply Limit
				maxRecs = getErfsaService().getConfigManager().getErfListMaxRecs();
			}
			runOnEventThread(new Runnable() {
				@Override
				public void run() {
					erfListTreeTable.rememberExpandedPaths();
				}
			});
			// add additional info for remaining lot count (read from config)
			erfList = getErfsaService().getServerInterface().getERFList(getFilterMgr().getFilter(), (maxRecs>0)?(maxRecs+1):maxRecs, getErfsaService().getConfigManager().showRemainingLotCount());
			// One record more than the limit is requested to detect overflow: with a limit of 500,
			// 501 are asked for; if 501 arrive the last is dropped and maxRecs stays 500, and if
			// 500 or fewer arrive maxRecs becomes 0, meaning nothing was cut.
			if(maxRecs>0 && erfList.size()>maxRecs) { // ->more records as limit
				erfList.remove(erfList.size()-1);
			} else {
				maxRecs = 0;	// -> mark that we don't have more as limit
			}
			// -> write restricted SLT tolerance into list as well
			if(getErfsaService().getConfigManager().showRemainingLotCount() && getErfsaService().getConfigManager().getRestrictedSLTTolerance()>0) {
				// Copies the configured restricted SLT tolerance onto every entry, but only when
				// remaining lot counts are shown and the tolerance is above zero.
				for(ErfSpecShort s : erfList) {
					s.setRestrictedSLTTolerance(getErfsaService().getConfigManager().getRestrictedSLTTolerance());
				}
			}
		} catch(Exception ex) {
			logger.error("refreshData(): " + ExceptionUtils.getStackTrace(ex));
			// Any failure is logged and rethrown as RefreshDataException with the original cause,
			// and dirtyFlag stays set.
			throw new RefreshDataException(ex.getMessage(), ex);
		}
		
		dirtyFlag = false;
		// The non-zero max signals an overflow to updateView.
		return new RefreshData<ErfSpecShort>(erfList, maxRecs);		// pass on maxLimit
	}
	public void setDirty() {
		dirtyFlag = true;
		// refresh if visible
		if(isVisible() ) {
			refreshDataAsync();
		}
	}
	/**
	 * A null result is logged and ignored. The order matters: collapse, refill, then re-expand the
	 * remembered paths.
	 */
	private void updateView(RefreshData<ErfSpecShort> result) {
		if(result == null) {
			logger.info("No data to update view. null");
			return;
		}
		erfListTreeTable.collapseAll();
		erfListModel.setData(result.getList());
		erfListTreeTable.restoreExpandedPaths(0, pathsToExpand);
		// if we're using the filter dialog, doing multiple refreshes (e.g. for selecting items to add/remove)
		// we don't want to discard the remembered selection paths 
		if(null == getFilterDialog() || !getFilterDialog().isVisible()) {
			erfListTreeTable.discardRememberedSelectedPaths();
		}
		if(erfListModel.isAutoResize()) {
			// reset auto resize of columns
			erfListTreeTable.packColumn(0, 0);
		}
		
		// Turns the highlight on only when the fetch was truncated, and off otherwise.
		setLimitOverflowHighlightState(result.getMax());
	}	
	
	// ---> end: AbstractListPanel <---

	@Override
	public void refreshData() {
		// Runs the server call on the calling thread. On failure an error dialog is shown and the
		// view is left unchanged.
		RefreshData<ErfSpecShort> result = new RefreshData<ErfSpecShort>(null, 0);
		try {
			result = refreshData(limitsOffCheckBox.isSelected());
		} catch (RefreshDataException ex) {
			JOptionPane.showMessageDialog(this,Helper.getExceptionMessage(ex.getClass(),ex.getMessage()), "ERROR", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Update view, if we get here the refresh succeeded.
		updateView(result);
		
	}	

	
	/**
	 * Key under which PanelProgressUtil records that this refresh is running.
	 */
	private static final String Z_PROGRESS_ID = "panelSpecEdit";	
	public void refreshDataAsync() {
		final JPanel parent = this;

		SwingWorker<RefreshData<ErfSpecShort>,Void> worker = new SwingWorker<RefreshData<ErfSpecShort>,Void>() {

			@Override
			protected RefreshData<ErfSpecShort> doInBackground() throws Exception {
				// set progress bar
				displayProgress("Refreshing "+ getFilterMgr().getMode());
				// Runs on the worker thread, reading the limits-off checkbox at the moment the
				// fetch starts.
				return refreshData(limitsOffCheckBox.isSelected());
			}

			@Override
			protected void done() {
				
				RefreshData<ErfSpecShort> result = null;
				
				try {
					// get() rethrows any exception from doInBackground wrapped in an
					// ExecutionException.
					result = get();
					displayProgress("Updating UI");
					updateView(result);
				} catch (InterruptedException e) {
					logger.error("refreshDataAsync(): " + e.getMessage(), e);
				} catch (ExecutionException ex) {
					logger.error("refreshDataAsync(): " + ex.getMessage(), ex);
					
					// The wrapped cause is shown when present, so the dialog reports the real
					// error.
					Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
	    			
	    			// A NullPointerException usually has no message, so it is wrapped in a
	    			// Throwable whose message describes the failed refresh.
	    			if (cause instanceof NullPointerException) {
	    				logger.error(cause.getClass().getName(), cause.fillInStackTrace());
	    				cause = new Throwable("Failed to refresh erf list", cause);
	    			}
					
					JOptionPane.showMessageDialog(parent,Helper.getExceptionMessage(cause.getClass(), cause.getMessage()), "ERROR", JOptionPane.ERROR_MESSAGE);
				} finally {
					// reset initializing flag - we're done
					PanelProgressUtil.getInstance().setInitializing(false, Z_PROGRESS_ID);
					hideProgress();
				}
				
				super.done();
			}
			
		};
		
		worker.execute();
		// Marks the refresh as running right after the worker is scheduled; done() clears the
		// mark.
		PanelProgressUtil.getInstance().setInitializing(true, Z_PROGRESS_ID);
	}
	
	public void showRevisionsAsync() {
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				// set progress bar
				displayProgress("Loading revisions...");
				showRevisions();
				// Reached because showRevisions catches its own exceptions and returns normally.
				hideProgress();
				return null;
			}
		};
		
		worker.execute();
	}
	
	/**
	 * For each selected entry with a SPECID, fetches its revisions from the server on the calling
	 * thread and builds a revision subtree on the event thread. Then it re-expands the collected
	 * paths and scrolls to the last revision added. Any failure is logged and shown in a dialog
	 * queued on the event thread.
	 */
	public void showRevisions() {
	  	try {	
	  		final Set<TreePath> toExpandPaths = new HashSet<TreePath>();     
	  		TreePath toScrollPath = null;
	  		// A one-element array lets the Runnable pass the scroll path back, since it cannot
	  		// assign a local variable.
	  		final TreePath[] scrollHolder = new TreePath[1];
	  		final List<ErfSpecShort> selectedErfs = new ArrayList<ErfSpecShort>();
	  		runOnEventThread(new Runnable() {
	  			@Override
	  			public void run() {
	  				erfListTreeTable.rememberExpandedPaths();
	  				// Existing revision groups are removed before new ones are added, so revisions
	  				// already shown are replaced rather than duplicated.
	  				erfListModel.clearRevisions(null, false);
	  				selectedErfs.addAll(erfListTreeTable.getSelectedErfs());
	  			}
	  		});
		  	// The selection is copied inside the Runnable so the server calls below work on a
		  	// fixed list.
		  	for(ErfSpecShort spec : selectedErfs)
	        {
	  		  if(StringUtils.isNotBlank(spec.getSPECID())) {
		  		  final List<ErfSpecShort> erfList = getErfsaService().getServerInterface().getERFRevs(spec.getSPECID(), getErfsaService().getConfigManager().showRemainingLotCount());
				// -> write restricted SLT tolerance into list as well
				if(getErfsaService().getConfigManager().showRemainingLotCount() && getErfsaService().getConfigManager().getRestrictedSLTTolerance()>0) {
					for(ErfSpecShort s : erfList) {
						s.setRestrictedSLTTolerance(getErfsaService().getConfigManager().getRestrictedSLTTolerance());
					}
				}
			  	runOnEventThread(new Runnable() {
			  		@Override
			  		public void run() {
			  			scrollHolder[0] = erfListModel.showRevisions(erfList, toExpandPaths);
			  		}
			  	});
			  	// Several selected specs leave the path of the last spec's last revision here.
			  	toScrollPath = scrollHolder[0];
	  		  }
	        }
		  	runOnEventThread(new Runnable() {
		  		@Override
		  		public void run() {
		  			erfListTreeTable.restoreExpandedPaths(0, toExpandPaths);
		  		}
		  	});
		  	if(null != toScrollPath) {
			  	final TreePath tSP = toScrollPath;
			  	// Queued after the expansion so the target row exists when scrolling.
			  	EventQueue.invokeLater(new Runnable() {
					
			  		@Override
					public void run() {
			  			erfListTreeTable.scrollPathToVisible(tSP);
					}
				});
			}
	  	} catch(final Exception ex) {
	  		logger.error("refreshData(): " + ExceptionUtils.getStackTrace(ex));
	  		EventQueue.invokeLater(new Runnable() {
	  			@Override
	  			public void run() {
	  				JOptionPane.showMessageDialog(ErfListPanel.this, Helper.getExceptionMessage(ex.getClass(),ex.getMessage()), "ERROR", JOptionPane.ERROR_MESSAGE);
	  			}
	  		});
	  	}
	}
	// ---> Implements: ErfSelector <---
	public int getSelectedErfCount() {
		return erfListTreeTable.getSelectedErfCount();
	}
	
	@Override
	public List<ErfSpecShort> getSelectedErfs() {
		return erfListTreeTable.getSelectedErfs();
	}
	@Override
	public boolean findAndSelectNextErfId(Matcher<ErfSpecShort> matcher, SearchMode searchMode, boolean refreshIfDirty) {
		// With a pending change, refreshes synchronously before searching; if that refresh fails,
		// the error is only logged and the search runs on the old data.
		if(refreshIfDirty && dirtyFlag) {
			try {
				RefreshData<ErfSpecShort> refreshData = refreshData(limitsOffCheckBox.isSelected());
				updateView(refreshData);
			} catch (RefreshDataException e) {
				logger.error(Helper.getExceptionMessage(e.getClass(),e.getMessage()), e);
			}
		}
		return erfListTreeTable.findAndSelectNextErfId(matcher, searchMode);
	}

	@Override
	public void addErfSelectionListener(ErfSelectionListener listener) {
		erfListTreeTable.addErfSelectionListener(listener);
	}

	@Override
	public void removeErfSelectionListener(ErfSelectionListener listener) {
		erfListTreeTable.removeErfSelectionListener(listener);
	}
	/**
	 * An argument of 500 gives the tooltip "More records available (limited to 500)" on both the
	 * panel and the checkbox, so it shows over the whole panel area.
	 */
	private void setLimitOverflowHighlightState(int overflowLimit) {
		if(overflowLimit>0) {	// highlight as overflow warning
			// red border for indication if data (list) exceeds configurable limit
			limitsOffPanel.setBorder(BorderFactory.createLineBorder(Color.RED));	// set border line-color color
			limitsOffPanel.setBackground(Color.RED);	// inner panel background
			// add tooltip to panel and to the CB for showing tooltip over whole panel
			limitsOffPanel.setToolTipText(LIMITS_RED_BORDER_TOOLTIP_BEGIN+overflowLimit+LIMITS_RED_BORDER_TOOLTIP_END);
			limitsOffCheckBox.setToolTipText(LIMITS_RED_BORDER_TOOLTIP_BEGIN+overflowLimit+LIMITS_RED_BORDER_TOOLTIP_END);
		}
		else {	// reset to normal
			// A fully transparent 1-pixel line border replaces the red one, so the panel keeps the
			// same border thickness in both states.
			limitsOffPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0, 0)));	// border is transparent again
			limitsOffPanel.setBackground(limitsOffPanelBackground);
			// remove tooltip on panel and cb side
			limitsOffPanel.setToolTipText(null);
			limitsOffCheckBox.setToolTipText(null);
		}
	}
	
}
