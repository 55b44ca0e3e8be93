/*
 * Shows the workflow activity list for a single selected spec in a table, switching through a
 * CardLayout between the table and a bold "loading" label while data is fetched.
 * updateWfActivityListAsync starts a SwingWorker whose background step reads approval history and
 * pending tasks from the server interface, pushing its Swing updates to the event thread with
 * SwingHelper.invokeAndWait. The worker's done() then fills the model and always returns to the
 * table card. A shared identifier field lets only the newest request hand back data. A popup on
 * the table offers a group-members action, enabled only for column 3 of a NEXT row with a
 * non-empty group.
 */
package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.serializables.WfActivityShort;
import com.jalderia.specsys.client.gui.util.multilinetable.MultiLineCellRenderer;
import com.jalderia.specsys.client.gui.util.multilinetable.MultiLineTable;
import com.jalderia.specsys.serializables.VecSpecApprovalHistory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WfActivityListTablePanel extends PanelErfsaService
{
	private static final long serialVersionUID = 1L;
	
	private Logger logger = LoggerFactory.getLogger(WfActivityListTablePanel.class);
	
	private MultiLineTable table;
	
	/**
	 * Token of the latest updateWfActivityList call; each call replaces it, and a call whose token
	 * was replaced before its fetch ended returns null, so its stale data is dropped.
	 */
	private Object aSyncThreadIdentifier = null;
	
	/**
	 * Card names are used both when adding the two panels and in showCard, so they must stay
	 * identical in both places.
	 */
	static final String TABLE = "Card with table";
	static final String LOADING = "Card with loading animation";
	
	final String defaultLoadingText = "Loading...";
	private JLabel loadingLabel;
	private JPanel loadingPanel;	
	
	/**
	 * Filled by setDataAndRefreshView and emptied by clearDataAndRefreshView; the popup listener
	 * also reads rows from it by model index.
	 */
	WfActivityListModel dataModel;
	
	private JPopupMenu popup;
	
	public WfActivityListTablePanel(ErfsaService erfsaService)
	{
		super(erfsaService);
		
		// showCard casts getLayout() to CardLayout, so replacing this layout would break the
		// switch between table and loading label.
		setLayout(new CardLayout());
		
		dataModel = new WfActivityListModel();
		
		table = new MultiLineTable(dataModel);
		
		table.setFont(UIManager.getFont("Tree.font"));
		
		table.setShowGrid(false);
		table.setOpaque(false);
		table.setEnabled(true);
		table.setCellSelectionEnabled(true);
		
		// The multi-line renderer is registered for String columns only; columns of other classes
		// keep the table's default renderer.
		table.setDefaultRenderer(String.class, new MultiLineCellRenderer());		
		table.addMouseListener(new PopupMouseListener());
        
		loadingLabel = new JLabel(defaultLoadingText);
		loadingLabel.setHorizontalAlignment(JLabel.CENTER);
		loadingLabel.setVerticalAlignment(JLabel.CENTER);
		Font labelFont = loadingLabel.getFont();
		loadingLabel.setFont(new Font(labelFont.getFontName(), Font.BOLD, labelFont.getSize()));
		
		loadingPanel = new JPanel(new BorderLayout());
		loadingPanel.add(loadingLabel, BorderLayout.CENTER);
		
		popup = new JPopupMenu();
		
		Action viewGroupMembers = new WfViewGroupAction(getErfsaService(), table);
		popup.add(viewGroupMembers);
		// Enablement is recomputed each time the popup opens, because the selected cell may have
		// changed since the last time.
		popup.addPopupMenuListener(new PopupMenuListener() {
			
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

				boolean enabled = false;
				if (table != null && table.getSelectedRow() >= 0) {
					int selectedColumn = table.getSelectedColumn();
					int selectedRow = table.getSelectedRow();
					// The row index is converted because the view may be sorted. With no
					// selection the action stays disabled.
					int modelIndex = table.convertRowIndexToModel(selectedRow);
					
					WfActivityShort.WFActivityType type = dataModel.getValueAt(modelIndex).getType();
					List<String> group = dataModel.getValueAt(modelIndex).getGroup();
					
					// getSelectedColumn gives a view index, so 3 is the fourth visible column. For
					// example, a NEXT row with group ["a"] enables the action in column 3 but not
					// in column 2, and an empty group disables it anywhere.
					enabled = selectedColumn == 3 && type == WfActivityShort.WFActivityType.NEXT && group != null && !group.isEmpty();
				}
				viewGroupMembers.setEnabled(enabled);
			}
			
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {}
		});
		
				
		add(new JScrollPane(table), TABLE);
		add(loadingPanel, LOADING);
		
		// The panel starts on the empty table, not on the loading label.
		showCard(TABLE);
	}

	private void startLoading(String caption)
	{
		logger.debug("startLoading " + caption);
		
		// A null or blank caption such as "  " falls back to "Loading...".
		if (caption != null && caption.trim().length() > 0) {
			loadingLabel.setText(caption);
		} else {
			loadingLabel.setText(defaultLoadingText);
		}
		
		logger.debug("Loading caption " + loadingLabel.getText());

		showCard(LOADING);
	}
	
	private void stopLoading()
	{
		logger.debug("stopLoading");
		
		showCard(TABLE);
		loadingLabel.setText(defaultLoadingText);
	}

	private void showCard(String cardName)
	{
		 CardLayout cl = (CardLayout)getLayout();
		 cl.show(this, cardName);
	}

	private void clearDataAndRefreshView()
	{
		logger.debug("clearDataAndRefreshView");
		
		if (null==dataModel) return;
		
		dataModel.clearData();

		// The same model is reinstalled so that the hand-copied column 0 header picks up the
		// model's current name.
		setData(dataModel);
		refreshView();
		
	}
	
	private void setDataAndRefreshView(String specid, String specrev, VecSpecApprovalHistory vecHist, HumanTaskListResult taskList)
	{
		logger.info("setDataAndRefreshView " + specid + "/" + specrev);
		if (null==dataModel) return;
		
		dataModel.setData(specid, specrev, vecHist, taskList);
		
		setData(dataModel);
		refreshView();
		
	}

	private void setData(WfActivityListModel dataModel) {
		if (table.getTableHeader() != null) {
			// Only column 0's header text is refreshed from the model here; the other headers are
			// left as they are.
			table.getTableHeader().getColumnModel().getColumn(0).setHeaderValue(dataModel.getColumnName(0));
		}
		table.setModel(dataModel);
	}
	
	private void refreshView() {
		table.getTableHeader().resizeAndRepaint();
		// When the panel sits in a container, the parent is validated so the enclosing layout also
		// adapts to the new content.
		if (getParent() != null) {
			getParent().validate();
		} else {
			validate();
		}
	}

	/**
	 * Returns at once; the result reaches the table later in done(), which Swing runs on the event
	 * thread.
	 */
	public void updateWfActivityListAsync(final List<ErfSpecShort> currentlySelectedErfs, final boolean inclSubspecAHist) {
		
		SwingWorker<WfActivityListTableData, Void> worker = new SwingWorker<WfActivityListTableData, Void>() {

			@Override
			protected WfActivityListTableData doInBackground() throws Exception
			{
				return updateWfActivityList(currentlySelectedErfs, inclSubspecAHist);
			}
			
			@Override
			protected void done() {
				WfActivityListTableData result = null;
				try {
					// If the background step threw, for example a RemoteException from the server
					// call, the error is logged and result stays null.
					result = get();
				} catch (InterruptedException e) {
					logger.error("updateWfActivityListAsync(): " + e.getLocalizedMessage(), e);
				} catch (ExecutionException e) {
					logger.error("updateWfActivityListAsync(): " + e.getLocalizedMessage(), e);
				}
				
				try {
					// A null result covers empty, multiple, draft and stale selections; the model
					// is not touched here, and the empty and draft cases have already cleared it.
					if (result != null && result.getCurrentErf() != null) {
						setDataAndRefreshView(result.getCurrentErf().getSPECID(), result.getCurrentErf().getSPECREV(), result.getApprovalHistory(), result.getTasklist());
					}
				} finally {
					// The finally block removes the loading card even when the fetch failed or
					// setDataAndRefreshView throws.
					stopLoading();
				}
			}
		};
		worker.execute();
	}
	
	/**
	 * Runs on the worker thread; the Swing methods startLoading and clearDataAndRefreshView
	 * are run on the event thread.
	 */
	private WfActivityListTableData updateWfActivityList(List<ErfSpecShort> currentlySelectedErfs, final boolean inclSubspecAHist) throws RemoteException,
			Exception
	{
		// only the most recently started request may deliver its result
		Object thisThreadIdentifier = aSyncThreadIdentifier = new Object();
		
	    // An empty selection clears the table synchronously and never shows the loading card.
	    if (currentlySelectedErfs.size()  <=0) {
	    	
			SwingHelper.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					clearDataAndRefreshView();
				}
			});
			logger.debug("no selection");
			return null;
	    	
		}
		
		// With more than one spec selected, the table keeps the previous spec's data; done() still
		// calls stopLoading.
		if (currentlySelectedErfs.size()  !=1){
			logger.debug("multi selection, don't change the view");
			return null;
		}
		
		ErfSpecShort erf = currentlySelectedErfs.get(0);
		
		String specid_REV = erf.getSPECID_REV();
		
		// invokeAndWait blocks the worker until the loading card is shown, so it is visible before
		// the remote calls begin.
		SwingHelper.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				startLoading("Loading " + specid_REV);
			}
		});
		
		// A spec with an empty SPECID or SPECREV is treated as a draft: the table is cleared and
		// no server call is made.
		if (erf.getSPECID().isEmpty() || erf.getSPECREV().isEmpty()){
			
			SwingHelper.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					clearDataAndRefreshView();
				}
			});
			
			logger.debug("its a Draft");
			return null;
		}
		
		
		logger.info(MessageFormat.format("Loading history for {0}/{1}", erf.getSPECID(), erf.getSPECREV()));

		// An exception here leaves doInBackground and reaches done() as an ExecutionException, so
		// the previous data stays and only the loading card is removed.
		VecSpecApprovalHistory vecHist = getErfsaService().getServerInterface().getSpecApprovalHistory(erf.getSPECID(), erf.getSPECREV(), inclSubspecAHist);

		logger.debug(MessageFormat.format("Loading history returned {0} items", vecHist.size()));
		
		
		HumanTaskListResult taskList = null;
		// A failed task lookup is tolerated; the history is still shown, together with an empty
		// task list.
		try {
			logger.info(MessageFormat.format("Loading next approval tasks for {0}/{1}", erf.getSPECID(), erf.getSPECREV()));
			taskList = getErfsaService().getServerInterface().getErfTaskListByErf(erf.getSPECID(), erf.getSPECREV(), false);
		}
		catch (Exception e1) {
			logger.error("Getting tasks for process returned an error: " + e1.getMessage(), e1);
		}
		if (taskList != null && taskList.getHumanTaskInfo() != null) {
			logger.debug(MessageFormat.format("Loading next approval tasks returned {0} items", String.valueOf(taskList.getHumanTaskInfo().size())));
		} else {
			// A null result or a null task info list is replaced by an empty HumanTaskListResult,
			// so the model never receives a null task list.
			taskList = new HumanTaskListResult();
		}
		
		// Identity comparison of tokens. Say request A starts and request B starts after it,
		// replacing the token; when A finishes the tokens differ and A returns null, so only B's
		// data reaches the model. The clearing and loading steps of earlier calls are not guarded
		// this way.
		if (aSyncThreadIdentifier == thisThreadIdentifier) {
			return new WfActivityListTableData(erf, vecHist, taskList);
		} else {
			return null;
		}
	}

	/**
	 * The popup check runs on both press and release, because platforms differ on which of the two
	 * events is the popup trigger.
	 */
	private final class PopupMouseListener extends MouseAdapter {
		        @Override
		        public void mousePressed(MouseEvent e) {
		            mayShowPopup(e);
		            super.mousePressed(e);
		        }
		        @Override
		        public void mouseReleased(MouseEvent e) {
		            mayShowPopup(e);
		            super.mouseReleased(e);
		        }
		        private void mayShowPopup(MouseEvent e) {
		            if (!e.isConsumed() && e.isPopupTrigger() ) {
		                if (popup.isVisible()) {
		                    popup.setVisible(false);
		                }
		                JTable source = (JTable) e.getSource();
		                int row = source.rowAtPoint(e.getPoint());
		                int column = source.columnAtPoint(e.getPoint());
		                // The selection is moved to the clicked cell first, so the popup listener
		                // and the action work on that cell.
		                if (!source.isRowSelected(row) || !source.isColumnSelected(column)) {
		                    source.changeSelection(row, column, false, false);
		                }
		                popup.show(e.getComponent(), e.getX(), e.getY());
		                // The event is consumed so that mayShowPopup skips it if it sees it again.
		                e.consume();
		            }
		        }
		    }

}
