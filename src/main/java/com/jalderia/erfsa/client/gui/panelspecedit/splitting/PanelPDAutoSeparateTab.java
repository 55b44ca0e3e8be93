package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.qtime.QTimeUtil;
import com.jalderia.erfsa.serializables.mds.QTArea;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.util.Helper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

import org.slf4j.LoggerFactory;

/**
 * This tab contains the checkbox to enable/disable the auto-separate feature for
 * a PD.
 */
public class PanelPDAutoSeparateTab extends AbstractPanelPDTab {

    private static final long serialVersionUID = -3893314398812285555L;
    /**
     * This hint stays visible only while auto separation is allowed for the current PD.
     */
    private static final String INFORMATION =
            "This feature requires this PD to be set to \"non-standard processing\". Please refer to the \"Recipe\" tab.";
    private static final String ALERT_TITLE = "\"Auto separation\" has been disabled";
    private static final String ALERT_MESSAGE =
            "<html>Please check the \"Recipe\" tab, if the processing type <br/>needs to be switched back to \"standard processing\".";
    private static final String TITLE = "Separate Splits";
    private static final String QUEUE_TIME_CRITICALITY_C1 = "C1";

    private JCheckBox chkAutoSeparate = new JCheckBox("Auto separate splits", false);
    private JLabel informationText;
    private String cachedMainPd;
    private List<QTArea> cachedQTAreas;

    /**
     * Creates the the tab with the given parameter which is the parent for all
     * alert messages and the server instance to access the master data.
     * 
     * @param parent
     * @param service
     * @param splittingService
     */
    public PanelPDAutoSeparateTab(JTabbedPane parent, ErfsaService service,
            ISplittingServices splittingService) {
        super(parent, service, splittingService);
        informationText = new JLabel(INFORMATION);
        cachedMainPd = null;
        // This starts empty, so the criticality check finds no C1 entries until queue times are
        // loaded from the server.
        cachedQTAreas = Collections.emptyList();
        initializeComponents();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalderia.erfsa.client.gui.panelspecedit.splitting.
     * PanelPDTab #getTitle()
     */
    @Override
    public String getTitle() {
        return TITLE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalderia.erfsa.client.gui.panelspecedit.splitting.
     * AbstractPanelPDTab #getData()
     */
    @Override
    public void getData() {
        if (pd == null) {
            return;
        }

        pd.setAutoSeparate(chkAutoSeparate.isSelected());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalderia.erfsa.client.gui.panelspecedit.splitting.
     * AbstractPanelPDTab #setInputControls()
     */
    @Override
    public void setInputControls() {
        if (mgr != null && pd != null) {
            boolean mayPDBeAutoseparated = checkPDForAutoSeparation();
            chkAutoSeparate.setEnabled(mayPDBeAutoseparated);
            // The information text appears only when the checkbox is enabled; when it is disabled,
            // the hint stays hidden.
            informationText.setVisible(mayPDBeAutoseparated);
        } else {
            chkAutoSeparate.setEnabled(false);
            informationText.setVisible(false);
        }
        updateTabTitle();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalderia.erfsa.client.gui.panelspecedit.splitting.
     * AbstractPanelPDTab #setData(com.jalderia.erfsa.bl.splitting.
     * PDListMgr , com.jalderia.erfsa.bl.splitting.PD)
     */
    @Override
    public void setData(PDListMgr mgr, PD pd) {
        super.setData(mgr, pd);
        if (pd != null) {
            chkAutoSeparate.setSelected(pd.isAutoSeparate());
    
            // Check if already cached values from the server are available
            if (cachedMainPd == null || !cachedMainPd.equals(splittingService.getSelectedMainPD())) {
                cachedMainPd = splittingService.getSelectedMainPD();
                String product = splittingService.getSelectedProduct();
                // If there is no product, no QT areas apply and the cache key is reset so that they
                // are loaded once a product is selected.
                if (!Helper.isStrEmpty(product)) {
                    try {
                        ProductDetails prodDetails =
                                m_service.getServerInterface().getProductDetails(
                                        product);
                        List<QueueTime> queueTimes =
                                m_service.getServerInterface().getQueueTimesByContext(
                                        cachedMainPd, prodDetails);
                        cachedQTAreas = QTimeUtil.createQTAreasFromQueueTimes(queueTimes);
                    } catch (RemoteException e) {
                        LoggerFactory.getLogger(PanelPDAutoSeparateTab.class).error(
                                getClass().getSimpleName(), e);
                    }
                } else {
                    cachedMainPd = null;
                    cachedQTAreas = Collections.emptyList();
                }
            }
        } else {
            chkAutoSeparate.setSelected(false);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalderia.erfsa.client.gui.panelspecedit.splitting.
     * ProcessingTypeChangeListener #processingTypeChanged(com.jalderia
     * .erfsa.client.gui.panelspecedit.splitting.ProcessingTypeChangeEvent)
     */
    @Override
    public void processingTypeChanged(ProcessingTypeChangeEvent e) {
        // 0: standard processing
        if (e.getProcessingType() == 0) {
            // Standard processing rules out auto separation, so the box is cleared; getData will
            // then write false to the PD.
            chkAutoSeparate.setSelected(false);
        }
        updateTabTitle();
    }

    /*
     * Initializes the componments
     */
    private void initializeComponents() {
        setLayout(new MigLayout("", "[grow]", "[]"));
        add(chkAutoSeparate, "wrap");
        add(informationText);

        chkAutoSeparate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (chkAutoSeparate.isSelected()) {
                    AutoSeparateChangedEvent autoSeparateChangedEvent =
                            new AutoSeparateChangedEvent(PanelPDAutoSeparateTab.this);

                    // Auto-separation requires a non-standard PD type
                    if (pd.isProcessedStandard()) {
                        fireAutoSeparateChangedEvent(autoSeparateChangedEvent);
                        informationText.setVisible(true);
                    }
                } else {
                    informationText.setVisible(false);

                    // Warn use to switch back to standard processing
                    JOptionPane.showMessageDialog(PanelPDAutoSeparateTab.this,
                            ALERT_MESSAGE, ALERT_TITLE, JOptionPane.INFORMATION_MESSAGE);
                }
                updateTabTitle();
            }
        });
    }

    /**
     * Adds an AutoSeparateChangeListener to this Tab.
     * 
     * @param l
     */
    public void addAutoSeparateChangeListener(AutoSeparateChangedListener l) {
        listenerList.add(AutoSeparateChangedListener.class, l);
    }

    /**
     * Propagates the AutoSeparateChangeEvent to all listeners of this tab.
     * 
     * @param e
     */
    private void fireAutoSeparateChangedEvent(AutoSeparateChangedEvent e) {
        Object[] listeners = listenerList.getListenerList();

        // The listener list stores class and listener pairs, so the loop steps by two and goes
        // backwards, calling the newest listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AutoSeparateChangedListener.class) {
                AutoSeparateChangedListener l =
                        (AutoSeparateChangedListener) listeners[i + 1];
                l.autoSeparateChanged(e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalderia.erfsa.client.gui.panelspecedit.splitting.PanelPDTab
     * #hasNonStdSettings()
     */
    @Override
    public boolean hasNonStdSettings() {
        return chkAutoSeparate.isSelected();
    }

    /*
     * Checks if PD may be auto separated.
     */
    private boolean checkPDForAutoSeparation() {
        // A PD may only be auto separated if the manager allows it, it is not tied to standard
        // processing, and none of its queue time areas is C1 critical.
        return PDListMgr.mayPDBeAutoseparated(pd) && !mgr.isPdRestrictedToStdProc(pd)
                && !QTimeUtil.getPDQTimeCriticality(pd, cachedQTAreas).contains(
                        QUEUE_TIME_CRITICALITY_C1);
    }
}
