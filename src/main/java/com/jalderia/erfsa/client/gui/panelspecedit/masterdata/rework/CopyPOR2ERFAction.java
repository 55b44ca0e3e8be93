/*
 * Swing action, labelled "Copy POR values to ERF", that works on one PD. It keeps the PD, its PD
 * list, the SV rework data keyed by PDMatcher and two table models, and uses them when triggered.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.serializables.PDMatcher;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.table.AbstractTableModel;

public class CopyPOR2ERFAction extends AbstractAction {

    private static final long serialVersionUID = 4158284892888111401L;
    private static final String TITLE = "Copy POR values to ERF";
    private PD pd;
    private PDList pdList;
    private Map<PDMatcher, ReworkDataResult> svData;
    private AbstractTableModel mainModel;
    private AbstractTableModel reworkModel;

    public CopyPOR2ERFAction(PD pd, PDList pdList, Map<PDMatcher, ReworkDataResult> svData, AbstractTableModel mainModel, AbstractTableModel reworkModel) {
        super(TITLE);
        this.pd = pd;
        this.pdList = pdList;
        this.svData = svData;
        this.mainModel = mainModel;
        this.reworkModel = reworkModel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Wrapping the PD in a one-element list runs the list-based prefill for this PD alone.
        // Both models then fire a data change so their tables redraw the copied values.
        ReworkUtil.prefillReworkData(Collections.singletonList(pd), pdList, svData);
        mainModel.fireTableDataChanged();
        reworkModel.fireTableDataChanged();
    }
}
