/*
 * Builds the tabbed editor for one ERF spec: a spec-ID panel on top, with tabs below for the
 * request, the SV setup and one RMS tab per recipe module. The constructor fetches the spec,
 * creates the fixed tabs and then calls load, which rebuilds the RMS tabs and hands the spec to
 * every registered sub-panel. Sub-panels report button events through one shared listener. Events
 * this class does not handle are forwarded to outside listeners. Sub-specs are saved through
 * submitSubSpec, which refreshes the spec-system data and pushes the spec to all sub-panels again.
 */
package com.jalderia.erfsa.client.gui.panelsetupprep;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.recipe.RecipeSpecService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.autosetup.RecipeSetupWizard;
import com.jalderia.erfsa.client.gui.autosetup.SetupWizard;
import com.jalderia.erfsa.client.gui.buttons.ErfActionEvent;
import com.jalderia.erfsa.client.gui.buttons.ErfActionListener;
import com.jalderia.erfsa.client.gui.cleanup.CleanupWizard;
import com.jalderia.erfsa.client.gui.panelspecedit.PanelRequest;
import com.jalderia.erfsa.client.gui.recipe.PanelRMSModul;
import com.jalderia.erfsa.client.gui.util.PanelProgressUtil;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.util.Helper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel, welches alle Sub-Spec betreffenden Subpanels (Request, SV Setup, RMS Module) als Tabs aufnimmt.
 * Verwaltet zusätzlich das SpecID Panel.
 */
public class PanelSetupPrep
        extends PanelErfsaService
        implements IPanelSpecSysMgr, ChangeListener {
    /**
     * Tab title for the SV setup tab; the contamination check in stateChanged fires for any tab
     * whose title contains "Setup", and this title does.
     */
    public final static String TAB_NAME_SV_SETUP = "SV Setup";
    /**
     * The request tab is titled "Request" although the constant is named for lot attachment;
     * showTab matches against these titles.
     */
    public final static String TAB_NAME_LOT_ATTACHMENT = "Request";
    private static final long serialVersionUID = 1L;
    private final static String VIEW_SPEC = "View Spec";
    private final static String VIEW_SETUP = "View Setup Report";
    /**
     * Log prefix; the registered panel's spectype is appended to it.
     */
    private final static String ADD_SPEC_SYS_PANEL = "addSpecSysPanel getSpectype=";
    private Logger logger = LoggerFactory.getLogger(PanelSetupPrep.class);
    /**
     * Simulation-mode flag; it starts as true and is changed only through setSimulationMode.
     */
    private boolean m_bSimMode = true;
    /**
     * Becomes true on BACK_TO_LIST or EDIT_DETAILS and is never set back to false in this class,
     * so stateChanged stops running contamination checks after either event.
     */
    private boolean backToListEdit = false;
    /**
     * Prefix for every RMS tab title; panelsRMSRemove finds RMS tabs by looking for this text in
     * the title.
     */
    private static final String RSMS_PANEL_PREF = "RMS ";
    /**
     * Outside listeners that receive the events this panel does not handle itself.
     */
    private Set<ErfActionListener> erfActionListeners = new HashSet<>();
    /**
     * Single listener shared by every sub-panel; it sends their events into buttonPanelAction.
     */
    private ErfActionListener erfActionListener;
    private JTabbedPane m_tbInput = new JTabbedPane();
    private PanelSetupPrepSPECID m_panelSpecId;
    private PanelRequest m_panelRequest;
    private PanelSpecSVSetup m_panelSVSetup = null;
    private PanelSpecSVSetupGraph m_panelSVSetupNeu = null;
    /**
     * Stays -1 until the constructor stores the requested ERF id.
     */
    private int m_ErfId = -1;
    private SerializableErfSpec m_ErfSpec = null;
    // Hashtable, für Übersetzung Spectype->Panel
    private Hashtable<String, IPanelSpecType> m_hshSpectypesPanels = new Hashtable<String, IPanelSpecType>();
    /**
     * Created in the constructor and linked back to this panel; panelsRMSinit reads the module
     * names from it.
     */
    RecipeSpecService m_rsservice;
    /**
     * True when the first ERF area has at least one PD; it chooses the graph-based SV setup panel
     * and is passed on to each RMS panel.
     */
    boolean m_bHavePDList = false;

    /**
     * The argument 2 passed to PanelRequest is kept as it is.
     */
    public PanelSetupPrep(ErfsaService service, int erfid) {
        super(new BorderLayout(5, 5), service);
        this.erfActionListener = new ErfActionListener() {
            @Override
            public void erfActionPerformed(ErfActionEvent e) {
                buttonPanelAction(e);
            }
        };
        // The spec is fetched here so that the later load(erfid, false) finds a matching id and
        // does not fetch it again.
        m_ErfId = erfid;
        m_ErfSpec = getErfSpec(m_ErfId);
        // Erzeuge erstes Panel, um Spec System ID zu setzen
        m_panelSpecId = new PanelSetupPrepSPECID(service);
        // Erzeuge Request
        m_panelRequest = new PanelRequest(service, 2);
        // The request panel gets the shared listener here, and addSpecSysPanel below adds the same
        // listener again.
        m_panelRequest.addErfActionListener(erfActionListener);
        m_tbInput.addTab(TAB_NAME_LOT_ATTACHMENT, m_panelRequest);
        // Registering the panel stores it under its spectype, so passErfToSubpanels and getPanel
        // can reach it.
        addSpecSysPanel(m_panelRequest);

        // The area count is checked first, so getErfArea(0) is read only when at least one area
        // exists.
        m_bHavePDList = (m_ErfSpec.getPDListMgr().getErfAreas().size() > 0 && m_ErfSpec.getPDListMgr().getErfArea(0)
                .getPDList()
                .getPDSize() > 0);

        // Exactly one of m_panelSVSetup and m_panelSVSetupNeu is created; the other stays null,
        // which is why later code checks both for null.
        if (!m_bHavePDList) {
            // Erzeuge SV Setup Content
            m_panelSVSetup = new PanelSpecSVSetup(service);
            m_tbInput.addTab(TAB_NAME_SV_SETUP, m_panelSVSetup);
            addSpecSysPanel(m_panelSVSetup);
        } else {
            // Erzeuge SV Setup Content Neu mit Graph
            m_panelSVSetupNeu = new PanelSpecSVSetupGraph(service);
            m_tbInput.addTab(TAB_NAME_SV_SETUP, m_panelSVSetupNeu);
            addSpecSysPanel(m_panelSVSetupNeu);
        }

        // Hintergrund der Tabs nicht deckend zeichnen
        m_tbInput.setOpaque(false);

        // Setup GUI Komponenten
        this.add(m_panelSpecId, BorderLayout.NORTH);
        // The tab pane goes in the centre and the spec-ID panel goes above it.
        this.add(m_tbInput, BorderLayout.CENTER);

        // Erzeugen Recipespezservice-Objekt
        m_rsservice = new RecipeSpecService(m_service);
        // The recipe service gets a back-reference to this panel before load runs, because
        // panelsRMSinit uses the service during load.
        m_rsservice.setPanelSetupPrep(this);

        // Erf wurde oben bereits geholt, daher kein reload
        load(erfid, false);

        // check for ContaminationData
        if (m_service.getConfigManager().enableContaminationCheck()) {
            // The tab listener is attached only after load, so the tabs added while building do
            // not trigger the contamination check.
            m_tbInput.addChangeListener(this);
        }

        // Setup-Task als veraltet markieren
        getErfsaService().getTaskProxy().setDirty();
    }

    /**
     * Runs whenever the selected tab changes, once the constructor has registered this panel as
     * the listener.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        JTabbedPane pane = (JTabbedPane) e.getSource();
        if (pane != null) {
            int selectedIndex = pane.getSelectedIndex();
            // The check runs only when a tab is selected, its title contains "Setup" and the user
            // has not left for the list or details view.
            if (selectedIndex > -1 && pane.getTitleAt(selectedIndex) != null && pane.getTitleAt(selectedIndex).indexOf(
                    "Setup") > -1 && backToListEdit == false) {
                logger.info("selectedIndex = " + selectedIndex + ":" + "TitleSelected:" + pane.getTitleAt(selectedIndex));
                contaminationCheck(m_ErfSpec.getErfId());
            }
        }
    }

    /**
     * Asks the server whether this ERF needs contamination data and tells the user if it does; it
     * does nothing while the configuration disables the check.
     */
    private void contaminationCheck(int erfid) {
        // check for ContaminationData
        if (m_service.getConfigManager().enableContaminationCheck()) {
            try {
                displayProgress("LithoCheck..");
                // The list holds the names of PDs whose tool id equals "perSpec", ignoring case,
                // each followed by a comma. For example, PDs A (perSpec), B (other) and C
                // (PERSPEC) give "A,C,".
                StringBuffer pdListNonPerSpec = new StringBuffer("");
                Vector<PD> allPds = m_ErfSpec.getPDListMgr().getAllPDs();
                for (PD pd : allPds) {
                    if (pd.getToolId().equalsIgnoreCase("perSpec")) {
                        pdListNonPerSpec.append(pd.getNamePD());
                        pdListNonPerSpec.append(",");
                    }
                }
                boolean isContDataReq = m_service.getServerInterface().isContaminationDataReq(erfid,
                        pdListNonPerSpec.toString());
                // The progress display is left open while the progress utility is still
                // initializing, so a check during setup does not close it early.
                if (!PanelProgressUtil.getInstance().isInitializing()) {
                    hideProgress();
                }
                if (isContDataReq) {
                    JOptionPane.showMessageDialog(this,
                            "This ERF contains a Litho step and may require special contamination config UData",
                            "Litho Check", JOptionPane.PLAIN_MESSAGE);
                }
            } catch (RemoteException ex) {
                // A remote failure closes the progress display unconditionally and shows the
                // error. Any other exception is not caught here.
                logger.error("LithoCheck: " + ex);
                hideProgress();
                JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
                        "LithoCheck:", JOptionPane.PLAIN_MESSAGE);
            }
        }
    }

    /**
     * Always fetches the spec again from the server.
     */
    public void load(int erfid) {
        load(erfid, true);
    }

    /**
     * @param erfid
     * @param bReload Wenn Wahr wird Erf immer von der DB geholt. Wenn falsch, wird es nur geholt,
     *            wenn das int. gespeichert nicht mit dem Übergebenen erfid übereinstimmt
     */
    public void load(int erfid, boolean bReload) {
        // The id is stored before the comparison. For example, with erfid 7, bReload false and a
        // cached spec whose id is 7, no fetch happens; if the cached id were 5, spec 7 would be
        // fetched.
        m_ErfId = erfid;
        if (bReload || m_ErfSpec == null || m_ErfSpec.getErfId() != m_ErfId) {
            m_ErfSpec = getErfSpec(m_ErfId);
        }

        // The spec is applied to the panels before the contamination check, so that the check
        // reads the PDs of this spec.
        load(m_ErfSpec);

        // check if any lot requires a contamination lot disposition
        contaminationCheck(erfid);
    }

    /**
     * The tab pane stays hidden while panels are rebuilt and becomes visible again only at the end
     * of this method.
     */
    public void load(SerializableErfSpec erfspec) {
        // Tabs während des Aufbaus ausblenden
        m_tbInput.setVisible(false);

        if (m_panelSVSetup != null) {
            m_panelSVSetup.setErfSpec(erfspec);
        }
        if (m_panelSVSetupNeu != null) {
            m_panelSVSetupNeu.setErfSpec(erfspec);
        }

        // Old RMS tabs are removed before new ones are created, so modules from an earlier spec do
        // not stay visible.
        panelsRMSRemove(); // cleanup: alle bisherigen RMS Tabs werden entfernt
        panelsRMSinit(erfspec); // für alle RMS wird ein Tab je RMS angelegt
        // The migration check runs after the RMS tabs are built and before the request panel and
        // spec-ID panel get the spec.
        checkAndExecMigrationTo354(erfspec);
        m_panelRequest.set(erfspec);

        m_panelSpecId.set(erfspec.getSpecSystem());

        checkErfPermissions();

        // This comes last so that the newly created RMS panels, which are now registered, receive
        // the spec as well.
        passErfToSubpanels(erfspec);
        m_tbInput.setVisible(true);

    }

    /**
     * Asks the server to check the spec and migrate it to the newer spec format if needed. Any
     * error is logged and shown, and loading goes on.
     */
    private void checkAndExecMigrationTo354(SerializableErfSpec erf) {
        displayProgress("Check and migrate ERF spec...");

        try {
            m_service.getServerInterface().checkAndExecMigrationTo354(erf);
        } catch (RemoteException ex) {
            logger.error("checkAndExecMigration: " + ex);
            hideProgress();
            JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
                    "checkAndExecMigration", JOptionPane.PLAIN_MESSAGE);
        } catch (Exception ex2) {
            logger.error("checkAndExecMigration: " + ex2);
            hideProgress();
            JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex2.getClass(), ex2.getMessage()),
                    "checkAndExecMigration", JOptionPane.PLAIN_MESSAGE);
        }

        // Skipped during initialization, so the caller's progress display stays up.
        if (!PanelProgressUtil.getInstance().isInitializing()) {
            hideProgress();
        }
    }

    /**
     * Registers CTRL-ALT-R (simulation mode on) and CTRL-ALT-T (simulation mode off).
     */
    private void addRMSUsageSwitch() {
        // Both key bindings only beep and switch the simulation flag; setSimulationMode updates
        // the label text.
        ActionListener actionEnableRMS = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Toolkit.getDefaultToolkit().beep();
                setSimulationMode(true);
            }
        };
        KeyStroke keyStrokeCtrlAltR = KeyStroke.getKeyStroke(KeyEvent.VK_R, 10);
        // Any earlier binding for this key stroke is removed before the new one is added, so each
        // key stroke keeps a single action.
        unregisterKeyboardAction(keyStrokeCtrlAltR);
        // WHEN_IN_FOCUSED_WINDOW makes the shortcut work whenever the window has focus, not only
        // when this panel does.
        registerKeyboardAction(actionEnableRMS, keyStrokeCtrlAltR, JComponent.WHEN_IN_FOCUSED_WINDOW);

        ActionListener actionDisableRMS = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Toolkit.getDefaultToolkit().beep();
                setSimulationMode(false);
            }
        };
        KeyStroke keyStrokeCtrlAltT = KeyStroke.getKeyStroke(KeyEvent.VK_T, 10);
        unregisterKeyboardAction(keyStrokeCtrlAltT);
        registerKeyboardAction(actionDisableRMS, keyStrokeCtrlAltT, JComponent.WHEN_IN_FOCUSED_WINDOW);

    }

    /**
     * Registriert ein SubPanel unter seinem Spectype und meldet dieses Panel als Manager und Listener an.
     * 
     * @param p
     */
    private void addSpecSysPanel(IPanelSpecType p) {
        logger.info(ADD_SPEC_SYS_PANEL + p.getSpectype());
        // Makes this panel the sub-panel's manager, so the sub-panel can call submitSubSpec and
        // loadApplySpec on it.
        p.setPanelSpecSysMgr(this);
        p.addErfActionListener(erfActionListener);
        // The hashtable holds one panel per spectype; a second panel with the same spectype
        // replaces the first.
        m_hshSpectypesPanels.put(p.getSpectype(), p);
    }

    /** Reaktion auf Buttoneventhandler der einzelnen SubPanel */
    private void buttonPanelAction(ErfActionEvent event) {
        /* Aktionen entsprechend des Input auslösen */
        if (event.isHandled() == false) {
            // Cases that call setHandled stop here. BACK_TO_LIST and EDIT_DETAILS only set the
            // flag and fall through to the outside listeners.
            switch (event.getValue()) {
                case VIEW:
                    if (m_ErfSpec != null) {
                        // An empty module name is passed, so the whole spec is viewed.
                        String module = "";

                        viewErfSpec(
                                m_ErfSpec.getSpecSystem().getSPECID(),
                                m_ErfSpec.getSpecSystem().getSPECREV(),
                                module);
                    }
                    event.setHandled();
                    break;
                // Unlike VIEW, this case does not check m_ErfSpec for null first.
                case SETUP_REPORT:
                    viewSetupReport(
                            m_ErfSpec.getSpecSystem().getSPECID(),
                            m_ErfSpec.getSpecSystem().getSPECREV());
                    event.setHandled();
                    break;
                case GENERATE_RECIPE_SETUP:
                    generateSMRecipeSetup();
                    event.setHandled();
                    break;
                case GENERATE_SETUP:
                    generateSMSetup();
                    event.setHandled();
                    break;
                case CLEANUP_SM:
                    cleanupSMSetup();
                    event.setHandled();
                    break;

                case COMMENT:
                    commentErfSpec(m_ErfSpec);
                    // Setze auf handled, damit das Event nicht weitergereicht wird
                    event.setHandled();
                    break;
                case BACK_TO_LIST:
                    backToListEdit = true;
                    break;
                case EDIT_DETAILS:
                    backToListEdit = true;
                    break;
            }
        }

        // Events that are still unhandled, including those a sub-panel marked before they got
        // here, are passed to the outside listeners.
        if (event.isHandled() == false) {
            fireErfActionPerformed(event);
        }
    }

    /**
     * If the route-migration lookup fails, isRouteMigrated stays false and the wizard still starts
     * after the error dialog.
     */
    private void generateSMSetup() {
        boolean isRouteMigrated = false;
        try {
            displayProgress("Determine Route Migration State");
            // The primary route of the ERF's general data decides whether the wizard treats the
            // route as migrated.
            String erfPrimaryRoute = m_ErfSpec.getGeneral().getErfPrimaryRoute();
            isRouteMigrated = m_service.getMainDataMgr().isRouteMigrated(erfPrimaryRoute);
        } catch (RemoteException e1) {
            hideProgress();
            String errStr = "RemoteException during determine Route migration state.";
            logger.error(errStr, e1);
            JOptionPane.showConfirmDialog(this, errStr, "Error", JOptionPane.OK_OPTION);
        }

        displayProgress("Generating SiView SM setup...");
        generateSMSetupWizard(isRouteMigrated);
        if (!PanelProgressUtil.getInstance().isInitializing()) {
            hideProgress();
        }
    }

    /**
     * Blocks the calling thread, checking every 500 ms, until the wizard reports that it was
     * closed or aborted; an interrupt or any other exception is only logged.
     */
    private void cleanupSMSetup() {

        try {
            CleanupWizard wizard = new CleanupWizard(this, this.m_service, m_ErfSpec);
            wizard.setVisible(true);
            while (!wizard.wasClosed() && !wizard.wasAborted()) {
                Thread.sleep(500);
            }
        } catch (Exception e) {
            logger.error("Error while executing the cleanup wizard: ", e);
        }
    }

    /**
     * Startet den Setup-Wizard und übernimmt nach Abschluss dessen Änderungen in die Erf Spec.
     * 
     * @param isRouteMigrated
     */
    private void generateSMSetupWizard(boolean isRouteMigrated) {
        // The progress display is hidden before the wizard is shown, so it does not cover the
        // dialog.
        try {
            displayProgress("Generating SiView SM setup...");
            logger.info("Creating wizard");
            SetupWizard wizard = new SetupWizard(this, this.m_service, m_ErfSpec, isRouteMigrated);
            hideProgress();
            wizard.setVisible(true);
            // Waits in 500 ms steps until the wizard is closed or aborted; its results are read
            // only after this loop ends.
            while (!wizard.wasClosed() && !wizard.wasAborted()) {
                Thread.sleep(500);
            }
            // Only a wizard that was not aborted copies its changes, such as branch and module PD
            // names, back into m_ErfSpec.
            if (!wizard.wasAborted()) {
                logger.info("get the made changes (branchName/modpDName) back");
                wizard.changes2ErfSpec();
                // A newline is always appended to the error text, and the warning text is added
                // after it when both are logged and shown.
                String errStr = m_ErfSpec.getErrStr() + "\n";
                if (m_ErfSpec.hasWarn() || !Helper.isStrBlank(errStr)) {
                    logger.error(errStr + m_ErfSpec.getWarnStr());
                    JOptionPane.showConfirmDialog(this, errStr + m_ErfSpec.getWarnStr());
                    // toDo do we really want do clean up?
                    m_ErfSpec.clearErfWarnAndErr();
                }
                // Only the graph variant of the SV setup panel is refreshed after the wizard.
                if (m_panelSVSetupNeu != null) {
                    m_panelSVSetupNeu.setDataPanel();
                }
            }
        } catch (Exception ex) {
            logger.error("Error creating wizard: " + ex, ex);
        } finally {
            // Fortschrittsanzeige auf jeden Fall ausblenden
            if (!PanelProgressUtil.getInstance().isInitializing()) {
                hideProgress();
            }
        }
    }

    /**
     * Startet den Wizard für das Recipe-Setup.
     */
    private void generateSMRecipeSetup() {
        // Unlike the SM setup wizard, this method shows the recipe wizard and returns without
        // waiting for it to close.
        try {
            displayProgress("Generating SiView SM recipe setup...");
            logger.info("Creating wizard");
            RecipeSetupWizard wizard = new RecipeSetupWizard(this, this.m_service, m_ErfSpec);
            if (!PanelProgressUtil.getInstance().isInitializing()) {
                hideProgress();
            }
            wizard.setVisible(true);
        } catch (Exception ex) {
            logger.error("Error creating wizard: " + ex, ex);
        } finally {
            // Fortschrittsanzeige auf jeden Fall ausblenden
            if (!PanelProgressUtil.getInstance().isInitializing()) {
                hideProgress();
            }
        }
    }

    /**
     * Returns null when no panel is registered under the spectype.
     */
    public IPanelSpecType getPanel(String spectype) {
        return m_hshSpectypesPanels.get(spectype);
    }

    /**
     * Errors are logged and shown in a dialog; they never reach the caller.
     */
    private void viewErfSpec(String specid, String specrev, String module) {
        logger.info(VIEW_SPEC);
        try {
            m_service.getSpecManager().viewErfSpec(specid, specrev, module);
        } catch (Exception ex) {
            logger.error(VIEW_SPEC, ex);
            JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
                    VIEW_SPEC, JOptionPane.PLAIN_MESSAGE);
        }
    }

    private void viewSetupReport(String specid, String specrev) {
        logger.info(VIEW_SETUP);
        try {
            m_service.getSpecManager().viewSetupReport(specid, specrev);
        } catch (Exception ex) {
            logger.error(VIEW_SETUP, ex);
            JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
                    VIEW_SETUP, JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Saves a sub-spec as a child of this ERF's spec. The ERF name, priority, facility, parent
     * spec id and revision come from m_ErfSpec, and the requestor is the session user.
     */
    @Override
    public SerializableSpecSystem submitSubSpec(String spectype, String specid, Serializable subspec, String comment,
            int initial_astate_id, boolean bReuseSpec) {
        displayProgress("Submit SubSpec");

        String specname = m_ErfSpec.getGeneral().getErfName();
        String prio = m_ErfSpec.getGeneral().getSelectedPriorityValue();
        String fac = m_ErfSpec.getGeneral().getErfFacility();
        String requestor = m_service.getSessionUser().getUserId();
        String parentspecid = m_ErfSpec.getSpecSystem().getSPECID();
        String parentspecrev = m_ErfSpec.getSpecSystem().getSPECREV();
        SerializableSpecSystem ss_subspec = null;

        // If the save fails, ss_subspec stays null, so callers receive null and no refresh takes
        // place.
        try {
            ss_subspec = m_service.getSpecManager().saveErfSubSpec(spectype, specname, prio, fac, requestor, specid,
                    parentspecid, parentspecrev, subspec, comment, initial_astate_id, bReuseSpec);

            logger.debug("submitWsSpec ss_subspec=" + ss_subspec);

            // Jetzt noch Spec-System-Daten aktualisieren
            refreshSpecSystemData();

            // Aktualisierte Erf Spec an alle Subpanels weitergeben
            passErfToSubpanels(m_ErfSpec);

        } catch (Exception ex) {
            logger.error("submitSubSpec", ex);
            JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
                    "Error submit SubSpec ", JOptionPane.PLAIN_MESSAGE);
        } finally {
            // The progress display is hidden whether the save succeeds or fails.
            hideProgress();
        }

        return ss_subspec;
    }

    /**
     * Holt nur die Specsystemdaten neu
     */
    private void refreshSpecSystemData() {
        try {
            // Only the spec-system part is fetched again; the rest of m_ErfSpec is kept. A null
            // result leaves the old spec-system data in place.
            SerializableSpecSystem ss = m_service.getSpecManager().getSpec_SpecSystem(m_ErfSpec.getErfId());
            logger.debug("refreshSpecSystemData ss=" + ss);
            if (ss != null) {
                m_ErfSpec.setSpecSystem(ss);
            }
        } catch (Exception ex) {
            logger.error("refreshSpecSystemData", ex);
            JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
                    "Error in get data of specsystem", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Fügt ein Tab für das angegebene Modul hinzu
     */
    private void addNewRMSPanel(String modulName) throws RemoteException {
        // The PD-list flag tells the module panel which setup variant this panel chose.
        PanelRMSModul prm = new PanelRMSModul(m_service, m_rsservice, modulName, m_bHavePDList);
        // The spec is set before initGUI, so the GUI is built from this ERF's data.
        prm.setErfSpec(m_ErfSpec);
        prm.initGUI();

        // The tab title is the "RMS " prefix followed by the module name the panel reports, which
        // is the text panelsRMSRemove looks for later.
        m_tbInput.add(RSMS_PANEL_PREF + prm.getModuleName(), prm);
        addSpecSysPanel(prm);
    }

    /**
     * Removes all RMS tabs
     */
    private void panelsRMSRemove() {
        // The loop runs backwards, so removing a tab does not shift the indexes of tabs still to
        // be visited.
        for (int i = (m_tbInput.getTabCount() - 1); i >= 0; i--) {
            String s = m_tbInput.getTitleAt(i);
            // A title matches if it contains the prefix anywhere in it, not only at the start.
            if (s.indexOf(RSMS_PANEL_PREF) >= 0) {
                m_tbInput.remove(i);
            }
        }
    }

    /**
     * Registers all modules of the given ERF spec as known modules and creates one RMS tab per module.
     */
    private void panelsRMSinit(SerializableErfSpec erf) {
        // The service is pointed at this spec before the module names are read from it.
        try {
            m_rsservice.setRecipeSetupMgr(erf);
            String moduleName = m_rsservice.getFirstModuleName();
            // Each pass ends at the first null or empty module name. The second pass starts over
            // with getFirstModuleName, so both passes see the same modules.
            while (moduleName != null && moduleName.length() > 0) {
                getErfsaService().getTaskProxy().addKnownModule(moduleName);
                moduleName = m_rsservice.getNextModuleName();
            }
            moduleName = m_rsservice.getFirstModuleName();
            while (moduleName != null && moduleName.length() > 0) {
                // A failure here stops the loop, leaving the tabs for modules already handled, and
                // is reported by the catch blocks below.
                addNewRMSPanel(moduleName);
                moduleName = m_rsservice.getNextModuleName();
            }
        } catch (RemoteException re) {
            hideProgress();
            String errStr = "RemoteException during adding new RMSPanel\n" + re.getMessage();
            JOptionPane.showMessageDialog(this, "Error on Server during adding new RMSPanel");
            logger.error(errStr, re);
        } catch (Exception e) {
            hideProgress();
            logger.error("Error during adding new RMSPanel", e);
            JOptionPane.showMessageDialog(this, "Error during adding new RMSPanel");
        }

        // After the RMS tabs change, the SV setup task table is refreshed asynchronously.
        if (m_panelSVSetup != null) {
            m_panelSVSetup.refreshTaskTableAsync(false);
        }
        if (m_panelSVSetupNeu != null) {
            m_panelSVSetupNeu.refreshTaskTableAsync(false);
        }
        if (!PanelProgressUtil.getInstance().isInitializing()) {
            hideProgress();
        }
    }

    /**
     * Sucht unter den Tabs, nach dem spectype und macht es zum aktuellen Tab
     */
    public boolean showTab2(String specType) throws NullPointerException {
        boolean res = false;
        // The registered panel is cast to a Component; the result is false when nothing is
        // registered under the spectype.
        Component c = (Component) getPanel(specType);
        if (c != null) {
            m_tbInput.setSelectedComponent(c);
            res = true;
        }

        return res;
    }

    /**
     * Selects the first tab whose title contains titlePart. For example, with tabs Request, SV
     * Setup and "RMS X", showTab("Setup") selects index 1; with no match, the selection is kept
     * and false is returned.
     */
    public boolean showTab(String titlePart) throws NullPointerException {
        String actTitle = "";
        boolean found = false;
        int i = 0;
        for (i = 0; i < m_tbInput.getTabCount(); i++) {
            actTitle = m_tbInput.getTitleAt(i);
            logger.info("showTab(): Tab(" + i + ").title=" + actTitle);
            if (actTitle.indexOf(titlePart) > -1) {
                found = true;
                break;
            }
        }

        if (found) {
            m_tbInput.setSelectedIndex(i);
        } else {
            logger.error("showTab: titlePart=" + titlePart + " not found.");
        }

        return found;
    }

    public SerializableErfSpec getOwnErfSpec() {
        return m_ErfSpec;
    }

    /**
     * On failure the error is shown in a dialog and null is returned.
     */
    private SerializableErfSpec getErfSpec(int erfid) {
        try {
            return m_service.getSpecManager().getSpec(erfid);
        } catch (Exception ex) {
            logger.error("Error getting erf spec " + erfid, ex);
            JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
                    "Error While getting ErfSpec", JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }

    private void passErfToSubpanels(SerializableErfSpec erf) {
        // Every registered panel gets the spec, including the request, SV setup and RMS panels.
        Enumeration<IPanelSpecType> enu = m_hshSpectypesPanels.elements();
        while (enu.hasMoreElements()) {
            IPanelSpecType p = enu.nextElement();
            p.setErfSpec(erf);
        }

    }

    private void checkErfPermissions() {
        for (int i = 0; i < m_tbInput.getTabCount(); i++) {
            Component c = m_tbInput.getComponentAt(i);
            // Every RMS module tab is enabled; other tabs are left as they are.
            if (c instanceof PanelRMSModul) {
                c.setEnabled(true);
            }
        }
    }

    @Override
    public boolean isSimulationMode() {
        return m_bSimMode;
    }

    @Override
    public void setSimulationMode(boolean b) {
        m_bSimMode = b;

        // true shows a blank label text and false shows "Simulationmode".
        if (b) {
            m_panelSpecId.setSimulationMode("           ");
        } else {
            m_panelSpecId.setSimulationMode("Simulationmode");
        }
    }

    /**
     * Get subspec content. For "ERF_SV" the revision of the parent spec is used, otherwise no revision.
     * 
     * @param subspectype
     * @param s
     * @return
     */
    @Override
    public Serializable loadApplySpec(String subspectype, Serializable s) {
        try {
            // Only the SV sub-spec is loaded with the parent revision; other types are loaded with
            // a null revision.
            if ("ERF_SV".equals(subspectype)) {
                return m_service.getSpecManager().loadApplySpec(m_ErfSpec.getSpecSystem().getSPECID(),
                        m_ErfSpec.getSpecSystem().getSPECREV(), subspectype, s);
            } else {
                return m_service.getSpecManager().loadApplySpec(m_ErfSpec.getSpecSystem().getSPECID(), null, subspectype,
                        s);
            }
        } catch (Exception ex) {
            logger.error("Error load apply spec", ex);
            JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
                    "Getting loading speccontent", JOptionPane.PLAIN_MESSAGE);
        }
        // Reached only after an exception, once the error has been shown.
        return null;
    }

    /**
     * Entfernt alle Tabs und löst die Referenzen der Subpanels
     */
    public void removeAllPanels() {
        // alle tabs rückwärts (Tabcount beginnt bei 0)
        PanelRMSModul modulPanel = null;
        // The loop runs backwards, so removing the component at i leaves the lower indexes in
        // place.
        for (int i = (m_tbInput.getTabCount() - 1); i >= 0; i--) {
            // je nach Paneltyp Referenzen lösen und aus der Hashtable löschen
            Object panel = m_tbInput.getComponent(i);
            if (panel instanceof PanelRMSModul) {
                // The spectype is read before detachReferences, because that call may clear the
                // panel's state.
                String spectype = (((PanelRMSModul) panel).getSpectype());
                ((PanelRMSModul) panel).detachReferences();
                m_hshSpectypesPanels.remove(spectype);
            } else if (panel instanceof PanelRequest) {
                ((PanelRequest) panel).detachReferences();
                // The request panel is removed from the table under the fixed key "ERF".
                m_hshSpectypesPanels.remove("ERF");
            } else if (panel instanceof JScrollPane) {
                // A scroll pane has both its viewport contents and its children cleared before the
                // tab is removed.
                JScrollPane sp = (JScrollPane) panel;
                sp.getViewport().removeAll();
                sp.removeAll();
                m_hshSpectypesPanels.remove("ERF");
            } else if (panel instanceof PanelSpecSVSetupGraph) {
                ((PanelSpecSVSetupGraph) panel).detachReferences();
                // The graph SV setup panel is removed from the table under the fixed key "ERF_SV".
                m_hshSpectypesPanels.remove("ERF_SV");
            }
            m_tbInput.remove((Component) panel);
        }
        // Both setup fields are cleared, so later null checks skip the removed panels.
        this.m_panelSVSetupNeu = null;
        this.m_panelSVSetup = null;

        // Removes anything the loop above did not remove.
        m_tbInput.removeAll();

    }

    public void addErfActionListener(ErfActionListener l) {
        // The set ignores a listener that is already registered, so each listener is called once
        // per event.
        erfActionListeners.add(l);
    }

    public void removeErfActionListener(ErfActionListener l) {
        erfActionListeners.remove(l);
    }

    /**
     * Notify listeners of a button being pressed on an action panel
     * 
     * @param e
     */
    private void fireErfActionPerformed(ErfActionEvent e) {
        // A HashSet gives no fixed order, so listeners may be called in any order.
        for (ErfActionListener listener : erfActionListeners) {
            listener.erfActionPerformed(e);
        }
    }
}
