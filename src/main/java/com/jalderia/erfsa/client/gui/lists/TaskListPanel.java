/*
 * Shows the session user's task list as a grouped tree table above a workflow activity table for
 * the selected ERF, with controls to lift the record limit, include subspec approval history and
 * refresh. A refresh clears the selection and empties the model while capturing expanded paths,
 * then fetches the filtered list from the server with an optional limit. updateView then reloads
 * the model, restores expansion and flags a limit overflow. refreshDataAsync runs the fetch in a
 * SwingWorker and applies the result on the event thread; refreshData and findAndSelectNextErfId
 * do the same work on the calling thread.
 */
package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.settings.ErfFilterMgr;
import com.jalderia.erfsa.client.gui.util.PanelProgressUtil;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.serializables.ErfSpecTaskShort;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.events.GenericChangeEvent;
import com.jalderia.erfsa.util.matcher.Matcher;
import com.jalderia.fabgui.webgui.gui.style.SplitPane;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel listing the user's ERF tasks together with the workflow activities of the selected ERF.
 */
public class TaskListPanel extends AbstractListPanel<ErfSpecTaskShort> implements ErfSelector, FilteredListPanel {
	private static final long serialVersionUID = 1L;
	private Logger logger = LoggerFactory.getLogger(TaskListPanel.class);

	private static final String LIMITS_OFF_CB_CAPTION = "Limits Off";
	private static final String SUBSPECHIST_CB_CAPTION = "Include subspec approvalhistory";
	private static final String REFRESH_BUTTON_CAPTION = "Refresh";
	private static final String LIMITS_RED_BORDER_TOOLTIP_BEGIN = "More records available (limited to ";
	private static final String LIMITS_RED_BORDER_TOOLTIP_END = ")";

	/**
	 * Set by setDirty and cleared only at the end of a successful fetch; while true, showing the
	 * panel or a search with refreshIfDirty triggers a reload.
	 */
	private boolean dirtyFlag = false;

	private TaskListModel taskListModel;
	private ErfListTreeTable taskListTreeTable;
	private JScrollPane taskListTreeTableScroll;
	private WfActivityListTablePanel wfactListTablePanel;
	private SplitPane splitPane;
	// Limits Off
	private JPanel limitsOffPanel;
	private JCheckBox limitsOffCheckBox;
	// Refresh
	private JButton refreshButton;

	// Subspec History CheckBox
	private JPanel subspecHistPanel;
	private JCheckBox subspecHistCheckBox;
	/**
	 * Captured once after the panel is built, so the overflow highlight can be undone by restoring
	 * the original color.
	 */
	private Color limitsOffPanelBackground;

	/**
	 * Field initializers run after the superclass constructor, so the list mode and the service
	 * passed to super are already available here.
	 */
	private ErfFilterMgr filterMgr = new ErfFilterMgr(getListMode(), getErfsaService().getSessionUser());
	private DialogErfListFilter filterDialog;

	// for saving/restoring expansion state of the paths we are about to wipe away
	private Set<TreePath> pathsToExpand;

	public TaskListPanel(ErfsaService erfsaService) {
		super(erfsaService, ErfListMode.MY_TASKS);
		setOpaque(true);
		initComponents();

		// Starts in the normal, unhighlighted state; an argument of 0 means no overflow.
		setLimitOverflowHighlightState(0); // switch off
	}

	/**
	 * Loads the saved filter settings; any failure is logged and shown in an error dialog rather
	 * than thrown to the caller.
	 */
	public void init() {
		try {
			filterMgr.loadSettings(getErfsaService());
		} catch (Exception ex) {
			logger.error("init(): " + ExceptionUtils.getStackTrace(ex));
			JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void initComponents() {
		wfactListTablePanel = new WfActivityListTablePanel(this.getErfsaService());
		taskListModel = new TaskListModel();
		taskListModel.setAutoResize(true);
		taskListTreeTable = new ErfListTreeTable(taskListModel);
		taskListTreeTable.setShowRemainingLotCount(getErfsaService().getConfigManager().showRemainingLotCount());
		taskListTreeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Each selection change reloads the activity table for the selected ERFs, using the
		// current state of the subspec history checkbox.
		taskListTreeTable.addErfSelectionListener(new ErfSelectionAdapter() {
			@Override
			public void erfSelectionChanged(GenericChangeEvent<List<ErfSpecShort>> event) {
				wfactListTablePanel.updateWfActivityListAsync(taskListTreeTable.getSelectedErfs(), subspecHistCheckBox.isSelected());
			}

		});

		taskListTreeTableScroll = new JScrollPane(taskListTreeTable);

		// refresh button
		refreshButton = new JButton(REFRESH_BUTTON_CAPTION);
		refreshButton.addActionListener(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				refreshDataAsync();
			}
		});

		splitPane = new SplitPane(JSplitPane.VERTICAL_SPLIT, taskListTreeTableScroll, wfactListTablePanel);
		splitPane.setOneTouchExpandable(true);
		// A resize weight of 0.7 gives 70% of any extra height to the task tree, and the divider
		// also starts at 70%.
		splitPane.setResizeWeight(0.7);
		splitPane.setDividerSize(12);
		splitPane.setDividerLocation(0.7);

		// "Limits off" checkbox
		limitsOffCheckBox = new JCheckBox(LIMITS_OFF_CB_CAPTION);
		limitsOffPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
		limitsOffPanel.add(limitsOffCheckBox);

		// "Include subspec approval history" checkbox
		subspecHistCheckBox = new JCheckBox(SUBSPECHIST_CB_CAPTION);
		subspecHistPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
		subspecHistPanel.add(subspecHistCheckBox);
		// Toggling the checkbox reloads the activity table for the current selection, so the
		// history option takes effect without a new selection.
		subspecHistCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				wfactListTablePanel.updateWfActivityListAsync(taskListTreeTable.getSelectedErfs(), subspecHistCheckBox.isSelected());
			}
		});

		// The split pane spans all three columns of the first row; in the second row the push gap
		// after the first column keeps the history checkbox on the left and moves the limits
		// checkbox and refresh button to the right.
		setLayout(new MigLayout("fill", "[]push[][]", "[]unrel[]"));
		add(splitPane, "span 3 1, grow, wrap");
		add(subspecHistPanel, "");
		add(limitsOffPanel, "");
		add(refreshButton, "");

		limitsOffPanelBackground = limitsOffPanel.getBackground();

		// refresh if dirty when shown
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				if (dirtyFlag) {
					refreshDataAsync();
				}
			}
		});
	}

	@Override
	public ErfFilterMgr getFilterMgr() {
		return filterMgr;
	}

	@Override
	public DialogErfListFilter getFilterDialog() {
		return filterDialog;
	}

	@Override
	public void setFilterDialog(DialogErfListFilter filterDlg) {
		this.filterDialog = filterDlg;
	}

	@Override
	public void fireFilterChanged() {
		refreshDataAsync();

	}

	@Override
	public boolean isFilterInInitialState() {
		return filterMgr.isFilterInInitialState(getErfsaService().getSessionUser());
	}

	@Override
	public void setDirty() {
		dirtyFlag = true;
		if (isVisible()) {
			refreshDataAsync();
		}
	}

	/**
	 * Puts the refreshed data into the model and restores the expanded paths.
	 */
	private void updateView(AbstractListPanel<ErfSpecTaskShort>.RefreshData<ErfSpecTaskShort> result) {
		// A null result leaves the model as the preceding refresh left it.
		if (null == result) {
			logger.info("No data to update view. null");
			return;
		}
		taskListModel.setData(result.getList());

		// Expansion has to be reapplied after setData, because the group nodes were just recreated
		// and the old ones no longer exist.
		taskListTreeTable.restoreExpandedPaths(1, pathsToExpand);

		// Remembered selected paths are kept only while the filter dialog is visible; otherwise
		// they are discarded.
		if ((null == this.getFilterDialog()) || !this.getFilterDialog().isVisible()) {
			taskListTreeTable.discardRememberedSelectedPaths();
		}
		if (taskListModel.isAutoResize()) {
			taskListTreeTable.packColumn(0, 0);
		}
		// max is nonzero only when the server returned more rows than the limit, which turns the
		// red highlight on; zero turns it off.
		setLimitOverflowHighlightState(result.getMax());
	}

	@Override
	public void refreshData() {
		// Starts as an empty result, so when the fetch throws, the error dialog is shown and the
		// finally block still calls updateView with no rows and no overflow.
		AbstractListPanel<ErfSpecTaskShort>.RefreshData<ErfSpecTaskShort> result = new RefreshData<ErfSpecTaskShort>(null, 0);
		try {
			result = refreshData(limitsOffCheckBox.isSelected());
		} catch (RefreshDataException ex) {
			JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "ERROR", JOptionPane.ERROR_MESSAGE);
			return;
		} finally {
			updateView(result);
		}
	}

	// Loads the task list from the server
	@Override
	protected RefreshData<ErfSpecTaskShort> refreshData(boolean isLimitsOff) throws RefreshDataException {
		// Runs on the caller's thread, which is the SwingWorker background thread in
		// refreshDataAsync, so the Swing components are touched on the event thread.
		runOnEventThread(new Runnable() {
			@Override
			public void run() {
				taskListTreeTable.clearSelection(); // cancel selection

				pathsToExpand = taskListModel.resetData();
			}
		});
		// refresh list of Erfs
		List<ErfSpecTaskShort> erfList = null;
		// Zero means no limit: it stays zero when limits are off and is passed to the server
		// unchanged.
		int maxRecs = 0;
		try {
			if (!isLimitsOff) {
				maxRecs = getErfsaService().getConfigManager().getErfListMaxRecs();
			}
			// save expanded paths
			runOnEventThread(new Runnable() {
				@Override
				public void run() {
					taskListTreeTable.rememberExpandedPaths();
				}
			});

			// One row beyond the limit is requested to detect overflow without a separate count;
			// with a limit of 500, 501 rows are asked for.
			erfList = getErfsaService().getServerInterface().getERFTaskList(this.filterMgr.getErfTaskListFilter(), maxRecs > 0 ? (maxRecs + 1) : maxRecs,
					getErfsaService().getConfigManager().showRemainingLotCount());

			// Continuing the example, if 501 rows come back the extra one is dropped and 500 is
			// kept as the overflow marker shown in the tooltip. With 500 or fewer rows, maxRecs
			// becomes 0 and no highlight appears.
			if ((maxRecs > 0) && (erfList.size() > maxRecs)) {
				erfList.remove(erfList.size() - 1);
			} else {
				maxRecs = 0; // max not reached, set zero indicating no overflow
			}

			// The tolerance is copied onto every row only when remaining lot counts are shown and
			// the configured tolerance is positive.
			if(getErfsaService().getConfigManager().showRemainingLotCount() && getErfsaService().getConfigManager().getRestrictedSLTTolerance() > 0) {
				for(ErfSpecShort s: erfList) {
					s.setRestrictedSLTTolerance(getErfsaService().getConfigManager().getRestrictedSLTTolerance());
				}
			}

		} catch (Exception ex) {
			// Any failure, including one from the server call, is logged and rethrown as
			// RefreshDataException; dirtyFlag then stays set, so a later show or search retries.
			logger.error("refreshData(): " + ExceptionUtils.getStackTrace(ex));
			throw new RefreshDataException(ex.getMessage(), ex);
		}
		dirtyFlag = false;
		return new RefreshData<ErfSpecTaskShort>(erfList, maxRecs);
	}

	@Override
	public void refreshDataAsync() {
		final JPanel parent = this;
		// doInBackground fetches off the event thread, while done runs on the event thread, where
		// the model and components are updated.
		new SwingWorker<RefreshData<ErfSpecTaskShort>, Void>() {

			@Override
			protected RefreshData<ErfSpecTaskShort> doInBackground() throws Exception {
				displayProgress("Refreshing " + filterMgr.getMode());
				return refreshData(limitsOffCheckBox.isSelected());
			}

			@Override
			protected void done() {
				RefreshData<ErfSpecTaskShort> result = new RefreshData<ErfSpecTaskShort>(null, 0);
				try {
					result = get();
					displayProgress("Updating UI");
					updateView(result);
				} catch (InterruptedException e) {
					logger.error("refreshDataAsync(): " + e.getMessage(), e);
				} catch (ExecutionException ex) {
					logger.error("refreshDataAsync(): " + ex.getMessage(), ex);
					// The worker wraps the exception thrown in doInBackground, so the cause is
					// unwrapped to show the underlying message in the dialog.
					Throwable cause = (null != ex.getCause()) ? ex.getCause() : ex;
					// A NullPointerException may carry no message, so it is logged and wrapped in
					// a Throwable with readable text before it is displayed.
					if(cause instanceof NullPointerException) {
						logger.error(cause.getClass().getName(), cause.fillInStackTrace());
						cause = new Throwable("Failed to refresh task list", cause);
					}
					JOptionPane.showMessageDialog(parent, Helper.getExceptionMessage(cause.getClass(), cause.getMessage()), "ERROR",
							JOptionPane.ERROR_MESSAGE);
				} finally {
					// Progress is cleared in every outcome, which matches the
					// setInitializing(true) call made after the worker starts.
					PanelProgressUtil.getInstance().setInitializing(false, "panelSpecEdit");
					hideProgress();
				}
				super.done();
			}

		}.execute();
		PanelProgressUtil.getInstance().setInitializing(true, "panelSpecEdit");
	}


	@Override
	public int getSelectedErfCount() {
		return taskListTreeTable.getSelectedErfCount();
	}

	@Override
	public List<ErfSpecShort> getSelectedErfs() {
		return taskListTreeTable.getSelectedErfs();
	}

	@Override
	public boolean findAndSelectNextErfId(Matcher<ErfSpecShort> matcher,
			SearchMode searchMode, boolean refreshIfDirty) {
		// Refreshes synchronously on the calling thread, so the search sees current data; a failed
		// refresh is only logged, and the search still runs.
		if (refreshIfDirty && dirtyFlag) {
			// make sure, view is up-to-date
			try {
				RefreshData<ErfSpecTaskShort> refreshData = refreshData(limitsOffCheckBox.isSelected());
				updateView(refreshData);
			} catch (RefreshDataException ex) {
				logger.error(Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), ex);
			}
		}
		return taskListTreeTable.findAndSelectNextErfId(matcher, searchMode);
	}

	@Override
	public void addErfSelectionListener(ErfSelectionListener listener) {
		taskListTreeTable.addErfSelectionListener(listener);
	}

	@Override
	public void removeErfSelectionListener(ErfSelectionListener listener) {
		taskListTreeTable.removeErfSelectionListener(listener);
	}

	/**
	 * Sets the panel into highlighting state (or not) depending on whether maybe soft limit of the backend was hit..
	 * @param overflowLimit zero/negative = switch back to normal, positive = soft limit was overflowed
	 */
	private void setLimitOverflowHighlightState(int overflowLimit) {
		// Any positive count turns the panel red with a tooltip naming the limit; for example, 500
		// gives "More records available (limited to 500)".
		if(overflowLimit > 0) {
			limitsOffPanel.setBorder(BorderFactory.createLineBorder(Color.RED));
			limitsOffPanel.setBackground(Color.RED);
			// tooltip texts
			String tooltip = LIMITS_RED_BORDER_TOOLTIP_BEGIN + overflowLimit + LIMITS_RED_BORDER_TOOLTIP_END;
			limitsOffPanel.setToolTipText(tooltip);
			limitsOffCheckBox.setToolTipText(tooltip);
		} else {
			// reset
			limitsOffPanel.setBorder(BorderFactory.createLineBorder(new Color(0,0,0,0)));
			limitsOffPanel.setBackground(limitsOffPanelBackground);
			// reset tooltip texts
			limitsOffPanel.setToolTipText(null);
			limitsOffCheckBox.setToolTipText(null);
		}
	}
}
