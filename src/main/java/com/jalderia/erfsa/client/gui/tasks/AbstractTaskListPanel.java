/*
 * Shows the tasks of one spec in a table and keeps that table current. Subclasses supply the task
 * list through getData. setErfSpec registers a proxy listener when the spec has an id and a
 * revision, then reloads synchronously. Proxy notifications and the Refresh button reload through
 * a SwingWorker, which fetches off the event thread and swaps the table contents in done.
 * Execution listeners added to the panel, either for all tasks or per matcher, are kept in two
 * collections and re-attached to each new task list by setData, so they follow the tasks across
 * reloads.
 */
package com.jalderia.erfsa.client.gui.tasks;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.tasks.AbstractErfTaskListener;
import com.jalderia.erfsa.client.bl.tasks.ErfTask;
import com.jalderia.erfsa.client.bl.tasks.ErfTaskExecutionListener;
import com.jalderia.erfsa.client.bl.tasks.ErfTaskListListener;
import com.jalderia.erfsa.client.bl.tasks.TaskProxy;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.util.NullSelectionModel;
import com.jalderia.erfsa.client.gui.util.PanelProgressUtil;
import com.jalderia.erfsa.client.gui.util.TableColumnHider;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.matcher.Matcher;
import com.jalderia.fabgui.webgui.plugin.UIAction;
import com.jalderia.fabgui.webgui.plugin.UIException;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTaskListPanel extends PanelErfsaService
{

	private static final long serialVersionUID = 1L;


	private static final String REFRESH_TASK_LIST = "Refreshing task list...";


	private Logger logger = LoggerFactory.getLogger(getClass());
	private ErfTaskListListener erfTaskListListener;
	/**
	 * Null until setErfSpec is called; while it is null, refreshData shows an empty table and
	 * viewSpec does nothing.
	 */
	private SerializableErfSpec erfSpec = null;
	private final TaskProxy proxy;

	private SpecViewer specViewer;
	private JTable erfTaskTable;
	private TaskTableModel erfTaskTableModel;
	private TableColumnHider erfTaskTableColumnHider;
	private JScrollPane erfTaskTableScroll;


	protected AbstractTaskListPanel(ErfsaService service)
	{
		super(service);

		proxy = service.getTaskProxy();

		// Proxy callback; the reload always goes through a SwingWorker so the UI does not block and
		// the table is only updated on the event thread.
		erfTaskListListener = new AbstractErfTaskListener()
		{
			@Override
			public void validateAllTasks()
			{
				logger.info("validateAllTasks");
				if (SwingUtilities.isEventDispatchThread()) {
					refreshDataAsync();
				} else {
					refreshDataAsync();
				}
			}
		};

		setOpaque(true);

		initializeComponents();
	}


	private String getClassName()
	{
		return getClass().getSimpleName();
	}

	private void initializeComponents()
	{
		final JPanel thisPanel = this;

		// Opens the current spec by its id and revision with the given module highlighted. A
		// failure is logged and shown in a plain message dialog instead of propagating into the
		// table.
		specViewer = new SpecViewer() {

			public void viewSpec(String highlightModule)
			{
				if (erfSpec == null) {
					return;
				}

				String specid = erfSpec.getSpecSystem().getSPECID();
				String specrev = erfSpec.getSpecSystem().getSPECREV();

				try {
					m_service.getSpecManager().viewErfSpec(specid, specrev, highlightModule);
				} catch (Exception ex) {
					logger.error("viewErfSpec", ex);
					JOptionPane.showMessageDialog(thisPanel, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "View Spec", JOptionPane.PLAIN_MESSAGE);
				}
			}
		};

		erfTaskTableModel = new TaskTableModel(specViewer);

		erfTaskTable = new JTable(erfTaskTableModel);
		erfTaskTable.setSelectionModel(new NullSelectionModel());
		erfTaskTable.setRowHeight(30);

		erfTaskTable.setDefaultRenderer(Object.class, new ErfTaskTableCellRenderer());
		erfTaskTable.setDefaultEditor(Object.class, new ErfTaskCellEditor());

		erfTaskTableColumnHider = new TableColumnHider(erfTaskTable);
		erfTaskTableColumnHider.hide("Claim Date");

		// Equal minimum and maximum widths pin the column at view index 1 to 64 pixels, so
		// resizing the window leaves it fixed.
		TableColumn groupActionColumn = erfTaskTable.getColumnModel().getColumn(1);
		groupActionColumn.setMinWidth(64);
		groupActionColumn.setMaxWidth(64);

		erfTaskTableScroll = new JScrollPane(erfTaskTable);

		JButton btnRefresh = new JButton("Refresh Tasks");
		btnRefresh.addActionListener(new UIAction() {
			@Override
			protected void onAction(ActionEvent theData) throws UIException {
				// An explicit refresh passes true, so the proxy is marked dirty before the reload
				// starts.
				refreshDataAsync(true);
			}
		});

		// The growing first row holds the table; the second row holds the right-aligned button.
		setLayout(new MigLayout("fill", "[grow]", "[grow][]"));
		add(erfTaskTableScroll, "grow, wrap");
		add(btnRefresh, "align right");
	}

	protected TaskProxy getTaskProxy()
	{
		return proxy;
	}

	public SerializableErfSpec getErfSpec() {
		return erfSpec;
	}

	public void setErfSpec(SerializableErfSpec erfSpec) {

		// Removing first keeps the listener from being added twice on repeated calls, and leaves
		// it off for a spec without an id or revision.
		proxy.removeErfTaskListListener(erfTaskListListener);
		this.erfSpec = erfSpec;
		if (erfSpec != null && erfSpec.getSpecSystem() != null && erfSpec.getSpecSystem().hasSpecId() && erfSpec.getSpecSystem().hasSpecRev()) {
			erfTaskListListener.setMetaInfo(erfSpec);
			proxy.addErfTaskListListener(erfTaskListListener);
		}

		// Runs on the calling thread, so the caller waits for getData.
		refreshData();
	}

	private void setData(final List<ErfTask> erfTasks)
	{
		// Listeners are detached from the old tasks before the model swaps lists and attached to
		// the new tasks afterwards, because both loops read the model's current list. Reversing
		// the order would leave listeners on discarded tasks.
		connectAllErfTaskExecutionListeners(false);
		erfTaskTableModel.setData(erfTasks);
		connectAllErfTaskExecutionListeners(true);
	}

	protected abstract List<ErfTask> getData();

	public void refreshData()	{
		if (erfSpec != null) {
			setData(getData());
		} else {
			setData(new ArrayList<ErfTask>());
		}
	}

	public void refreshDataAsync() {
		refreshDataAsync(false);
	}

	public void refreshDataAsync(boolean forceUpdate)	{


		// The proxy is marked dirty before the worker starts, so the background getData sees the
		// dirty state.
		if (forceUpdate) {
			getTaskProxy().setDirty();
		}

		SwingWorker<List<ErfTask>, Void> sw = new SwingWorker<List<ErfTask>, Void>() {

			@Override
			protected List<ErfTask> doInBackground() throws Exception	{
				List<ErfTask> data = null;

				try {
					displayProgress(REFRESH_TASK_LIST);

					logger.info("Get new task list");
					// Unlike refreshData, this calls getData without checking whether erfSpec is
					// null.
					data = getData();

				} finally {
					// Runs even when getData throws; the progress display is kept while
					// PanelProgressUtil reports that it is initializing.
					if (!PanelProgressUtil.getInstance().isInitializing()) {
						hideProgress();
					}
				}

				return data;
			}

			@Override
			protected void done()
			{
				// done runs on the event thread. A failure in getData arrives as an
				// ExecutionException from get; in that case the table keeps its previous tasks and
				// an error dialog is shown.
				Throwable cause = null;
				List<ErfTask> taskList = null;

				try {
					logger.debug("Get new task list result");
					taskList = get();
				} catch (InterruptedException e) {
					logger.error("Get new task list failed: Operation interrupted.", e);
					cause = e;
				} catch (ExecutionException e) {
					logger.error("Get new task list failed: Execution has thrown exception.", e);
					cause = e;
				}

				logger.info("Set task list to panel");
				if (cause == null)
				{
					setData(taskList);
				} else
				{
					showTaskListError(cause);
				}
				logger.info("Set task list to panel done");

				super.done();
			}
		};

		sw.execute();
	}

	protected void showTaskListError(Throwable cause) {
		JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(cause.getClass(), cause.getMessage()),
				"Error reading tasklist", JOptionPane.ERROR_MESSAGE);
	}



	/**
	 * Listeners stored here apply only to tasks that their matcher accepts. Lookup depends on
	 * Matcher equals and hashCode, and a list emptied by removal stays in the map.
	 */
	private final Map<Matcher<ErfTask>, List<ErfTaskExecutionListener>> erfTaskExecutionListenersMap = new HashMap<Matcher<ErfTask>, List<ErfTaskExecutionListener>>();
	/**
	 * Listeners registered with a null matcher; they are attached to every task in the table.
	 */
	private final List<ErfTaskExecutionListener> erfTaskExecutionListeners = new LinkedList<ErfTaskExecutionListener>();

	/**
	 * Duplicates are not filtered, so adding the same pair twice stores it twice. The listener is
	 * attached at once to the matching tasks already in the table, and is attached again after
	 * every reload.
	 */
	public void addErfTaskExecutionListener(Matcher<ErfTask> matcher, ErfTaskExecutionListener listener)	{
		if (listener == null) {
			return;
		}

		if (matcher == null)	{
			erfTaskExecutionListeners.add(listener);
		} else {
			List<ErfTaskExecutionListener> listeners = erfTaskExecutionListenersMap.get(matcher);
			if (listeners == null) {
				listeners = new LinkedList<ErfTaskExecutionListener>();
				erfTaskExecutionListenersMap.put(matcher, listeners);
			}
			listeners.add(listener);
		}

		connectErfTaskExecutionListener(matcher, listener, true);
	}

	/**
	 * List.remove drops only the first stored occurrence. The listener is then detached from the
	 * matching tasks currently in the table.
	 */
	public void removeErfTaskExecutionListener(Matcher<ErfTask> matcher, ErfTaskExecutionListener listener)
	{
		if (listener == null)	{
			return;
		}
		
		if (matcher == null) {
			erfTaskExecutionListeners.remove(listener);
		}	else {
			List<ErfTaskExecutionListener> listeners = erfTaskExecutionListenersMap.get(matcher);
			if (listeners != null) {
				listeners.remove(listener);
			}
		}

		connectErfTaskExecutionListener(matcher, listener, false);
	}


	/**
	 * Example: with a matcher that accepts 2 of the 5 tasks in the table, only those 2 get the
	 * listener attached or detached; a null matcher covers all 5.
	 */
	private void connectErfTaskExecutionListener(Matcher<ErfTask> matcher, ErfTaskExecutionListener listener, boolean connect) {
		for (ErfTask task : erfTaskTableModel.getData()) {
			if (matcher == null || matcher.matches(task)) {
				connectErfTaskExecutionListener(task, listener, connect);
			}
		}
	}

	/**
	 * A listener stored in the general list and also under a matching matcher, or under two
	 * matching matchers, is passed to the task once for each entry.
	 */
	private void connectAllErfTaskExecutionListeners(boolean connect) {
		for (ErfTask task : erfTaskTableModel.getData()) {
			for (ErfTaskExecutionListener listener : erfTaskExecutionListeners) {
				connectErfTaskExecutionListener(task, listener, connect);
			}
			for (Matcher<ErfTask> matcher : erfTaskExecutionListenersMap.keySet()) {
				if (matcher.matches(task)) {
					for (ErfTaskExecutionListener listener : erfTaskExecutionListenersMap.get(matcher)) {
						connectErfTaskExecutionListener(task, listener, connect);
					}
				}
			}
		}
	}

	private void connectErfTaskExecutionListener(ErfTask task, ErfTaskExecutionListener listener, boolean connect) {
		if (connect) {
			task.addErfTaskExecutionListener(listener);
		} else {
			task.removeErfTaskExecutionListener(listener);
		}
	}

}
