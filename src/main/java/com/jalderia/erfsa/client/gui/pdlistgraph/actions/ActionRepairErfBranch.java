/*
 * Checks every PD of a split/merge lot against the server and repairs those whose main PD, module
 * PD, PD name and operation combination is unknown. doWork gathers the PD list and builds one
 * CorrectiveAction per broken PD. whenDone hands those actions to applyCorrectiveActions, which
 * replaces each PD that has an operation and then resets the graph's PD list. whenDone then shows
 * either a notice or a table of the replaced PDs. The panel's progress display is shown before the
 * task starts and hidden again by whenDone or whenException, and both callbacks use the same
 * parent frame.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;
import com.jalderia.erfsa.client.gui.util.SwingBackgroundTask;
import com.jalderia.erfsa.serializables.SerializableOperList;
import com.jalderia.erfsa.serializables.SerializableOperList.Operation;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.slf4j.LoggerFactory;

/**
 * Takes all PDs from a split graph and checks if each of these PDs has a valid route-PD-operation combination.
 * If a proposal for a correct route-PD-operation combination can be generated, the proposal will automatically be taken
 * and applied to the PD.
 *
 * Correcting red PDs in the split graph cannot be corrected automatically.
 * For this purpose the action {@link ActionReplacePDFromOtherMainPD} can be used.
 */
public class ActionRepairErfBranch extends AbstractAction
{
    private static final long serialVersionUID = 3259932749104579678L;
    /**
     * Passed to the AbstractAction constructor, so it is the label that menus and buttons show for
     * this action.
     */
    public static final String ACTION_NAME = "Repair PDs in branch";

    private ErfsaService erfsaService;
    private PDListGraph pdListGraph;
    /**
     * Supplies the service, the progress display and, through getFrameForComponent, the parent
     * frame for every dialog.
     */
    private PanelErfsaService panelPDListGraph;
    /**
     * The lot whose PD list is examined; it is fixed at construction, so each run rechecks the
     * same lot.
     */
    private SplitMergeLot splitMergeLot;

    public ActionRepairErfBranch(PanelErfsaService panelPDListGraph, PDListGraph pdListGraph,
            SplitMergeLot splitMergeLot)
    {
        super(ACTION_NAME);
        this.panelPDListGraph = panelPDListGraph;
        this.splitMergeLot = splitMergeLot;
        // The service is looked up once here, and every server call in calculateCorrectiveActions
        // goes through it.
        this.erfsaService = panelPDListGraph.getErfsaService();
        this.pdListGraph = pdListGraph;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The frame is resolved before the task starts because both callbacks need it as the
        // parent of their dialogs.
        final Frame rootFrame = JOptionPane.getFrameForComponent(this.panelPDListGraph);

        // Stays visible until whenDone or whenException hides it, so both callbacks must keep
        // their hideProgress call.
        this.panelPDListGraph.displayProgress("Examine Erf branch");

        new SwingBackgroundTask<List<CorrectiveAction>>()
        {
            @Override
            public List<CorrectiveAction> doWork() throws Exception
            {
                List<PD> pdList = splitMergeLot.getPDList().getAllPDsWithoutRecursion();
                // All server calls happen in doWork; the graph itself is not changed until
                // whenDone.
                List<CorrectiveAction> correctiveActions = calculateCorrectiveActions(pdList);
                return correctiveActions;
            }

            @Override
            public void whenDone(List<CorrectiveAction> correctiveActions) throws Exception
            {
                panelPDListGraph.displayProgress("Apply corrective actions");
                // The graph is changed here, and only PDs for which an operation was found are
                // returned.
                List<PD> correctedPDs = applyCorrectiveActions(correctiveActions);

                // The progress display is hidden once the corrective actions have been applied.
                panelPDListGraph.hideProgress();
                // Empty when no PD lacked a valid combination, or when no matching operation
                // existed for any PD that did.
                if (correctedPDs.isEmpty())
                {
                    JOptionPane
                            .showMessageDialog(
                                    rootFrame,
                                    "No action was taken. Pease note that red PDs must be handled individually.",
                                    "Repaired PDs", JOptionPane.INFORMATION_MESSAGE);
                }
                else
                {
                    Object component = createInformationComponent(correctedPDs);
                    // The dialog is built from a JOptionPane rather than showMessageDialog so that
                    // it can be made resizable and given an 800 by 500 size before it is shown.
                    JDialog dialog = new JOptionPane(component, JOptionPane.INFORMATION_MESSAGE)
                            .createDialog(rootFrame, "Repaired PDs");
                    dialog.setResizable(true);
                    dialog.setSize(new Dimension(800, 500));
                    dialog.setVisible(true);
                }
            }

            @Override
            public void whenException(Throwable exception)
            {
                LoggerFactory.getLogger(ActionRepairErfBranch.class).error("Error reparing Erf", exception);
                JOptionPane.showMessageDialog(rootFrame, String.valueOf(exception), "Error reparing Erf",
                        JOptionPane.ERROR_MESSAGE);
                panelPDListGraph.hideProgress();
            }
        }.execute();
    }

    /**
     * Builds a panel with a headline, a scrollable read-only table of the corrected PDs and a bold
     * reminder as the footer.
     */
    private JPanel createInformationComponent(List<PD> correctedPDs)
    {
        JPanel result = new JPanel();
        result.setLayout(new BorderLayout());
        JLabel headline = new JLabel("These PDs have been corrected:");
        JLabel footer = new JLabel("Please check the recipe and route-operation settings of these PDs!");
        footer.setFont(footer.getFont().deriveFont(Font.BOLD));
        JTable table = new JTable(new PDTableModel(correctedPDs));
        table.getTableHeader().setReorderingAllowed(false);

        result.add(headline, BorderLayout.NORTH);
        result.add(footer, BorderLayout.SOUTH);
        result.add(new JScrollPane(table), BorderLayout.CENTER);

        return result;
    }

    /**
     * Runs three passes: it asks the server once per PD to find the broken ones, groups the broken
     * PDs by main PD, then loads each main PD's operation list once and matches each PD by name.
     * Each broken PD yields one CorrectiveAction, whose operation is null if no match exists. Any
     * RemoteException ends the whole calculation, and no partial result is returned.
     */
    private List<CorrectiveAction> calculateCorrectiveActions(List<PD> allPDs) throws RemoteException
    {
        List<CorrectiveAction> result = new ArrayList<>();

        List<PD> allPDsWithoutRouteOp = new ArrayList<>();

        // First, find out the PDs that have no correct route + PD + operation number
        for (PD pd : allPDs)
        {
            // Call server once for every single PD
            MainPDOperation mainPDOperation = this.erfsaService.getServerInterface().getMainPDOperation(pd.getNameMainPD(), pd.getModulePDid(), pd.getNamePD(), pd.getOperId());
            // A null result is taken to mean the server holds no such combination, so the PD is
            // marked for repair.
            if (mainPDOperation == null)
            {
                allPDsWithoutRouteOp.add(pd);
            }
        }

        // Map the PDs that need repair to the corresponding main PD, to speed up the correction process
        Map<String, List<PD>> pdByMainPD = new HashMap<>();
        // Grouping limits getOperationList to one call per main PD; for example, five broken PDs
        // spread over two main PDs cause two calls instead of five.
        for (PD pd : allPDsWithoutRouteOp)
        {
            String mainPD = pd.getNameMainPD();
            List<PD> pdList = pdByMainPD.get(mainPD);
            if (pdList == null)
            {
                pdList = new ArrayList<>();
                pdByMainPD.put(mainPD, pdList);
            }
            pdList.add(pd);
        }

        // Search correct route + PD + operation combination for each PD
        for (String mainPD : pdByMainPD.keySet())
        {
            // These PDs need correction
            List<PD> pdList = pdByMainPD.get(mainPD);

            // Get all correct route + PD + operation from the main PD, once per main PD
            SerializableOperList operationList = this.erfsaService.getServerInterface().getOperationList(mainPD);

            // Map by PDID, to optimize replacement speed
            Map<String, Operation> operationByPDID = new HashMap<>();
            // The first operation seen for each PD name wins; if a main PD uses PD name A at two
            // operations, only the earlier one in the list is kept.
            for (Operation operation : operationList)
            {
                if (!operationByPDID.containsKey(operation.getPD()))
                {
                    operationByPDID.put(operation.getPD(), operation);
                }
            }

            // Fix the list of PDs that relate to this main PD
            for (PD pd : pdList)
            {
                // The operation can be null here; the action is still recorded and
                // applyCorrectiveActions skips it.
                Operation operation = operationByPDID.get(pd.getNamePD());
                result.add(new CorrectiveAction(pd, operation));
            }
        }

        return result;
    }

    /**
     * Replaces each PD that has a non-null operation through the PD list manager and returns those
     * PDs in the order they were processed.
     */
    private List<PD> applyCorrectiveActions(List<CorrectiveAction> correctiveActions)
    {
        List<PD> result = new ArrayList<>();
        for (CorrectiveAction correctiveAction : correctiveActions)
        {
            PD pd = correctiveAction.getPD();
            Operation operation = correctiveAction.getOperation();

            if (operation != null)
            {
                this.pdListGraph.getPDListMgr().replacePD(pd, operation);
                result.add(pd);
            }
        }

        // Called once after all replacements, even if none took place, so the graph is rebuilt a
        // single time.
        this.pdListGraph.resetPDList();

        return result;
    }

    /**
     * Pairs a PD to be repaired with the operation chosen for it, or with null when the main PD
     * offers none.
     */
    private static class CorrectiveAction
    {
        private PD PD;
        private Operation operation;

        public CorrectiveAction(PD pd, Operation operation)
        {
            PD = pd;
            this.operation = operation;
        }

        public PD getPD()
        {
            return PD;
        }

        public Operation getOperation()
        {
            return operation;
        }

    }

    /**
     * Read-only table model with one row per corrected PD; the columns are PD name, main PD,
     * module PD and operation ID.
     */
    private static class PDTableModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;
        private String[] columnNames =
        { "PDID", "MainPD", "ModulePD", "OpeNo" };
        private List<PD> pdList;

        public PDTableModel(List<PD> pdList)
        {
            this.pdList = pdList;
        }

        @Override
        public String getColumnName(int column)
        {
            return this.columnNames[column];
        }

        @Override
        public int getRowCount()
        {
            return this.pdList.size();
        }

        @Override
        public int getColumnCount()
        {
            return this.columnNames.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            PD pd = this.pdList.get(rowIndex);

            // Column indexes follow the order of columnNames; any other index yields null.
            switch (columnIndex)
            {
                case 0:
                    return pd.getNamePD();
                case 1:
                    return pd.getNameMainPD();
                case 2:
                    return pd.getModulePDid();
                case 3:
                    return pd.getOperId();
                default:
                    return null;
            }
        }

    }
}
