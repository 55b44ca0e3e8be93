/*
 * Shows, for the PDs of one ERF, which RMS recipes can be found, in a tree table that fills in
 * while the queries run. The constructor shows the WAITING card and starts RmsQueryCreationTask.
 * That task looks up product and spec data on the server, may replace erfSpec with a version that
 * carries the spec's PD list, and returns a model that holds the queries but no results yet. Its
 * whenDone installs that model and starts RmsQueryExecutionTask. This task sends one query at a
 * time and hands each result to the Swing side, where the model row and the progress bar are
 * updated. Both tasks share the status bar (lblMessage, pbWaiting, btnCancel), which
 * showStatusLabel switches on and off.
 */
package com.jalderia.erfsa.client.gui.recipe.rms;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.ems.bl.mq.rms.RmsExperimentData;
import com.jalderia.ems.bl.mq.rms.RmsPDQuery;
import com.jalderia.ems.bl.mq.rms.RmsPDQueryResult;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.svsetup.SVSetupMgr;
import com.jalderia.erfsa.client.gui.buttons.PanelSpecEditButtons;
import com.jalderia.erfsa.client.gui.util.AutoCloseDialog;
import com.jalderia.erfsa.client.gui.util.SwingBackgroundTask;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.serializables.siview.setupprep.SerializableSiViewSetup;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.ModelHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.AlternateRowHighlighter;

public class DialogRmsQueryResult extends AutoCloseDialog {

    private static final long serialVersionUID = 409119149830537873L;

    // brighter variants are obtained by calling colorXyz.brighter()
    private static final Color COLOR_ERROR = new Color(255, 127, 127);
    private static final Color COLOR_PARTIALSUCCESS = new Color(255, 255, 127);
    private static final Color COLOR_SUCCESS = new Color(0, 223, 63);

    private static final String ICON_CANCEL = "cancel.gif"; //$NON-NLS-1$

    /**
     * Card names for pnlContent's CardLayout. initializeLayout registers all four, and showPanel
     * expects one of them.
     */
    private static final String RESULT = "RESULT"; //$NON-NLS-1$
    private static final String WAITING = "WAITING"; //$NON-NLS-1$
    private static final String ERROR = "ERROR"; //$NON-NLS-1$
    private static final String NOPD = "NOPD"; //$NON-NLS-1$

    private static final String TEXT_INITIALIZE_VIEW = "Please wait while querying SiView for the logical recipes and machine recipes. This may take a while."; //$NON-NLS-1$
    private static final String TEXT_FAILED_VIEW = "An unexpected error occured. Please close this dialog and try again."; //$NON-NLS-1$
    private static final String TEXT_NO_SUITABLE_PD_VIEW = "This ERF contains no PDs that can be checked against RMS."; //$NON-NLS-1$

    /**
     * Status-bar texts: the first is shown while the creation task runs, the second while an
     * execution task runs.
     */
    private static final String TEXT_QUERY_SIVIEW = "Query SiView for recipes:"; //$NON-NLS-1$
    private static final String TEXT_QUERY_RMS = "Query RMS for recipes:"; //$NON-NLS-1$

    /**
     * Its model is always an RmsQueryResultTreeTableModel: an empty placeholder from
     * initializeComponents, then the one returned by the creation task, which process() casts back
     * to update rows.
     */
    private JXTreeTable tblRmsResult = new JXTreeTable();
    private JButton btnClose = new JButton();
    /**
     * Hidden unless an execution task is running. Each task adds its own cancel listener, and
     * showStatusLabel(null) removes all of them.
     */
    private JButton btnCancel = new JButton();
    private JLabel lblMessage = new JLabel();
    /**
     * Indeterminate while the creation task runs, then counts finished queries from 0 up to the
     * number of queries.
     */
    private JProgressBar pbWaiting = new JProgressBar(SwingConstants.HORIZONTAL);
    private JPanel pnlContent = new JPanel(new CardLayout());
    private JPopupMenu pmRefreshQueryResult = new JPopupMenu();

    /**
     * Replaced by the creation task, first with the result of determineModule and then, when a
     * spec is set, with the generated SV setup.
     */
    private SerializableErfSpec erfSpec;
    private ErfsaService erfsaService;

    public DialogRmsQueryResult(Frame parent, PanelSpecEditButtons panelButtons,
            SerializableErfSpec erfSpec, ErfsaService erfsaService) {
        super(parent, false);
        setTitle("EMS RMS Check");
        setResizable(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Both listeners added here are removed again by the close action registered just below.
        panelButtons.addErfActionListener(this);
        panelButtons.addHierarchyListener(this);
        addCloseAction(new Runnable() {
           @Override
            public void run() {
                panelButtons.removeErfActionListener(DialogRmsQueryResult.this);
                panelButtons.removeHierarchyListener(DialogRmsQueryResult.this);
            }
        });
        // Sends the window's own close button through close(), the same path btnClose uses, so the
        // close actions run either way.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });

        // These fields must be set before initializeComponents, which reads erfSpec's spec id to
        // build the placeholder model.
        this.erfSpec = erfSpec;
        this.erfsaService = erfsaService;

        setWindowSize();

        // The components are set up before the layout adds them, and the cards must exist before
        // showPanel can switch to WAITING.
        initializeComponents();
        initializeLayout();

        // before the background task completes, no data can be displayed, show the feedback panel instead
        showPanel(WAITING);
        new RmsQueryCreationTask().execute();
    }

    /**
     * Builds the query model off the Swing side. doWork makes the server calls, and whenDone
     * either shows NOPD or installs the model and starts the execution task.
     */
    private class RmsQueryCreationTask extends SwingBackgroundTask<RmsQueryResultTreeTableModel> {

        @Override
        public RmsQueryResultTreeTableModel doWork() throws Exception {
            EMServiceInterface emService = erfsaService.getServerInterface();
            String productId = erfSpec.getGeneral().getErfProduct();
            if (StringUtils.isBlank(productId) || Helper.isNoneValue(productId))
                throw new IllegalStateException("The ERF is missing the product information."); //$NON-NLS-1$

            ProductDetails productDetails = emService.getProductDetails(productId);
            String specId = erfSpec.getSpecSystem().getSPECID();
            String specRev = erfSpec.getSpecSystem().getSPECREV();

            // A blank spec id or revision becomes null, so getSpecId() != null below means exactly
            // that the ERF names a spec.
            RmsExperimentData experimentData = new RmsExperimentData.Builder()
                    .specId(StringUtils.isNotBlank(specId) ? specId : null)
                    .specRevision(StringUtils.isNotBlank(specRev) ? specRev : null)
                    .product(productId)
                    .productGroup(productDetails.getProductGroupID())
                    .technology(productDetails.getTechnologyID())
                    .build();

            // The returned spec replaces the field, so all later steps, and any later task, see
            // the determined module.
            erfSpec = emService.determineModule(erfSpec);

            // if the ERF has been associated with a spec, load the spec's SV setup
            if (experimentData.getSpecId() != null) {
                erfSpec = SVSetupMgr.generateFromErfPDList(erfSpec);
                ModelHelper.replaceDotsInSVMainPDNames(erfSpec);

                // only the PD list is submitted
                SerializableSiViewSetup svsetup = new SerializableSiViewSetup();
                svsetup.setPDListMgr(erfSpec.getPDListMgr());
                // Only a SerializableSiViewSetup reply replaces the PD list; any other reply
                // leaves the list built by generateFromErfPDList.
                Serializable s = emService.loadApplySpec(experimentData.getSpecId(), experimentData.getSpecRevision(), "ERF_SV", svsetup);
                if (s instanceof SerializableSiViewSetup) {
                    erfSpec.setPDList(((SerializableSiViewSetup) s).getPDListMgr());
                }
            }

            // One query list is built from all subroute PDs of the final erfSpec; if it is empty,
            // whenDone shows the NOPD card.
            List<PD> allSubroutePDs = ModelHelper.allSubroutePDs(erfSpec);
            List<RmsPDQuery> rmsPDQueries = emService.createRmsPDQueries(allSubroutePDs, experimentData);

            return new RmsQueryResultTreeTableModel(experimentData, rmsPDQueries);
        }

        @Override
        public void whenStarting() {
            // the correct panel has already been shown before execution of the background task, so just set the status message
            showStatusLabel(TEXT_QUERY_SIVIEW);
        }

        @Override
        public void whenDone(RmsQueryResultTreeTableModel result) throws Exception {
            // With no queries there is nothing to run: the status bar is hidden, NOPD is shown and
            // no execution task starts.
            if (result.getRmsPDQueries().isEmpty()) {
                showStatusLabel(null);
                showPanel(NOPD);
                return;
            }

            tblRmsResult.setTreeTableModel(result);
            tblRmsResult.expandAll();

            SwingHelper.autoResizeColWidth(tblRmsResult, 2);

            showStatusLabel(null);
            showPanel(RESULT);

            // do not attempt to start the next task if this dialog has been closed after finishing the first one
            if (DialogRmsQueryResult.this.isDisplayable()) {
                // Its constructor takes over the status bar: TEXT_QUERY_RMS, a determinate
                // progress bar and a visible cancel button.
                new RmsQueryExecutionTask(result.getRmsPDQueries()).execute();
            }
        }

        @Override
        public void whenException(Throwable exception) {
            showStatusLabel(null);
            showPanel(ERROR);

            String exceptionMessage = exception.getMessage();
            if (StringUtils.isBlank(exceptionMessage)) {
                // without a message, at least show the exception itself instead of an empty text
                exceptionMessage = String.valueOf(exception);
            }
            JOptionPane.showMessageDialog(DialogRmsQueryResult.this, "Error retrieving RMS data: " + exceptionMessage, "Error retrieving RMS data", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
        }
    }

    /**
     * Runs RMS queries one at a time and publishes a (query, result) pair for each one. Used for
     * all queries after creation, and from the popup menu for a single PD.
     */
    private class RmsQueryExecutionTask extends SwingWorker<Void, RmsQueryResultTupel> {

        private List<RmsPDQuery> rmsPDQueries;

        /**
         * The constructor changes Swing components, so it is meant to run on the thread that
         * creates it, which is whenDone or a menu action.
         */
        public RmsQueryExecutionTask(List<RmsPDQuery> rmsPDQueries) {
            this.rmsPDQueries = rmsPDQueries;

            // This must come before setIndeterminate(false), because showStatusLabel with a text
            // switches the bar back to indeterminate.
            showStatusLabel(TEXT_QUERY_RMS);
            btnCancel.setVisible(true);
            // cancel(false) does not interrupt a query already running; the loop notices it before
            // starting the next one.
            btnCancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    cancel(false);
                }
            });

            pbWaiting.setIndeterminate(false);
            pbWaiting.setValue(0);
            // For example, 12 queries give a bar from 0 to 12, and each processed pair moves it up
            // by 1.
            pbWaiting.setMaximum(rmsPDQueries.size());
        }

        @Override
        protected Void doInBackground() throws Exception {
            EMServiceInterface emService = erfsaService.getServerInterface();

            for (RmsPDQuery rmsPDQuery : rmsPDQueries) {
                if (isCancelled()) {
                    // discard any remaining PD queries
                    return null;
                }

                // Sending a single query per call lets each result show as soon as it arrives and
                // lets cancel act between queries. get(0) relies on exactly one result coming back
                // for the one query sent.
                List<RmsPDQueryResult> queryResult = emService.executeRmsPDQueries(Collections.singletonList(rmsPDQuery));
                publish(new RmsQueryResultTupel(rmsPDQuery, queryResult.get(0)));
            }
            return null;
        }

        @Override
        protected void process(List<RmsQueryResultTupel> chunks) {
            // stop immediately if the user has closed this dialog but not (yet) cancelled the background task
            if (!isDisplayable()) {
                cancel(false);
                return;
            }

            // The cast holds because only RmsQueryResultTreeTableModel instances are ever set on
            // tblRmsResult.
            RmsQueryResultTreeTableModel model = (RmsQueryResultTreeTableModel) tblRmsResult.getTreeTableModel();

            for (RmsQueryResultTupel tupel : chunks) {
                // SwingWorker may merge several publish calls into one chunks list, so the bar
                // moves once per pair, not once per call.
                pbWaiting.setValue(pbWaiting.getValue() + 1);
                model.updateRmsPDQuery(tupel.getQuery(), tupel.getResult());
            }

            SwingHelper.autoResizeColWidth(tblRmsResult, 2);
        }

        @Override
        protected void done() {
            // Runs when the loop ends or the task is cancelled. It hides the status bar and
            // removes the cancel listener added in the constructor.
            showStatusLabel(null);
        }
    }

    private void setWindowSize() {
        SwingHelper.setWindowSize(this, 0.9d, 0.8d);
    }

    /**
     * Builds the right-click menu, configures the table with a placeholder model, a renderer and
     * status-column highlighters, and prepares the two buttons.
     */
    private void initializeComponents() {
        JMenuItem menuItem = new JMenuItem("Perform RMS query");
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The tree is in single-selection mode (set below), so the first path is the only
                // one. The mouse listener selects the clicked row before showing this menu.
                TreePath[] paths = tblRmsResult.getTreeSelectionModel().getSelectionPaths();
                if ((paths == null) || (paths.length == 0) || (paths[0] == null))
                    return;

                Object selectedComponent = paths[0].getLastPathComponent();
                if (selectedComponent instanceof RmsPDQuery) {
                    RmsPDQuery pdQuery = (RmsPDQuery) selectedComponent;
                    // Reruns just this PD's query, so the progress bar goes from 0 to 1 and the
                    // row's result is overwritten.
                    new RmsQueryExecutionTask(Collections.singletonList(pdQuery)).execute();
                }
            }
        });
        pmRefreshQueryResult.add(menuItem);

        pbWaiting.setMinimumSize(new Dimension(400, 10));

        tblRmsResult.setRootVisible(true);
        tblRmsResult.setAutoResizeMode(JXTreeTable.AUTO_RESIZE_OFF);
        tblRmsResult.setShowGrid(true);
        tblRmsResult.setGridColor(Color.WHITE);
        tblRmsResult.setIntercellSpacing(new Dimension(1, 1));
        tblRmsResult.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblRmsResult.getTreeSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tblRmsResult.setTreeCellRenderer(new RmsQueryResultTreeCellRenderer());

        // An empty placeholder that carries only the spec id, so the table already has a model of
        // the expected type before the creation task finishes.
        RmsExperimentData experimentData = new RmsExperimentData.Builder().specId(erfSpec.getSpecSystem().getSPECID()).build();
        tblRmsResult.setTreeTableModel(new RmsQueryResultTreeTableModel(experimentData, Collections.<RmsPDQuery> emptyList()));

        // column showing the query status, used by the renderer and the highlighters below
        int resultStatusColumn = 8;
        tblRmsResult.setDefaultRenderer(Object.class, new RmsQueryResultTableCellRenderer(resultStatusColumn));
        tblRmsResult.getTableHeader().setReorderingAllowed(false);

        // Row striping comes first. The conditional highlighters only color the status column, and
        // each tests its own case, so at most one matches a given result.
        tblRmsResult.addHighlighter(new AlternateRowHighlighter());
        tblRmsResult.addHighlighter(new RmsQueryResultHighlighters.SuccessPD(COLOR_SUCCESS, Color.BLACK, resultStatusColumn));
        tblRmsResult.addHighlighter(new RmsQueryResultHighlighters.SuccessContext(COLOR_SUCCESS.brighter(), Color.BLACK, resultStatusColumn));
        tblRmsResult.addHighlighter(new RmsQueryResultHighlighters.PartialSuccessPD(COLOR_PARTIALSUCCESS, Color.BLACK, resultStatusColumn));
        tblRmsResult.addHighlighter(new RmsQueryResultHighlighters.FailedPD(COLOR_ERROR, Color.BLACK, resultStatusColumn));
        tblRmsResult.addHighlighter(new RmsQueryResultHighlighters.FailedContext(COLOR_ERROR.brighter(), Color.BLACK, resultStatusColumn));

        tblRmsResult.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    // Only rows whose node is an RmsPDQuery get the menu, and they are selected
                    // first because the menu action reads the selection.
                    TreePath path = tblRmsResult.getPathForLocation(e.getX(), e.getY());
                    if ((path != null) && ((path.getLastPathComponent() instanceof RmsPDQuery))) {
                        tblRmsResult.getTreeSelectionModel().setSelectionPath(path);
                        pmRefreshQueryResult.show(tblRmsResult, e.getX(), e.getY());
                    }
                }
            }
        });

        btnClose.setText("Close");
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        // getResource resolves the icon name relative to this class's package.
        btnCancel.setIcon(new ImageIcon(getClass().getResource(ICON_CANCEL)));
        btnCancel.setToolTipText("Cancel the current activity");
        btnCancel.setVisible(false);
        btnCancel.setBorderPainted(false);
        btnCancel.setMargin(new Insets(1, 1, 1, 1));
    }

    /**
     * Registers the four cards under their names. The bottom bar runs left to right: message, a
     * 10-pixel gap, progress bar, cancel button, then glue that pushes Close to the right edge.
     */
    private void initializeLayout() {
        JScrollPane scpRmsResult = new JScrollPane(tblRmsResult);
        pnlContent.add(RESULT, scpRmsResult);

        JPanel waitingPanel = new JPanel(new BorderLayout());
        JLabel waitingLabel = new JLabel(TEXT_INITIALIZE_VIEW);
        waitingLabel.setHorizontalAlignment(SwingConstants.CENTER);
        waitingPanel.add(waitingLabel, BorderLayout.CENTER);
        pnlContent.add(WAITING, waitingPanel);

        JPanel errorPanel = new JPanel(new BorderLayout());
        JLabel errorLabel = new JLabel(TEXT_FAILED_VIEW);
        errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        errorPanel.add(errorLabel, BorderLayout.CENTER);
        pnlContent.add(ERROR, errorPanel);

        JPanel nopdPanel = new JPanel(new BorderLayout());
        JLabel nopdLabel = new JLabel(TEXT_NO_SUITABLE_PD_VIEW);
        nopdLabel.setHorizontalAlignment(SwingConstants.CENTER);
        nopdPanel.add(nopdLabel, BorderLayout.CENTER);
        pnlContent.add(NOPD, nopdPanel);

        JPanel bottomBar = new JPanel();
        BoxLayout bottomBarLayout = new BoxLayout(bottomBar, BoxLayout.X_AXIS);
        bottomBar.setLayout(bottomBarLayout);
        bottomBar.add(lblMessage);
        bottomBar.add(Box.createHorizontalStrut(10));
        bottomBar.add(pbWaiting);
        bottomBar.add(btnCancel);
        bottomBar.add(Box.createGlue());
        bottomBar.add(btnClose);
        bottomBar.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        setLayout(new BorderLayout());
        add(pnlContent, BorderLayout.CENTER);
        add(bottomBar, BorderLayout.SOUTH);
    }

    /**
     * panelName must be one of RESULT, WAITING, ERROR or NOPD.
     */
    public void showPanel(String panelName) {
        ((CardLayout) pnlContent.getLayout()).show(pnlContent, panelName);
    }

    /**
     * null hides the whole status bar and removes every cancel listener, so a finished task's
     * cancel action cannot fire on a later one. A text shows the bar as indeterminate, so callers
     * that need a determinate bar must set that afterwards.
     */
    private void showStatusLabel(String message) {
        if (message == null) {
            pbWaiting.setVisible(false);
            lblMessage.setVisible(false);
            btnCancel.setVisible(false);

            for (ActionListener actionListener : btnCancel.getActionListeners()) {
                btnCancel.removeActionListener(actionListener);
            }
        } else {
            pbWaiting.setVisible(true);
            pbWaiting.setIndeterminate(true);
            lblMessage.setVisible(true);
            lblMessage.setText(message);
        }
    }

}
