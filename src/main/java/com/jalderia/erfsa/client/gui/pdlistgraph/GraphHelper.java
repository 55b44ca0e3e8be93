/*
 * Builds JGraph cells for the PD list of a split/merge lot and offers lookup and geometry helpers
 * over the built graph. createCells walks the lot's PDs in order and emits a start cell,
 * split/merge cells and PD cells, linking each new cell to the previous one with a ParentEdge.
 * Unless the list is editable, it nests cells inside QTAreaGraphCell containers picked by sequence
 * number. createEdges and createSplitJoinEdges run afterwards on that cell list and find endpoints
 * through findCell and findSplitMergeCell, which also search inside the containers. The remaining
 * methods measure bounds, find views in a horizontal band and resolve edge end views for routing.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.splitting.SplitMergeList;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.serializables.mds.QTArea;

import java.awt.Rectangle;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.PortView;

public class GraphHelper {

    private GraphHelper() {
    }

    /**
     * Keeps a running source/target pair: every new cell becomes the target and the previous
     * target becomes the source of a ParentEdge. A null lot gives an empty list, and an empty PD
     * list gives no start cell. For one PD the order is: merge cell, then split cell, then the PD
     * cell. For example, a PD that merges one SplitMerge and splits another yields start → merge
     * cell → split cell → PD cell, with three edges between them.
     */
    public static final List<DefaultGraphCell> createCells(PDListMgr pdListMgr, SplitMergeLot sml, List<QTArea> qtAreas) {
        List<DefaultGraphCell> cells = new ArrayList<DefaultGraphCell>();
        if (sml == null) {
            return cells;
        }
        int iPDSize = sml.getPDList().getPDSize();
        Map<QTArea, QTAreaGraphCell> qtMap = new HashMap<QTArea, QTAreaGraphCell>();
        DefaultGraphCell source = null;
        DefaultGraphCell target = null;
        DefaultGraphCell c;
        // When the list may be edited, findQTAreaForPD returns null at once, so every cell goes
        // straight into the top-level list with no QT containers.
        boolean isChild = sml.getPDList().mayEditPDList();
        if (iPDSize > 0) {
            c = new PDStartGraphCell(sml, pdListMgr);
            target = c;
            cells.add(c);
        }
        for (int i = 0; i < iPDSize; i++) {
            boolean isLast = i == iPDSize - 1;
            PD pd = sml.getPDList().getPD(i);
            SplitMerge sm_split = null, sm_merge = null;

            if (pd.isSplitPD()) {
                sm_split = pd.getParent().getSplitMergeWhenSplitPD(pd);
            }
            if (pd.isMergePD()) {
                sm_merge = pd.getParent().getSplitMergeWhenMergePD(pd);
            }
            // A PD that both splits and merges the same SplitMerge gets a single shared cell
            // rather than two.
            if (sm_split != null && sm_split == sm_merge) {
                c = new SplitMergeGraphCell(sm_split, pd, pdListMgr);
                addSMCell(cells, c, qtAreas, qtMap, pd, isChild);
                source = target;
                target = c;
                addParentEdge(sml, cells, source, target);
            } else {
                if (sm_merge != null) {
                    c = new SplitMergeGraphCell(sm_merge, pd, pdListMgr);
                    addSMCell(cells, c, qtAreas, qtMap, pd, isChild);
                    source = target;
                    target = c;
                    addParentEdge(sml, cells, source, target);
                }
                if (sm_split != null) {
                    c = new SplitMergeGraphCell(sm_split, pd, pdListMgr);
                    addSMCell(cells, c, qtAreas, qtMap, pd, isChild);
                    source = target;
                    target = c;
                    addParentEdge(sml, cells, source, target);
                }
            }
            // The PD cell is created before the container lookup because findQTAreaForPD checks
            // the cell's type. Only here is isLast passed, so only the final PD can clear the
            // container's edge flag.
            c = new PDGraphCell(pd, pdListMgr);

            QTAreaGraphCell qtCell = findQTAreaForPD(qtAreas, qtMap, cells, c, pd, isChild, isLast);

            source = target;
            target = c;
            addCell(cells, c, qtCell);
            addParentEdge(sml, cells, source, target);
        }

        return cells;
    }

    /**
     * Builds a flat chain with no QT nesting: start cell, then one PD cell per filtered PD, in
     * list order. A null lot or an empty filtered list gives an empty result. With
     * createBranchStartCell false, the start cell is still added, but the edge from it to the
     * first PD is skipped.
     */
    public static final List<DefaultGraphCell> createFilteredCells(PDListMgr pdListMgr, SplitMergeLot sml, List<PD> filteredPDList,
            boolean createBranchStartCell) {

        List<DefaultGraphCell> cells = new ArrayList<DefaultGraphCell>();

        if (sml == null || filteredPDList.isEmpty()) {
            return cells;
        }

        DefaultGraphCell c = new PDStartGraphCell(sml, pdListMgr);
        cells.add(c);
        DefaultGraphCell target = c;
        DefaultGraphCell source;

        for (PD curPD : filteredPDList) {
            c = new PDGraphCell(curPD, pdListMgr);
            source = target;
            target = c;
            addCell(cells, c, null);
            if (source instanceof PDStartGraphCell && !createBranchStartCell) {
                continue;
            }
            addParentEdge(sml, cells, source, target);
        }

        return cells;
    }

    /**
     * Expects cells already built by createCells. For each SplitMerge of the lot, it adds one
     * ChildBranchEdge per child lot, from the split cell to the cell where that child lot joins.
     * The edge is added only when both ends were found.
     */
    public static final void createEdges(SplitMergeLot sml, List<DefaultGraphCell> cells) {
        SplitMergeList smlist = sml.getPDList().getListPSMs();
        for (int i = 0; i < smlist.getSplitMergeCount(); i++) {
            SplitMerge sm = smlist.getSplitMerge(i);
            SplitMergeGraphCell splitMergeCell = findSplitMergeCell(cells, sm, sm.getSplitPD());
            for (int j = 0; j < sm.getSplitMergeLotCount(); j++) {
                SplitMergeLot smLot = sm.getSplitMergeLot(j);
                DefaultGraphCell joinCell;
                // The join end is the SplitMerge's own cell when the child lot joins at its merge
                // or split PD. Otherwise it is the plain PD cell of the join PD.
                if (sm.getMergePD() == smLot.getJoinPD()) {
                    joinCell = findSplitMergeCell(cells, sm, sm.getMergePD());
                } else if (sm.getSplitPD() == smLot.getJoinPD()) {
                    joinCell = findSplitMergeCell(cells, sm, sm.getSplitPD());
                } else {
                    joinCell = findCell(cells, smLot.getJoinPD());
                }
                ChildBranchEdge edge = new ChildBranchEdge(smLot);
                if (splitMergeCell != null) {
                    // Edges attach to child 0 of a cell, which for a PDGraphCell is the port its
                    // constructor adds.
                    edge.setSource(splitMergeCell.getChildAt(0));
                }
                if (joinCell != null) {
                    edge.setTarget(joinCell.getChildAt(0));
                }
                if (joinCell != null && splitMergeCell != null) {
                    cells.add(edge);
                }
            }
        }
    }

    /**
     * For each child lot with at least one PD, it adds a SplitEdge from the split PD's cell to the
     * lot's first PD cell and a JoinEdge from the lot's last PD cell to the join PD's cell. Each
     * edge needs both PDGraphCell ends present. Split/merge cells are never used as ends here.
     * Empty lots are skipped because getPD(0) needs an element.
     */
    public static final void createSplitJoinEdges(SplitMerge sm, List<DefaultGraphCell> cells) {
        for (SplitMergeLot sml : sm.getAllSplitMergeLots()) {
            if (sml.getPDList().getPDSize() == 0) {
                continue;
            }
            PD splitPD = sml.getParent().getSplitPD();
            PD joinPD = sml.getJoinPD();

            PD firstPD = sml.getPDList().getPD(0);
            PD lastPD = sml.getPDList().getPD(sml.getPDList().getPDSize() - 1);

            PDGraphCell splitPDCell = findCell(cells, splitPD);
            PDGraphCell joinPDCell = findCell(cells, joinPD);
            PDGraphCell firstPDCell = findCell(cells, firstPD);
            PDGraphCell lastPDCell = findCell(cells, lastPD);

            if (splitPDCell != null && firstPDCell != null) {
                SplitEdge splitEdge = new SplitEdge();
                splitEdge.setSource(splitPDCell.getChildAt(0));
                splitEdge.setTarget(firstPDCell.getChildAt(0));
                cells.add(splitEdge);
            }

            if (joinPDCell != null && lastPDCell != null) {
                JoinEdge joinEdge = new JoinEdge();
                joinEdge.setSource(lastPDCell.getChildAt(0));
                joinEdge.setTarget(joinPDCell.getChildAt(0));
                cells.add(joinEdge);
            }
        }
    }

    /**
     * Adds no edge when either end is missing, for example before any start cell exists, or when
     * both ends are the same cell.
     */
    private static void addParentEdge(SplitMergeLot smLot, List<DefaultGraphCell> cells, DefaultGraphCell source, DefaultGraphCell target) {
        if (source == null || target == null || source == target) {
            return;
        }
        ParentEdge edge = new ParentEdge(smLot);
        edge.setSource(source.getChildAt(0));
        edge.setTarget(target.getChildAt(0));
        cells.add(edge);
        // The attribute map is changed in place, so setting the line end after the edge is listed
        // still takes effect. It uses the same line-end value as JoinEdge.
        GraphConstants.setLineEnd(edge.getAttributes(), 4);
    }

    /**
     * With no container the cell goes into the top-level list; otherwise it becomes a child of the
     * QT container and is not listed at top level.
     */
    private static void addCell(List<DefaultGraphCell> cells, DefaultGraphCell c, QTAreaGraphCell qtArea) {
        if (qtArea == null) {
            cells.add(c);
        } else {
            qtArea.add(c);
        }
    }

    /**
     * Passes isLast as false, so split/merge cells never change a container's edge flags.
     */
    private static void addSMCell(List<DefaultGraphCell> cells, DefaultGraphCell c, List<QTArea> qtAreas, Map<QTArea, QTAreaGraphCell> qtMap, PD pd,
            boolean isChild) {
        QTAreaGraphCell qtCell = findQTAreaForPD(qtAreas, qtMap, cells, c, pd, isChild, false);
        addCell(cells, c, qtCell);
    }

    /**
     * Skips null views and attribute values that are missing, not strings or empty. The
     * LinkedHashMap keeps keys in first-seen order. For example, views tagged "A", "B", "A" give
     * {"A": [v1, v3], "B": [v2]}.
     */
    public static Map<String, Vector<CellView>> groupCellsByAttribute(CellView[] graphCellViews, String attr) {
        Map<String, Vector<CellView>> map = new LinkedHashMap<String, Vector<CellView>>();
        Object o;
        String key;
        Vector<CellView> v;
        for (CellView cellView : graphCellViews) {
            if (cellView != null) {
                o = cellView.getAllAttributes().get(attr);
                if (o != null && o instanceof String && !((String) o).isEmpty()) {
                    key = (String) o;
                    v = map.get(key);
                    if (v == null) {
                        v = new Vector<CellView>();
                    }
                    v.add(cellView);
                    map.put(key, v);
                }
            }
        }
        return map;
    }

    /**
     * Depth-first search by identity that returns the first PDGraphCell holding this exact PD. It
     * descends into QT containers, so nested cells are found, and returns null when none matches.
     */
    public static PDGraphCell findCell(List<DefaultGraphCell> cells, PD pd) {
        PDGraphCell c;
        for (DefaultGraphCell o : cells) {
            if (o instanceof PDGraphCell) {
                if (((PDGraphCell) o).pd == pd) {
                    return (PDGraphCell) o;
                }
            } else if (o instanceof QTAreaGraphCell) {
                c = findCell(o.getChildren(), pd);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Array form of the search above; elements that are not DefaultGraphCell are ignored.
     */
    public static PDGraphCell findCell(Object[] cells, PD pd) {
        PDGraphCell c;
        for (Object o : cells) {
            if (o instanceof DefaultGraphCell) {
                DefaultGraphCell cell = (DefaultGraphCell) o;
                if (cell instanceof PDGraphCell) {
                    if (((PDGraphCell) cell).pd == pd) {
                        return (PDGraphCell) cell;
                    }
                } else if (o instanceof QTAreaGraphCell) {
                    c = findCell(cell.getChildren(), pd);
                    if (c != null) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches on both the PD and the SplitMerge, since one PD may carry a merge cell and a split
     * cell for different SplitMerges.
     */
    public static SplitMergeGraphCell findSplitMergeCell(List<DefaultGraphCell> cells, SplitMerge sm, PD pd) {
        SplitMergeGraphCell smc;
        SplitMergeGraphCell c;
        for (DefaultGraphCell o : cells) {
            if (o instanceof SplitMergeGraphCell) {
                smc = (SplitMergeGraphCell) o;
                if (smc.pd == pd && smc.sm == sm) {
                    return smc;
                }
            } else if (o instanceof QTAreaGraphCell) {
                c = findSplitMergeCell(o.getChildren(), sm, pd);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Returns the innermost container the cell belongs in, or null. It scans qtAreas in list
     * order, and each matching area's container goes inside the previously accepted one, so
     * nesting follows list order. Containers are created lazily and cached in qtMap. An area whose
     * start equals the sequence number does not hold this cell. Instead it gets a fresh container,
     * which replaces any cached one so that later PDs in the range open a new box.
     */
    private static QTAreaGraphCell findQTAreaForPD(List<QTArea> qtAreas, Map<QTArea, QTAreaGraphCell> qtMap, List<DefaultGraphCell> cells,
            DefaultGraphCell cell, PD pd, boolean isChild, boolean isLast) {
        if (isChild) {
            return null;
        }
        int pdSortNr = pd.getSVSeqNo();
        QTAreaGraphCell parent = null;

        QTAreaGraphCell qtCell;
        for (QTArea qt : qtAreas) {
            if (pdSortNr < qt.getStartSeqNo()) {
                continue;
            }
            // The start is exclusive and the end inclusive. For an area from 10 to 20, a PD at 10
            // stays outside, and PDs at 15 and 20 match.
            if (pdSortNr > qt.getStartSeqNo() && pdSortNr <= qt.getEndSeqNo()) {
                qtCell = qtMap.get(qt);
                if (qtCell == null) {
                    qtCell = new QTAreaGraphCell(qt, false, true, true, true);
                    qtMap.put(qt, qtCell);
                }
                if (parent == null) {
                    // The containment checks keep a cached container from being added twice when
                    // later PDs fall in the same area.
                    if (!cells.contains(qtCell)) {
                        cells.add(qtCell);
                    }
                } else {
                    if (!parent.getChildren().contains(qtCell)) {
                        parent.add(qtCell);
                    }
                }

                // A PD exactly at the end still causes the container to be attached, but the PD
                // itself stays in the enclosing level. A split/merge cell at the end goes inside.
                if (pdSortNr < qt.getEndSeqNo() || cell instanceof SplitMergeGraphCell) {

                    if (isLast) {
                        // Clears the third edge flag of the container that holds the last PD of
                        // the list.
                        boolean[] edges = qtCell.getEdges();
                        edges[2] = false;
                        qtCell.setEdges(edges);
                    }
                    parent = qtCell;
                }
            }
            if (pdSortNr == qt.getStartSeqNo()) {
                qtCell = new QTAreaGraphCell(qt, true, true, true, true);
                qtMap.put(qt, qtCell);
            }
        }
        return parent;
    }

    /**
     * Each component is a separate maximum: largest x, largest y, widest and tallest preferred
     * size, each starting at 1. The result is not the bounds of any single cell. For example,
     * views at (0,0) sized 80x30 and at (100,50) sized 60x40 give (100, 50, 80, 40).
     */
    public static Rectangle findMaximumBounds(JGraph graph, CellView[] graphCellViews, boolean excludeStartCell) {

        int maxX = 1, maxY = 1, maxWidth = 1, maxHeight = 1;
        Object o;
        Rectangle cellViewBounds;
        Rectangle2D rect;
        Dimension2D d;
        for (CellView cellView : graphCellViews) {
            if (cellView != null) {
                o = cellView.getCell();
                if (o instanceof PDStartGraphCell && excludeStartCell) {
                    continue;
                }
                rect = cellView.getBounds();
                // Width and height come from the UI's preferred size rather than the stored
                // bounds.
                d = graph.getUI().getPreferredSize(graph, cellView);
                cellViewBounds = new Rectangle((int) rect.getX(), (int) rect.getY(), (int) d.getWidth(), (int) d.getHeight());
                if (cellViewBounds.width > maxWidth) {
                    maxWidth = cellViewBounds.width;
                }
                if (cellViewBounds.height > maxHeight) {
                    maxHeight = cellViewBounds.height;
                }
                if (cellViewBounds.x > maxX) {
                    maxX = cellViewBounds.x;
                }
                if (cellViewBounds.y > maxY) {
                    maxY = cellViewBounds.y;
                }
            }
        }
        return new Rectangle(maxX, maxY, maxWidth, maxHeight);
    }

    /**
     * Returns the lowest bottom edge among views that have stored bounds, or 0 when none has
     * bounds.
     */
    public static final int getMaxYCoordinate(CellView[] cellViews) {
        Rectangle2D bounds;
        int y = 0;
        for (CellView cellView : cellViews) {
            bounds = GraphConstants.getBounds(cellView.getAllAttributes());
            if (bounds != null) {
                y = Math.max(y, (int) bounds.getMaxY());
            }
        }
        return y;
    }

    /**
     * Picks views whose vertical range contains y and whose left edge lies within the x span, in
     * either order. Among those it returns the one reaching lowest. Only the left edge is tested.
     * For example, with span 100–300 and y 200, a view at x 150–250, y 180–220 qualifies, but a
     * view at x 50–400 does not.
     */
    public static CellView findIntersectingCellView(GraphLayoutCache cache, int startX, int endX, int y) {
        CellView intersection = null;
        Rectangle2D intersectionBounds = null;

        for (CellView cv : cache.getCellViews()) {
            Rectangle2D bounds = GraphConstants.getBounds(cv.getAllAttributes());
            if (bounds != null) {
                if (y < bounds.getMinY() || y > bounds.getMaxY()) {
                    continue;
                }
                if (Math.min(startX, endX) > bounds.getMinX() || Math.max(startX, endX) < bounds.getMinX()) {
                    continue;
                }
                if (intersection == null || intersectionBounds.getMaxY() < bounds.getMaxY()) {
                    intersection = cv;
                    intersectionBounds = bounds;
                }
            }
        }
        return intersection;
    }

    /**
     * Returns one more than the highest getLevel of any QT container in the model, or 0 when there
     * are none. It requires the model to be a DefaultGraphModel.
     */
    public static int getMaxQTDepth(JGraph graph) {
        int maxDepth = -1;
        DefaultGraphModel dgm = (DefaultGraphModel) graph.getModel();
        Object[] objects = DefaultGraphModel.getDescendants(dgm, dgm.getRoots().toArray()).toArray();
        int depth;
        for (Object o : objects) {
            if (o instanceof QTAreaGraphCell) {
                QTAreaGraphCell qtCell = (QTAreaGraphCell) o;
                depth = qtCell.getLevel();
                if (depth > maxDepth) {
                    maxDepth = depth;
                }
            }
        }
        return maxDepth + 1;
    }

    /**
     * Uses the edge's source parent view, or else the parent of its source port view; it is null
     * if the edge has no source.
     */
    public static CellView getSourceCellView(EdgeView edge) {
        CellView sourceCellView = edge.getSourceParentView();
        if (sourceCellView == null && edge.getSource() != null) {
            sourceCellView = ((PortView) edge.getSource()).getParentView();
        }
        return sourceCellView;
    }

    public static CellView getTargetCellView(EdgeView edge) {
        CellView targetCellView = edge.getTargetParentView();
        if (targetCellView == null && edge.getTarget() != null) {
            targetCellView = ((PortView) edge.getTarget()).getParentView();
        }
        return targetCellView;
    }
}
