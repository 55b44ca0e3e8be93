/*
 * Wraps a PanelErfListFilter in a dialog sized by the filter mode. It forwards show and hide
 * events to the panel and has the panel clean up on dispose.
 */
package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.settings.ErfFilterMgr;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.event.ChangeListener;

/**
 *  A dialog used to filter the data shown in the table list.
 */

public class DialogErfListFilter extends JDialog {

    private static final long serialVersionUID = -6308459250119360346L;
    private PanelErfListFilter panelFilter;
    private ErfsaService      service;
    private ErfFilterMgr      filterMgr;
    private ChangeListener    filterChangeListener;
    DialogErfListFilter thisDialog;

    public DialogErfListFilter(Window owner, String title, Dialog.ModalityType modalityType, ErfsaService service, ErfFilterMgr filterMgr, ChangeListener filterChangeListener) {
        super(owner, title, modalityType);
        this.service = service;
        this.filterMgr = filterMgr;
        this.filterChangeListener = filterChangeListener;
        this.thisDialog = this;
        // Any setup failure is only printed, which can leave the dialog without a panel; dispose
        // checks for that.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        // The My Tasks mode uses a 480-pixel-high dialog and other modes 610, both 540 wide; the
        // size is set before centering on the owner so the position accounts for it.
        int height = filterMgr.getMode() == ErfListMode.MY_TASKS ? 480:610;
        this.setPreferredSize(new Dimension(540, height));
        this.setSize(new Dimension(540, height));
        setLocationRelativeTo(getOwner());
        panelFilter = new PanelErfListFilter(service, filterMgr, filterChangeListener);
        this.add(panelFilter);
    }

    public void setDialogVisible(boolean visible) {
        // The panel is notified before setVisible, because for a modal dialog setVisible(true)
        // blocks until the dialog is hidden.
        if(visible) panelFilter.onSetVisibleTrue();
        else        panelFilter.onSetVisibleFalse();
        setVisible(visible);
    }

    @Override
    public void dispose(){
        if(panelFilter != null)  panelFilter.cleanUp();
        super.dispose();
    }
}
