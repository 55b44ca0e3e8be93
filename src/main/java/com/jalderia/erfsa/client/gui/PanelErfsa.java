/*
 * Hosts the client's main work area: a horizontal split pane with a checklist browser on the left
 * and a card stack of work panels on the right, showing a spec list, spec editing, setup
 * preparation, spec copying or a permission notice. start() checks the session user, then on a
 * background worker opens a card chosen by the start configuration or falls back to the list, and
 * sizes the checklist side. Each card's action listener switches cards; before most switches the
 * task proxy is reset and the change listeners of the shared PanelProgressUtil are cleared. Cards
 * are created lazily, kept in CARDS by mode name, and some are removed when the user leaves them.
 * bStarted blocks a repeated start and is cleared by stop().
 */
package com.jalderia.erfsa.client.gui;

import com.jalderia.erfsa.client.bl.ConfigMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.SpecMgr;
import com.jalderia.erfsa.client.bl.tasks.TaskProxy;
import com.jalderia.erfsa.client.gui.buttons.ErfActionEvent;
import com.jalderia.erfsa.client.gui.buttons.ErfActionListener;
import com.jalderia.erfsa.client.gui.checklists.ChecklistBrowser;
import com.jalderia.erfsa.client.gui.lists.TaskAndErfListPanel;
import com.jalderia.erfsa.client.gui.panelsetupprep.PanelSetupPrep;
import com.jalderia.erfsa.client.gui.util.PanelProgressUtil;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.fabgui.webgui.gui.style.LayeredPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelErfsa extends PanelErfsaService {
    /**
     * Sentinel for showPanelSpecList(String): passing it clears every card instead of removing a
     * single mode.
     */
    private static final String REMOVE_ALL_CARDS = "removeAllCards";
    private static final long serialVersionUID = -299157113184915812L;
    /**
     * Divider locations in pixels for the left side of splitPane: the wide value when checklists
     * are visible, the narrow one below when they are hidden; the browser's SHOWN/HIDDEN actions
     * switch between them.
     */
    private static final int DIVIDER_POS_CHECKLISTS_SHOWN = 400;
    private static final int DIVIDER_POS_CHECKLISTS_HIDDEN = 40;
    private Logger logger = LoggerFactory.getLogger(PanelErfsa.class);
    // GUI components
    private JSplitPane splitPane = null;
    /**
     * Created in jbInit and initialised in start(), so it stays uninitialised until a registered
     * user has started the panel.
     */
    private ChecklistBrowser checklistBrowser = null;
    /**
     * Wrapper that puts the checklist browser into splitPane; start() changes its minimum size so
     * the divider can reach 0 when the browser is empty.
     */
    private JPanel checkListPanel;
    // CardLayout for this Panel contains different subpanels
    // especially the ChecklistBrowser in this panel is
    // independent of the selection in this CardLayout
    private CARDS panelErfsaCard; // used in init
    // trace for conditional changes if start
    private boolean bStarted = false;

    /**
     * Card container for the right side. It mirrors every card added to its CardLayout in
     * hashCards, so panels can be fetched by mode name, and it records the visible mode because
     * CardLayout does not report it. The notice card from claimUser lives here under the key "x".
     */
    public class CARDS extends JPanel {
        private static final long serialVersionUID = 1L;
        /**
         * Hashtable throws NullPointerException on a null key or value, so addCard needs both a
         * mode and a panel.
         */
        private Hashtable<String, JPanel> hashCards = new Hashtable<String, JPanel>();
        /**
         * Empty until showCard runs and again after removeAll, so isVisible matches none of the
         * mode constants in those states.
         */
        private String sVisibleCard = "";

        // valid modes to show a card
        public static final String PANELSPECLIST = "panelSpecList";
        public static final String PANELSPECCOPY = "panelSpecCopy";
        public static final String PANELSETUPPREP = "panelSetupPrep";
        public static final String PANELSPECEDIT = "panelSpecEdit";

        public CARDS() {
            this.setLayout(new CardLayout());
            this.setBorder(new TitledBorder(""));
            super.setOpaque(false);
        }

        @Override
        public void removeAll() {
            // Clearing the map and the visible mode together with the components keeps lookups
            // consistent: afterwards getCardElement returns null for every mode, so the show
            // methods create their panels anew.
            hashCards.clear();
            sVisibleCard = "";
            super.removeAll();
        }

        /**
         * Overloads rather than overrides Component.isVisible(); it compares against the last mode
         * passed to showCard, and a null argument gives false because sVisibleCard is never null.
         */
        public boolean isVisible(String rhs) {
            return (sVisibleCard.equals(rhs));
        }

        private String getVisibleCard() {
            return sVisibleCard;
        }

        /**
         * The mode is recorded before showing; CardLayout.show does nothing for a name that has no
         * card, but sVisibleCard changes anyway.
         */
        private void showCard(String mode) {
            sVisibleCard = mode;
            ((CardLayout) this.getLayout()).show(this, mode);
            this.validate();
        }

        /**
         * The mode doubles as the CardLayout constraint, which is what lets showCard find the
         * panel by the same name.
         */
        private void addCard(JPanel panel, String mode) {
            hashCards.put(mode, panel);
            this.add(panel, mode);
        }

        /**
         * Setup and edit panels get their cleanup call before removal. For an unknown mode the
         * lookup yields null, which fails both instanceof tests and the null check, so only the
         * map removal runs.
         */
        private void removeCard(String mode) {
            JPanel panel = hashCards.get(mode);
            if (panel instanceof PanelSetupPrep) {
                PanelSetupPrep panelSetupPrep = (PanelSetupPrep) panel;
                panelSetupPrep.removeAllPanels();
            } else if (panel instanceof PanelSpecEdit) {
                PanelSpecEdit panelSpecEdit = (PanelSpecEdit) panel;
                panelSpecEdit.cleanUp();
            }
            JPanel panel2 = hashCards.get(mode);
            if (panel2 != null) {
                this.remove(panel2);
            }
            hashCards.remove(mode);
        }

        /**
         * Returns null for a mode that was never added or has been removed; callers use that to
         * decide whether to create the panel.
         */
        private JPanel getCardElement(String mode) {
            // in real implementation always saved but hashtable can be
            // removed
            return hashCards.get(mode);
        }

        /**
         * Keys appear in Hashtable enumeration order, not insertion order, e.g. "ErfsaCard
         * panelSpecList panelSpecEdit".
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer("");
            Enumeration<String> e = hashCards.keys();
            while (e.hasMoreElements())
                sb.append(" " + e.nextElement());
            return "ErfsaCard " + sb.toString();
        }

    } // end class CARDS

    /**
     * Installs a TaskProxy bound to this panel on the service, so the later getTaskProxy().reset()
     * calls act on it. The components themselves are built only by init().
     */
    public PanelErfsa(ErfsaService service) {
        super(service);
        this.setOpaque(true);
        service.setTaskProxy(new TaskProxy(this));
        logger.info("PanelErfsa");
    }

    /**
     * Must run before start(), stop() or any show method, which all use the fields created by
     * jbInit; a failure is only logged and leaves those fields null.
     */
    public void init() {
        logger.info("init");
        try {
            jbInit();
        } catch (Exception e) {
            logger.error("init", e);
        }
    }

    /**
     * Does nothing while started. A registered session user gets the work UI built on a
     * SwingWorker; anyone else gets the permission card, and bStarted stays false so a later start
     * checks again.
     */
    public void start() {
        logger.info("start");
        if (bStarted) {
            logger.info("already started");
            return;
        }
        if (m_service.haveUser() && m_service.getSessionUser().isRegisteredUser()) {
            (new SwingWorker<Void, Void>() {

                @Override
                protected Void doInBackground() throws Exception {
                    // Progress is shown first; showRightPanel either opens a card from the start
                    // configuration or shows the spec list.
                    displayProgress("Initializing EMS...");
                    showRightPanel();
                    // browser depends on gui
                    checklistBrowser.init(392);
                    // With an empty browser the divider goes to 0, which needs a zero minimum size
                    // for the left side. Otherwise the minimum is 40 wide, and the divider starts
                    // narrow when checklists are hideable or absent, and wide otherwise.
                    if (checklistBrowser.isEmpty()) {
                        checkListPanel.setMinimumSize(new Dimension(0, 0));
                        splitPane.setDividerLocation(0);
                    } else {
                        checkListPanel.setMinimumSize(new Dimension(40, DIVIDER_POS_CHECKLISTS_SHOWN));
                        splitPane.setDividerLocation(
                                (checklistBrowser.isHideable() || !checklistBrowser.hasChecklists() ? DIVIDER_POS_CHECKLISTS_HIDDEN
                                        : DIVIDER_POS_CHECKLISTS_SHOWN));
                    }
                    // Set here even when showRightPanel left it false, so reaching this point
                    // marks the start as done.
                    bStarted = true;
                    return null;
                }

                @Override
                protected void done() {
                    // get() rethrows any exception from doInBackground wrapped in an
                    // ExecutionException; only that path logs it and hides the progress here.
                    try {
                        get();
                    } catch (Exception e) {
                        logger.error("start", e);
                        hideProgress();
                    }
                }

            }).execute();
        } else {
            claimUser();
        }
    }

    /**
     * Returns the edit card's answer. Any exception, including a ClassCastException or a
     * NullPointerException when no edit card exists, yields true.
     */
    public boolean checkForChanges() {
        try {
            PanelSpecEdit panelSpecEdit = (PanelSpecEdit) panelErfsaCard.getCardElement(CARDS.PANELSPECEDIT);
            return panelSpecEdit.checkForSavingSpecChanges();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The notice card is added under key "x" on each call and shown at once; it replaces the work
     * UI for users without a registered session.
     */
    private void claimUser() {
        logger.info("claimUser");
        String message = "For working with ERF-SA it is necessary to have ERF-SA-permissions in SiView. Please contact an admin to give you permissions.";
        JPanel panel = new JPanel(new BorderLayout());

        JLabel label = new JLabel(message);
        label.setVerticalTextPosition(SwingConstants.CENTER);
        label.setForeground(Color.red);
        label.setFont(new Font("Dialog", Font.BOLD, 14));
        panel.add(label, BorderLayout.CENTER);
        panelErfsaCard.addCard(panel, "x");
        panelErfsaCard.showCard("x");
    }

    /**
     * Only a start configuration that opened a panel sets bStarted here; with no configuration, or
     * one that did not open anything, the spec list is shown.
     */
    private void showRightPanel() {
        ConfigMgr cfgmgr = m_service.getConfigManager();
        if (cfgmgr.hasStartConfig()) {
            bStarted = evaluateStartConfig(cfgmgr);
        }
        if (!bStarted) {
            showPanelSpecList();
        }
    }

    /**
     * Removing every card makes the next start build fresh panels, and with bStarted false and the
     * session user cleared, start() checks the user again.
     */
    public void stop() {
        bStarted = false;
        panelErfsaCard.removeAll();
        // reset taskProxy, otherwise there are possibly executed tasks
        getErfsaService().getTaskProxy().reset();
        m_service.clearSessionUser();
    }

    /**
     * @return indication of state: started
     */
    public boolean isStarted() {
        return bStarted;
    }

    /**
     * Lays out the logo at the top and, in the centre, a LayeredPane wrapping the split pane; the
     * configured background colour is copied to each container.
     */
    private void jbInit() throws Exception {
        this.setLayout(new BorderLayout());
        this.setBackground(m_service.getConfigManager().getErfsaBGColor());

        panelErfsaCard = new CARDS();
        checklistBrowser = new ChecklistBrowser(m_service);
        checklistBrowser.setBackground(getBackground());
        // The browser raises these commands when the user shows or hides checklists; any other
        // command leaves the divider alone.
        checklistBrowser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("ACTION_CHECKLIST_SHOWN")) {
                    splitPane.setDividerLocation(DIVIDER_POS_CHECKLISTS_SHOWN);
                } else if (e.getActionCommand().equals("ACTION_CHECKLIST_HIDDEN")) {
                    splitPane.setDividerLocation(DIVIDER_POS_CHECKLISTS_HIDDEN);
                }
            }
        });
        checkListPanel = new JPanel(new BorderLayout());
        checkListPanel.setBackground(getBackground());
        checkListPanel.add(checklistBrowser, BorderLayout.CENTER);
        // The left component is the checklist wrapper and the right one the card stack, so divider
        // positions measure the checklist side.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, checkListPanel, panelErfsaCard);
        splitPane.setBackground(getBackground());

        this.add(new PanelLogo(m_service), BorderLayout.NORTH);
        // The layered pane set here is also the parent of the error dialogs raised from the list
        // panel's actions.
        this.setLayeredPane(new LayeredPane(splitPane));
        this.add(getLayeredPane(), BorderLayout.CENTER);
        // register for help
        ActionListener actionF1 = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                m_service.getHelpServer().help();
            }
        };
        // Any earlier F1 binding is removed before the help action is registered;
        // WHEN_IN_FOCUSED_WINDOW makes F1 work wherever focus is in the window.
        KeyStroke keyStrokeF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
        unregisterKeyboardAction(keyStrokeF1);
        registerKeyboardAction(actionF1, keyStrokeF1, JComponent.WHEN_IN_FOCUSED_WINDOW);

        validate();
    }

    // necessary step in using the panel - fill with values (data from db)
    private void showPanelSpecEdit(ErfSpecShort spec) {
        // remove all old entries from task proxy
        getErfsaService().getTaskProxy().reset();
        // Loads an ERF by the id in a short spec. The edit card is flagged as initializing while
        // init and load run, reused if present or created, and shown before it is filled.
        displayProgress("Initializing Edit Panel...");
        PanelProgressUtil.getInstance().setInitializing(true, CARDS.PANELSPECEDIT);
        // now we have to init the panel again, we will take the created one
        PanelSpecEdit pse = (PanelSpecEdit) panelErfsaCard.getCardElement(CARDS.PANELSPECEDIT);
        if (pse == null) {
            pse = addPanelSpecEdit();
        }
        panelErfsaCard.showCard(CARDS.PANELSPECEDIT);
        pse.init();
        displayProgress("Loading ERF...");
        // As in the overload that takes a full ERF, init runs before any data is put into the
        // panel.
        pse.load(spec.getID());
        PanelProgressUtil.getInstance().setInitializing(false, CARDS.PANELSPECEDIT);
        hideProgress();
        // Focus goes to the panel only after progress is hidden.
        pse.requestFocus();
    }

    // Creation of a new PanelSpecEdit with initialization with values
    private void showPanelSpecEdit(SerializableErfSpec e) {
        // remove all old entries from task proxy
        getErfsaService().getTaskProxy().reset();
        // Takes an ERF that is already loaded, as the start configuration and the setup panel's
        // EDIT_DETAILS supply, and fills the panel from it instead of loading by id.
        displayProgress("Initializing Edit Panel...");
        PanelProgressUtil.getInstance().setInitializing(true, CARDS.PANELSPECEDIT);
        // now we have to init the panel again, we will take the created one
        PanelSpecEdit pse = (PanelSpecEdit) panelErfsaCard.getCardElement(CARDS.PANELSPECEDIT);
        if (pse == null) {
            pse = addPanelSpecEdit();
        }
        panelErfsaCard.showCard(CARDS.PANELSPECEDIT);
        // first initialize, then set values
        pse.init();
        pse.initWithErf(e);
        pse.requestFocus();
        PanelProgressUtil.getInstance().setInitializing(false, CARDS.PANELSPECEDIT);
        hideProgress();
    }

    /**
     * Shows no progress itself; the NEW_SPEC handler displays and hides it. Unlike the two edit
     * variants, the card is shown only after it is filled.
     */
    private void showPanelSpecNew() {
        // remove all old entries from task proxy
        getErfsaService().getTaskProxy().reset();

        PanelProgressUtil.getInstance().setInitializing(true, CARDS.PANELSPECEDIT);
        // now we have to init the panel again, we will take the created one
        PanelSpecEdit pse = addPanelSpecEdit();
        pse.init();
        pse.initNewErf();
        PanelProgressUtil.getInstance().setInitializing(false, CARDS.PANELSPECEDIT);
        panelErfsaCard.showCard(CARDS.PANELSPECEDIT);
    }

    /**
     * Creates the edit card at most once and registers its listener then; an existing card is
     * returned unchanged and its listener is not registered twice. Creation first clears the
     * progress change listeners.
     */
    private PanelSpecEdit addPanelSpecEdit() {
        PanelSpecEdit pse = (PanelSpecEdit) panelErfsaCard.getCardElement(CARDS.PANELSPECEDIT);
        if (pse == null) {
            PanelProgressUtil.getInstance().removeAllChangeListeners();
            pse = new PanelSpecEdit(m_service);
            panelErfsaCard.addCard(pse, CARDS.PANELSPECEDIT);
            pse.addErfActionListener(new ErfActionListener() {
                @Override
                public void erfActionPerformed(ErfActionEvent event) {
                    switch (event.getValue()) {
                    // From SpecEdit
                    case BACK_TO_LIST:
                        showPanelSpecList(CARDS.PANELSPECEDIT);
                        event.setHandled();
                        break;
                    case DELETE:
                        showPanelSpecList(CARDS.PANELSPECEDIT);
                        event.setHandled();
                        break;
                    case SETUP_PREPARE:
                        try {
                            logger.debug(" ButtonSetupPrep pressed");
                            PanelSpecEdit pse = (PanelSpecEdit) panelErfsaCard.getCardElement(CARDS.PANELSPECEDIT);
                            // Setting the initializing flag first makes postprocessPSP leave the
                            // progress visible; the finally block clears the flag and hides
                            // progress even if the call throws or the ERF has no requestor.
                            PanelProgressUtil.getInstance().setInitializing(true, CARDS.PANELSETUPPREP);
                            displayProgress("Initializing Setup Panel...");
                            // The -1 id is not used because the spec supplies its own id.
                            showPanelSetupPrep(pse.getErfSpec(), -1, "SV Setup");
                        } finally {
                            PanelProgressUtil.getInstance().setInitializing(false, CARDS.PANELSETUPPREP);
                            hideProgress();
                        }
                        event.setHandled();
                        break;
                    case ATTACH_LOTS:
                        try {
                            logger.debug(" ButtonLotAttach pressed");
                            PanelSpecEdit pse = (PanelSpecEdit) panelErfsaCard.getCardElement(CARDS.PANELSPECEDIT);
                            PanelProgressUtil.getInstance().setInitializing(true, CARDS.PANELSETUPPREP);
                            displayProgress("Initializing LotAttach Panel...");
                            // Same flow as SETUP_PREPARE, but asks for the "Request" tab.
                            showPanelSetupPrep(pse.getErfSpec(), -1, "Request");
                        } finally {
                            PanelProgressUtil.getInstance().setInitializing(false, CARDS.PANELSETUPPREP);
                            hideProgress();
                        }
                        event.setHandled();
                        break;
                    default:
                        break;
                    }
                }
            });
        }
        return pse;
    }

    /**
     * <p>
     * shows the "Setup Prep." panel if the ERF has a requestor
     * </p>
     * 
     * @param erfSpec
     *            ERF to show; if null, erfid is used
     * @param erfid
     *            id of the ERF, used when erfSpec is null
     * @param tabName
     *            of the tab to be shown on startup. Currently values "SV Setup" or "Request"
     */
    private boolean showPanelSetupPrep(SerializableErfSpec erfSpec, int erfid, String tabName) {
        // Opens the setup card only when the ERF's short record has a non-empty requestor id;
        // otherwise, or when the lookup fails, it returns false and the current card stays. On
        // success the edit card is removed after the setup card is shown.
        int myErfId = erfid;
        if (erfSpec != null)
            myErfId = erfSpec.getErfId();

        ErfSpecShort ess = null;
        try {
            ess = m_service.getServerInterface().getErfShort(myErfId);
        } catch (RemoteException ex) {
            logger.warn("showPanelSetupPrep(myErfId=" + myErfId + "): " + ex.toString());
        }

        if (ess != null && !com.jalderia.erfsa.util.Helper.isStrEmpty(ess.getREQUESTORID())) {
            PanelSetupPrep psp = preprocessPSP(myErfId);
            panelErfsaCard.removeCard(CARDS.PANELSPECEDIT);
            return postprocessPSP(psp, tabName);
        }
        return false;
    }

    /**
     * Variant with no requestor check, used by the list panel and the start configuration.
     */
    private boolean showPanelSetupPrep(int erfid, String tabName) {
        PanelSetupPrep psp = preprocessPSP(erfid);
        return postprocessPSP(psp, tabName);
    }

    /**
     * @param psp
     *            only non-null argument, other arguments can also be null
     * @return if the panel could be successfully initialized (determined by that the panel is available)
     */
    private boolean postprocessPSP(PanelSetupPrep psp, String tabName) {

        // Returns true in every case. A tab that is not found is only logged, and the panel keeps
        // whatever tab it shows first.
        logger.debug("postprocessPSP: tabName=" + tabName);

        boolean found = false;

        psp.requestFocus();

        if (tabName != null && tabName.length() != 0)
            found = psp.showTab(tabName);

        logger.info("postprocessPSP end: tabName=" + tabName + (found ? "" : " n o t ") + " found."
                + (found ? "" : ". Show the first Tab."));
        // Progress is hidden here only when no caller has set the initializing flag; callers that
        // set it hide progress in their own finally blocks.
        if (!PanelProgressUtil.getInstance().isInitializing()) {
            hideProgress();
        }

        return true;
    }

    /**
     * The setup card is created at most once with the given id; an existing card is asked to load
     * that id instead.
     */
    private PanelSetupPrep addPanelSetupPrep(int erfid) {
        PanelSetupPrep pse = (PanelSetupPrep) panelErfsaCard.getCardElement(CARDS.PANELSETUPPREP);
        if (pse == null) {
            PanelProgressUtil.getInstance().removeAllChangeListeners();
            pse = new PanelSetupPrep(m_service, erfid);
            // Final copy so the anonymous listener can reach the panel it belongs to.
            final PanelSetupPrep setUpPrepPanel = pse;
            panelErfsaCard.addCard(pse, CARDS.PANELSETUPPREP);
            pse.addErfActionListener(new ErfActionListener() {

                @Override
                public void erfActionPerformed(ErfActionEvent event) {
                    switch (event.getValue()) {
                    // From SetupPrep
                    case BACK_TO_LIST:
                        showPanelSpecList(CARDS.PANELSETUPPREP);
                        event.setHandled();
                        break;
                    case EDIT_DETAILS:
                        // The edit card opens with the setup panel's own ERF and is shown before
                        // the setup card is removed.
                        showPanelSpecEdit(setUpPrepPanel.getOwnErfSpec());
                        panelErfsaCard.removeCard(CARDS.PANELSETUPPREP);
                        event.setHandled();
                        break;
                    default:
                        break;
                    }
                }
            });
        } else
            // when initialized earlier the setupPrep-Panel we have only to
            // load (set erf in init)
            pse.load(erfid);
        return pse;
    }

    /**
     * Shows progress, clears progress change listeners and resets the task proxy before the setup
     * card is fetched or created and then shown; callers then pick the tab through postprocessPSP.
     */
    private PanelSetupPrep preprocessPSP(int erfid) {
        displayProgress("Load Setup Preparation Panel");

        PanelProgressUtil.getInstance().removeAllChangeListeners();
        // remove all old entries from task proxy
        getErfsaService().getTaskProxy().reset();

        // now we have to init the panel again, we will take the created one
        // and load the corresponding erf
        PanelSetupPrep psp = (PanelSetupPrep) panelErfsaCard.getCardElement(CARDS.PANELSETUPPREP);
        if (psp == null) {
            psp = addPanelSetupPrep(erfid);
        }
        panelErfsaCard.showCard(CARDS.PANELSETUPPREP);
        return psp;
    }

    // for showing list
    private void showPanelSpecList(String card2Remove) {
        // remove all old entries from task proxy
        getErfsaService().getTaskProxy().reset();

        PanelProgressUtil.getInstance().removeAllChangeListeners();

        // A null argument removes nothing; REMOVE_ALL_CARDS clears the list card too, which
        // showPanelSpecList then rebuilds.
        if (card2Remove != null) {
            if (REMOVE_ALL_CARDS.equals(card2Remove)) {
                panelErfsaCard.removeAll();
            } else {
                panelErfsaCard.removeCard(card2Remove);
            }
        }
        showPanelSpecList();
    }

    /**
     * The copy card is created once. Its listener returns to the list only while the copy card is
     * the visible one, so change events fired while another card is shown are ignored. prepareCopy
     * runs after the card is shown.
     */
    private void showPanelSpecCopy(ErfSpecShort spec) {
        PanelSpecCopy psc = (PanelSpecCopy) panelErfsaCard.getCardElement(CARDS.PANELSPECCOPY);
        if (psc == null) {
            psc = new PanelSpecCopy(m_service);
            psc.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    if (panelErfsaCard.isVisible(CARDS.PANELSPECCOPY)) {
                        showPanelSpecList();
                    }
                }
            });
            panelErfsaCard.addCard(psc, CARDS.PANELSPECCOPY);
        }
        panelErfsaCard.showCard(CARDS.PANELSPECCOPY);
        psc.prepareCopy(spec.getID());
    }

    /**
     * The list is built on first use; afterwards its lists are marked dirty. Showing goes through
     * invokeLater so it runs on the event thread even when called from the start worker, and after
     * any events already queued.
     */
    private void showPanelSpecList() {
        TaskAndErfListPanel listPanel = (TaskAndErfListPanel) panelErfsaCard.getCardElement(CARDS.PANELSPECLIST);
        if (listPanel == null) {
            listPanel = initTaskAndErfListPanel();
        } else {
            listPanel.setAllListsDirty();
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                panelErfsaCard.showCard(CARDS.PANELSPECLIST);
            }
        });
    }

    /**
     * Wires the list panel's actions. SETUP_PREPARE, ATTACH_LOTS and EDIT_DETAILS run on
     * SwingWorkers; NEW_SPEC and COPY run directly on the thread that delivers the event.
     */
    private TaskAndErfListPanel initTaskAndErfListPanel() {
        PanelProgressUtil.getInstance().removeAllChangeListeners();
        TaskAndErfListPanel taskAndErfListPanel = new TaskAndErfListPanel(getErfsaService());
        taskAndErfListPanel.init();
        taskAndErfListPanel.addErfActionListener(new ErfActionListener() {
            @Override
            public void erfActionPerformed(ErfActionEvent event) {
                switch (event.getValue()) {
                case SETUP_PREPARE:

                    (new SwingWorker<Void, Void>() {

                        @Override
                        protected Void doInBackground() throws Exception {
                            try {
                                PanelProgressUtil.getInstance().setInitializing(true, CARDS.PANELSETUPPREP);
                                displayProgress("Initializing Setup Panel...");
                                // Uses the first ERF id in the event's bag. Exceptions are caught
                                // here and shown in a dialog, so the worker itself finishes
                                // normally and needs no done() override.
                                showPanelSetupPrep(event.getErfBag().getFirstErfId(), "SV Setup");
                            } catch (Exception ex) {
                                hideProgress();
                                logger.error("Error during creating SetupPreparation panel", ex);
                                JOptionPane.showMessageDialog(getLayeredPane(),
                                        "Error during creating SetupPreparation panel:\n"
                                                + com.jalderia.erfsa.util.Helper.getExceptionMessage(
                                                        ex.getClass(), ex.getMessage()));
                                return null;
                            } finally {
                                PanelProgressUtil.getInstance().setInitializing(false, CARDS.PANELSETUPPREP);
                                hideProgress();
                            }
                            return null;
                        }
                    }).execute();
                    event.setHandled();
                    break;
                case ATTACH_LOTS:
                    (new SwingWorker<Void, Void>() {
                        @Override
                        protected Void doInBackground() throws Exception {
                            try {
                                PanelProgressUtil.getInstance().setInitializing(true, CARDS.PANELSETUPPREP);
                                displayProgress("Initializing LotAttach Panel...");
                                // Same flow as SETUP_PREPARE with the "Request" tab.
                                showPanelSetupPrep(event.getErfBag().getFirstErfId(), "Request");
                                hideProgress();
                            } catch (Exception ex) {
                                hideProgress();
                                logger.error("Error during creating SetupPreparation panel", ex);
                                JOptionPane.showMessageDialog(getLayeredPane(),
                                        "Error during creating SetupPreparation panel:\n"
                                                + com.jalderia.erfsa.util.Helper.getExceptionMessage(
                                                        ex.getClass(), ex.getMessage()));
                                return null;
                            } finally {
                                PanelProgressUtil.getInstance().setInitializing(false, CARDS.PANELSETUPPREP);
                                hideProgress();
                            }
                            return null;
                        }
                    }).execute();
                    event.setHandled();
                    break;
                case EDIT_DETAILS:
                    (new SwingWorker<Void, Void>() {

                        @Override
                        protected Void doInBackground() throws Exception {
                            // No catch here: an exception ends the worker and reaches done()
                            // through get(), which then clears the edit card's initializing flag
                            // that showPanelSpecEdit may have left set.
                            showPanelSpecEdit(event.getErfBag().getFirstShortSpec());
                            return null;
                        }

                        @Override
                        protected void done() {
                            try {
                                get();
                            } catch (Exception ex) {
                                PanelProgressUtil.getInstance().setInitializing(false, CARDS.PANELSPECEDIT);
                                hideProgress();
                                logger.error("Error during creating EditErf panel", ex);
                                JOptionPane.showMessageDialog(getLayeredPane(),
                                        "Error during creating EditErf panel:\n"
                                                + com.jalderia.erfsa.util.Helper.getExceptionMessage(
                                                        ex.getClass(), ex.getMessage()));
                            }
                        }
                    }).execute();
                    event.setHandled();
                    break;
                case NEW_SPEC:
                    // Progress is hidden in finally only if still displayed, since the error
                    // branch may already have hidden it.
                    displayProgress("Initializing new Edit Panel...");
                    try {
                        showPanelSpecNew();
                    } catch (Exception ex) {
                        hideProgress();
                        logger.error("Error during creating SetupPreparation panel", ex);
                        JOptionPane.showMessageDialog(getLayeredPane(),
                                "Error during creating new EditErf panel:\n"
                                        + com.jalderia.erfsa.util.Helper
                                                .getExceptionMessage(ex.getClass(), ex.getMessage()));
                    } finally {
                        if (isProgressDisplayed())
                            hideProgress();
                    }
                    event.setHandled();
                    break;
                case COPY:
                    // Opens the copy card for the first short spec in the event's bag without a
                    // worker or progress display.
                    showPanelSpecCopy(event.getErfBag().getFirstShortSpec());
                    event.setHandled();
                    break;
                default:
                    break;
                }
            }
        });

        // The listener is attached before the panel is added; the caller decides when the card is
        // shown.
        panelErfsaCard.addCard(taskAndErfListPanel, CARDS.PANELSPECLIST);
        return taskAndErfListPanel;
    }

    /**
     * <p>
     * evaluates an existing start configuration for the ERF browser
     * </p>
     * 
     * @param cfgMgr
     *            = configuration manager
     */
    protected boolean evaluateStartConfig(ConfigMgr cfgMgr) {
        // The URL start method is tried only when no main spec id is configured; if it opens
        // nothing, the spec method is tried. Because the spec method only runs when the first
        // attempt failed, an exception always returns false after hiding progress and showing a
        // dialog naming specid/specrev.
        int erfid = cfgMgr.getStartErfid();
        String specid = cfgMgr.getStartSpecid();
        String specrev = cfgMgr.getStartSpecRev();
        String mainspecid = cfgMgr.getStartMainSpecid();
        String mainspecrev = cfgMgr.getStartMainSpecRev();

        boolean started = false;
        try {
            if (mainspecid == null || mainspecid.length() == 0) {
                started = evaluateURLStartMethod(cfgMgr, erfid, specid, specrev);
            }
            if (!started) {
                started = evaluateSpecStartMethod(specid, specrev, mainspecid, mainspecrev);
            }
        } catch (Exception e) {
            logger.warn("evaluateSpecStartMethod: Exception occured:", e);
            logger.info("Result of Exception: Start without a special config");
            hideProgress();
            JOptionPane.showMessageDialog(this,
                    "Erf does not exists or could not be opened with this ems version.\n" + specid + "/" + specrev);
            // the exception does not result in an abort
            return started;
        }

        if (!started)
            logger.info("evaluateStartConfig end: configured start not succeeded");
        return started;
    }

    private boolean evaluateSpecStartMethod(String specid, String specrev, String mainspecid, String mainspecrev)
            throws Exception {

        // Returns true only when the edit card was opened.
        boolean res = false;

        SerializableErfSpec erfSpec = null;
        String clientType = null;
        String specType = null;

        // convenience references
        SpecMgr specMgr = m_service.getSpecManager();

        logger.debug("evaluateSpecStartMethod: specid=" + specid + ", specrev=" + specrev);

        // a specid is required
        if (specid == null || specid.length() == 0) {
            // Without a spec id there is nothing to look up.
            return res;
        }

        // get the ERF of the spec or of the main spec
        boolean isMainSpec = (mainspecid == null || mainspecid.length() == 0);
        if (isMainSpec) {
            erfSpec = specMgr.getSpec(specid, specrev);
        } else {
            erfSpec = specMgr.getSpec(mainspecid, mainspecrev);
        }
        // the ERF of the spec opens in the edit client
        if (erfSpec != null && erfSpec.isValid()) {
            clientType = "edit";
        }

        logger.info("evaluateSpecStartMethod: predominants: clientType=" + clientType + ", specType=" + specType);
        if (clientType == null) {
            return res;
        }

        // show PanelSpecEdit if the client type supports it
        boolean edit =
                m_service.getConfigManager().supportAStateInPanel(PanelSpecEdit.class.getName(), clientType);

        if (edit) {
            showPanelSpecEdit(erfSpec);
            res = true;
        }
        return res;
    }

    /**
     * Picks the panel from the configured start method, matched case-insensitively, with SPECEDIT
     * as the default. SPECEDIT loads through the spec manager and opens the edit card;
     * SETUPPREP_SV opens the "SV Setup" tab, SETUPPREP_RMS opens the tab named by the
     * configuration. An unknown method returns false.
     */
    private boolean evaluateURLStartMethod(ConfigMgr cfgMgr, int erfid, String specid, String specrev)
            throws Exception {
        boolean res = false;

        String method = cfgMgr.getStartMethod();

        logger.info("evaluateURLStartMethod started: specid=" + specid + ", specrev=" + specrev + ", method=" + method);

        MessageFormat messageFormat =
                new MessageFormat("should start with method=\"{0}\", but no \"{1}\" parameter delivered!\"{2}\"");
        // The second and third arguments are empty, so the warning names only the method.
        Object[] formatArgs = { method, "", "" };

        // default start method
        if (method == null || method.length() == 0) {
            method = "SPECEDIT";
        }

        // A negative id means none was delivered, so it is looked up from specid/specrev, e.g. -1
        // becomes 17 when the spec system returns 17; a missing spec system or a still-negative id
        // returns false.
        if (erfid < 0) {
            logger.warn(messageFormat.format(formatArgs));

            // do a look up
            SerializableSpecSystem sss = m_service.getServerInterface().getSpec_SpecSystem(specid, specrev);
            if (sss != null) {
                erfid = sss.getErfid();
            }
            if (erfid < 0) {
                return res;
            }
        }

        if (method.toUpperCase().equals("SPECEDIT")) {
            try {
                SerializableErfSpec e = m_service.getSpecManager().getSpec(erfid);
                if (null == e || !e.isValid()) {
                    logger.warn("getSpec(erfid=" + erfid + "): erfid seems to be invalid");
                    return res;
                }
                showPanelSpecEdit(e);
                res = true;
            } catch (RemoteException ex) {
                logger.error("getSpec(erfid=" + erfid + "): " + ex);
                return res;
            }
        } else if (method.toUpperCase().equals("SETUPPREP_SV")) {
            // Loaded through the server interface only to check validity; the setup card receives
            // just the ERF id.
            SerializableErfSpec e = m_service.getServerInterface().getSpec(erfid);
            if (null == e || !e.isValid()) {
                logger.warn("getSpec(erfid=" + erfid + "): erfid seems to be invalid");
                return res;
            }
            showPanelSetupPrep(e.getErfId(), "SV Setup");
            res = true;
        } else if (method.toUpperCase().equals("SETUPPREP_RMS")) {
            SerializableErfSpec e = m_service.getServerInterface().getSpec(erfid);
            if (null == e || !e.isValid()) {
                logger.warn("getSpec(erfid=" + erfid + "): erfid seems to be invalid");
                return res;
            }
            // For SETUPPREP_RMS the tab comes from the configuration; a null or empty name leaves
            // the first tab shown.
            String tabName = cfgMgr.getStartName();
            showPanelSetupPrep(e.getErfId(), tabName);
            res = true;
        }

        if (res) {
            // we have shown the panel
            return res;
        }

        logger.info("evaluateURLStartMethod ended: no start method");

        return res;
    }

}
