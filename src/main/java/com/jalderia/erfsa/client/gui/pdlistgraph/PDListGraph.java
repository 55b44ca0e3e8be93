package com.jalderia.erfsa.client.gui.pdlistgraph;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.serializables.mds.QTArea;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ToolTipManager;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphLayoutCache;

/**
 * Graph of a PD list: either all ERF areas of the PD list manager (the main route view) or the PD
 * list of one split lot (a branch), each drawn as a start cell and its PD cells with the split and
 * merge cells and the edges to the child branches.
 * <br>
 * Popup menu items use the graph as their action listener: their events are passed on unchanged
 * to the listeners added with {@link #addActionListener(ActionListener)}.
 */
public class PDListGraph extends JGraph implements ActionListener {

    private static final long serialVersionUID = 1L;

    /** the panel that hosts the graph */
    private final PanelErfsaService owner;
    private final PDListGraphModel pdListModel;
    private PDListMgr pdListMgr;
    private List<QTArea> qtAreas = new ArrayList<QTArea>();
    /** the branch shown; null shows the ERF areas */
    private SplitMergeLot actSML;

    public PDListGraph(PanelErfsaService owner) {
        this(owner, new PDListGraphModel());
    }

    private PDListGraph(PanelErfsaService owner, PDListGraphModel model) {
        // The same model instance is also kept as pdListModel, so set() can be called on it
        // without a cast.
        super(model, new GraphLayoutCache(model, new PDListCellViewFactory(), true));
        this.owner = owner;
        this.pdListModel = model;
        // Read-only view: selection stays possible, but cells cannot be edited, connected, moved
        // or resized.
        setEditable(false);
        setConnectable(false);
        setDisconnectable(false);
        setMoveable(false);
        setSizeable(false);
        // Without this registration Swing never asks getToolTipText(MouseEvent).
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Shows the ERF areas of the given manager.
     */
    public void setData(PDListMgr pdListMgr, List<QTArea> qtAreas) {
        this.pdListMgr = pdListMgr;
        // A null area list becomes an empty one, so qtAreas is never null.
        this.qtAreas = (qtAreas != null) ? qtAreas : new ArrayList<QTArea>();
        // A new manager always starts at the ERF area view.
        this.actSML = null;
        rebuild();
        // Listeners are told only after the rebuild, so they see the new cells.
        pdListModel.set(pdListMgr.getErfAreas());
    }

    public PDListMgr getPDListMgr() {
        return pdListMgr;
    }

    /**
     * Shows the given branch; an ERF area (or null) shows the ERF areas.
     */
    public void setSplitMergeLot(SplitMergeLot sml) {
        // Precondition: setData has been called, since pdListMgr is dereferenced here. An ERF area
        // is shown among the other areas, not as a branch.
        actSML = (sml == null || pdListMgr.getErfAreas().indexOf(sml) >= 0) ? null : sml;
        rebuild();
        pdListModel.set(actSML != null ? actSML : pdListMgr.getErfAreas());
    }

    public SplitMergeLot getActSML() {
        return actSML;
    }

    /**
     * Rebuilds the graph after a change of the structure: a branch that no longer exists falls
     * back to the ERF areas.
     */
    public void resetData() {
        // The branch may have disappeared in the structure change; it is looked up among all lots
        // of the manager.
        if (actSML != null && !exists(actSML)) {
            actSML = null;
        }
        rebuild();
        pdListModel.set(actSML != null ? actSML : pdListMgr.getErfAreas());
    }

    private boolean exists(SplitMergeLot sml) {
        SplitMergeLotList.SplitMergeLotEnumeration lots = pdListMgr.getErfAreas().elementsSplitMergeLotAll();
        while (lots.hasMoreElements()) {
            // Identity, not equals: only the very same lot object counts as existing.
            if (lots.nextElement() == sml) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the graph of the shown list after a change of its PDs.
     */
    public void resetPDList() {
        rebuild();
        pdListModel.set(actSML != null ? actSML : pdListMgr.getErfAreas());
    }

    /**
     * True when the ERF areas (the main route) are shown, not a branch.
     */
    public boolean isParentBranchVisible() {
        return actSML == null;
    }

    public PD getSelectedRoOp() {
        Object cell = getSelectionCell();
        if (cell instanceof PDGraphCell) {
            return ((PDGraphCell) cell).getPD();
        }
        if (cell instanceof SplitMergeGraphCell) {
            return ((SplitMergeGraphCell) cell).getPD();
        }
        return null;
    }

    private void rebuild() {
        // After a rebuild getSelectedRoOp returns null until the user selects again.
        clearSelection();
        DefaultGraphModel model = (DefaultGraphModel) getModel();
        // Removes every cell with its children and ports; the graph is always built from scratch.
        getGraphLayoutCache().remove(DefaultGraphModel.getDescendants(model, model.getRoots().toArray()).toArray());
        // Without a manager the graph stays empty.
        if (pdListMgr == null) {
            return;
        }
        List<DefaultGraphCell> cells = new ArrayList<DefaultGraphCell>();
        List<SplitMergeLot> lots = new ArrayList<SplitMergeLot>();
        if (actSML == null) {
            lots.addAll(pdListMgr.getErfAreas());
        } else {
            lots.add(actSML);
        }
        for (SplitMergeLot sml : lots) {
            List<DefaultGraphCell> lotCells = GraphHelper.createCells(pdListMgr, sml, qtAreas);
            // Edges of a lot are made from that lot's own cells only.
            GraphHelper.createEdges(sml, lotCells);
            cells.addAll(lotCells);
        }
        getGraphLayoutCache().insert(cells.toArray());
        // All vertices are passed as dynamic, so applyLayout finds no static ones and lays out the
        // whole graph.
        JGraphLayoutAlgorithm.applyLayout(this, new PDListLayoutAlgorithm(), JGraphUtilities.getVertices(model, getDescendants(getRoots())));
        refresh();
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        // Only PD cells have tool tips. Null shows none.
        Object cell = getFirstCellForLocation(e.getX(), e.getY());
        if (cell instanceof PDGraphCell) {
            return ((PDGraphCell) cell).getToolTipText();
        }
        return null;
    }

    public void addActionListener(ActionListener l) {
        // listenerList is the one inherited from JComponent.
        listenerList.add(ActionListener.class, l);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event goes on unchanged, so its source stays the menu item, not the graph.
        for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
            l.actionPerformed(e);
        }
    }
}
