/*
 * Looks up every route operation that uses the given PD's name, across all main PDs, and lets the
 * user pick one of them to replace the PD. doWork collects the candidates, loading the main PD
 * attributes for each main PD. whenDone shows them in a single-selection table inside an OK/Cancel
 * dialog. The table is kept in a field so that getSelectedCorrectiveAction can read the chosen row
 * after the dialog closes, which means createSelectionComponent must run before the selection is
 * read. On OK, the chosen route operation is turned into an Operation, replaces the PD, and the
 * graph's PD list is reset.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;
import com.jalderia.erfsa.client.gui.util.SwingBackgroundTask;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.serializables.SerializableOperList.Operation;
import com.jalderia.erfsa.serializables.mds.RouteOperation;
import com.jalderia.erfsa.serializables.siview.setup.MainPDAttributes;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.slf4j.LoggerFactory;

/**
 * Finds usages of a PD in all main PDs and lets the user choose one of these usages.
 * After user interaction the selected usage will replace the existing PD and keep the application's
 * internal data structures up to date.
 */
public class ActionReplacePDFromOtherMainPD extends AbstractAction
{
    private static final long serialVersionUID = 3259932749104579678L;
    public static final String ACTION_NAME = "Replace from other Route";

    private ErfsaService erfsaService;
    private PanelErfsaService panelPDListGraph;
    private PDListGraph pdListGraph;
    /**
     * The PD that will be replaced; it is fixed at construction, so each invocation targets the
     * same PD.
     */
    private PD pd;
    /**
     * Set by createSelectionComponent and read by getSelectedCorrectiveAction; it is null until
     * the first selection dialog is built.
     */
    private JTable correctiveActionTable;

    public ActionReplacePDFromOtherMainPD(PanelErfsaService panelPDListGraph, PDListGraph pdListGraph, PD pd)
    {
        super(ACTION_NAME);
        this.panelPDListGraph = panelPDListGraph;
        this.erfsaService = panelPDListGraph.getErfsaService();
        this.pdListGraph = pdListGraph;
        this.pd = pd;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        final Frame rootFrame = JOptionPane.getFrameForComponent(this.panelPDListGraph);

        this.panelPDListGraph.displayProgress("Search for replacement PDs");

        new SwingBackgroundTask<List<CorrectiveAction>>()
        {
            @Override
            public List<CorrectiveAction> doWork() throws Exception
            {
                // Only the server search runs in doWork; the graph is not changed until the user
                // confirms a choice.
                return calculateCorrectiveActions(pd);
            }

            @Override
            public void whenDone(List<CorrectiveAction> correctiveActions) throws Exception
            {
                panelPDListGraph.hideProgress();
                // Empty when the server returns no route operations for the PD name, in which case
                // no selection dialog is shown.
                if (correctiveActions.isEmpty())
                {
                    JOptionPane
                            .showMessageDialog(rootFrame, "No matching PDs found.", "Error replacing PD",
                                    JOptionPane.WARNING_MESSAGE);
                    return;
                }

                JComponent component = createSelectionComponent(correctiveActions);
                SwingHelper.addJOptionPaneResizableHierarchyListener(component, 800, 500);
                int result =
                        JOptionPane.showConfirmDialog(rootFrame, component, "Replace from other Route: Matching PDs",
                                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                // The selection is read whether the dialog was confirmed or cancelled, but it is
                // used only when the user pressed OK.
                CorrectiveAction correctiveAction = getSelectedCorrectiveAction();

                // correctiveAction is null when no row is selected, because getSelectedRow then
                // gives -1, which getValueForRow rejects.
                if (result == JOptionPane.OK_OPTION && correctiveAction != null)
                {
                    applyCorrectiveAction(correctiveAction);
                }
            }

            @Override
            public void whenException(Throwable exception)
            {
                LoggerFactory.getLogger(ActionReplacePDFromOtherMainPD.class).error("Error replacing PD", exception);
                JOptionPane.showMessageDialog(rootFrame, String.valueOf(exception), "Error replacing PD",
                        JOptionPane.ERROR_MESSAGE);
                panelPDListGraph.hideProgress();
            }
        }.execute();
    }

    /**
     * Returns one CorrectiveAction per route operation, in the order the server returns them. The
     * map makes repeated operations of the same main PD share a single attribute lookup; for
     * example, four operations spread over two main PDs cost two getMainPDAttributes calls.
     */
    private List<CorrectiveAction> calculateCorrectiveActions(PD pd) throws RemoteException
    {
        List<CorrectiveAction> result = new ArrayList<>();
        List<RouteOperation> routeOperations =
                this.erfsaService.getServerInterface().findRouteOperationsByPDID(pd.getNamePD());
        Map<String, MainPDAttributes> mainPDAttributesByMainPD = new HashMap<>();
        for (RouteOperation routeOperation : routeOperations)
        {
            String mainPDID = routeOperation.getMainPDID();
            MainPDAttributes mainPDAttributes = mainPDAttributesByMainPD.get(mainPDID);
            if (mainPDAttributes == null)
            {
                // Load the attributes once per main PD
                mainPDAttributes = this.erfsaService.getServerInterface().getMainPDAttributes(mainPDID);
                mainPDAttributesByMainPD.put(mainPDID, mainPDAttributes);
            }
            result.add(new CorrectiveAction(routeOperation, mainPDAttributes));
        }
        return result;
    }

    /**
     * Copies the main PD ID, module PD ID, PD ID, PD name, operation number and sequence number,
     * in that constructor order, into an Operation. It then replaces the stored PD with it and
     * resets the graph's PD list once.
     */
    private void applyCorrectiveAction(CorrectiveAction correctiveAction)
    {
        Operation operation =
                new Operation(correctiveAction.getRouteOperation().getMainPDID(), correctiveAction.getRouteOperation()
                        .getModulePDID(), correctiveAction.getRouteOperation().getPDID(), correctiveAction
                        .getRouteOperation().getPDName(), correctiveAction.getRouteOperation().getOpeNo(),
                        correctiveAction.getRouteOperation().getSeqNo());
        this.pdListGraph.getPDListMgr().replacePD(this.pd, operation);
        this.pdListGraph.resetPDList();
    }

    /**
     * Builds the selection panel and stores the new table in correctiveActionTable, replacing any
     * table left from an earlier run.
     */
    private JPanel createSelectionComponent(List<CorrectiveAction> correctiveActions)
    {
        JPanel result = new JPanel();
        result.setLayout(new BorderLayout());
        JLabel headline = new JLabel("Please select a PD to replace the PD in the split graph:");
        JLabel footer = new JLabel("Please check the recipe and route-operation settings after the replacement!");
        footer.setFont(footer.getFont().deriveFont(Font.BOLD));
        this.correctiveActionTable = new JTable(new PDTableModel(correctiveActions));
        this.correctiveActionTable.getTableHeader().setReorderingAllowed(false);
        this.correctiveActionTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The first row is preselected, so pressing OK without clicking a row applies the first
        // match; whenDone guarantees that at least one row exists.
        this.correctiveActionTable.getSelectionModel().setSelectionInterval(0, 0);

        result.add(headline, BorderLayout.NORTH);
        result.add(footer, BorderLayout.SOUTH);
        result.add(new JScrollPane(this.correctiveActionTable), BorderLayout.CENTER);

        return result;
    }

    /**
     * Returns null if no table has been built yet, if the table has a different model, or if the
     * selected row is out of range.
     */
    private CorrectiveAction getSelectedCorrectiveAction()
    {
        if (this.correctiveActionTable == null)
        {
            return null;
        }

        TableModel tableModel = this.correctiveActionTable.getModel();
        if (!(tableModel instanceof PDTableModel))
        {
            return null;
        }

        int selectedRow = this.correctiveActionTable.getSelectedRow();
        // No row sorter is set on this table, so the selected view row is the same as the model
        // row.
        return ((PDTableModel) tableModel).getValueForRow(selectedRow);
    }

    /**
     * Read-only table model with one row per candidate; it shows the main PD, its type, module PD,
     * operation number, carrier category and photo layer.
     */
    private static class PDTableModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;
        private String[] columnNames =
        { "MainPD", "Type", "ModulePD", "OpeNo", "Carrier Category", "Photo Layer" };
        private List<CorrectiveAction> correctiveActions;

        public PDTableModel(List<CorrectiveAction> correctiveActions)
        {
            this.correctiveActions = correctiveActions;
        }

        /**
         * Bounds check that turns -1 (no selection) or any out-of-range index into null instead of
         * an exception.
         */
        public CorrectiveAction getValueForRow(int row)
        {
            if (row < 0 || row >= this.correctiveActions.size())
            {
                return null;
            }
            return this.correctiveActions.get(row);
        }

        @Override
        public String getColumnName(int column)
        {
            return this.columnNames[column];
        }

        @Override
        public int getRowCount()
        {
            return this.correctiveActions.size();
        }

        @Override
        public int getColumnCount()
        {
            return this.columnNames.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            CorrectiveAction correctiveAction = this.correctiveActions.get(rowIndex);
            RouteOperation routeOperation = correctiveAction.getRouteOperation();
            MainPDAttributes mainPDAttributes = correctiveAction.getMainPDAttributes();

            switch (columnIndex)
            {
                case 0:
                    return routeOperation.getMainPDID();
                case 1:
                    // The main PD type comes from the attributes, which are null when the server
                    // returned none for that main PD.
                    return mainPDAttributes == null ? "n/a" : mainPDAttributes.getMainProcessDefinitionType();
                case 2:
                    return routeOperation.getModulePDID();
                case 3:
                    return routeOperation.getOpeNo();
                case 4:
                    return routeOperation.getCarrierCategory();
                case 5:
                    return routeOperation.getPhotoLayer();
                default:
                    return null;
            }
        }
    }

    /**
     * Pairs a candidate route operation with the attributes of its main PD; all candidates from
     * the same main PD share one attributes object.
     */
    private static class CorrectiveAction
    {
        private RouteOperation routeOperation;
        private MainPDAttributes mainPDAttributes;

        public CorrectiveAction(RouteOperation routeOperation, MainPDAttributes mainPDAttributes)
        {
            this.routeOperation = routeOperation;
            this.mainPDAttributes = mainPDAttributes;
        }

        public RouteOperation getRouteOperation()
        {
            return routeOperation;
        }

        public MainPDAttributes getMainPDAttributes()
        {
            return mainPDAttributes;
        }
    }
}
