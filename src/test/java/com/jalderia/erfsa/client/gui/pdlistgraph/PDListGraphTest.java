/*
 * Builds a PD list manager from a three-operation route, feeds it to a PDListGraph and checks what
 * the graph model ends up showing. The EM service is a dynamic proxy that serves only the route's
 * operation list. setUp registers a change listener before calling setData, so `shown` records
 * every object the model switches to, including the first one. The tests cover the start cell and
 * the top-down order of the PD cells, selection, and opening a branch through its ChildBranchEdge.
 * They also check the fallback after that branch is removed, and PDList.findPD on an operation
 * that occurs three times.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.serializables.SerializableOperList;

import java.awt.geom.Rectangle2D;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.junit.Before;
import org.junit.Test;

/**
 * The PD list graph built from a PD list manager: ERF areas, branches and the model's shown
 * object (run with -Djava.awt.headless=true).
 */
public class PDListGraphTest
{
    private PDListMgr mgr;
    private PDListGraph graph;
    private PDListGraphModel model;
    /**
     * Filled by the model listener with model.get() on each change event; the first test expects
     * exactly one entry after setUp.
     */
    private final List<Object> shown = new ArrayList<Object>();

    /** server of the test: knows the operations of the route, no other master data */
    private static EMServiceInterface server(SerializableOperList routeOps)
    {
        // Answers getOperationList with the route; any other method gets a neutral value picked by
        // its return type, and null when no check matches.
        return (EMServiceInterface) Proxy.newProxyInstance(EMServiceInterface.class.getClassLoader(),
                new Class<?>[] { EMServiceInterface.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getOperationList")) return routeOps;
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return Boolean.FALSE;
                    if (type == int.class) return Integer.valueOf(0);
                    if (type == long.class) return Long.valueOf(0);
                    // Checked before Vector, so a method declared to return Object or Map gets an
                    // empty HashMap.
                    if (type.isAssignableFrom(HashMap.class)) return new HashMap<Object, Object>();
                    // Reached only by types that HashMap does not satisfy, such as List or
                    // Collection, which get an empty Vector.
                    if (type.isAssignableFrom(Vector.class)) return new Vector<Object>();
                    return null;
                });
    }

    @Before
    public void setUp() throws Exception
    {
        SerializableOperList ops = new SerializableOperList();
        // All three operations are on one route with rising operation numbers, which gives the
        // three PD cells the first test expects.
        ops.add("MAIN.01", "MOD.01", "PDA.01", "first", "1000.100", 1);
        ops.add("MAIN.01", "MOD.01", "PDB.01", "second", "1000.200", 2);
        ops.add("MAIN.01", "MOD.01", "PDC.01", "third", "1000.300", 3);
        ErfsaService service = new ErfsaService();
        service.setRMIServer(() -> server(ops));
        mgr = new PDListMgr();
        mgr.setErfsaService(service);
        // Creates the manager's first ERF area from the route; the tests reach it as
        // getErfArea(0).
        mgr.addErfArea(ops);

        graph = new PDListGraph(null);
        model = (PDListGraphModel) graph.getModel();
        // Registered before setData so the initial switch to the ERF areas is recorded as the
        // single entry in `shown`.
        model.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                shown.add(model.get());
            }
        });
        graph.setData(mgr, new ArrayList<>());
    }

    /**
     * getDescendants returns the roots and everything below them, and this keeps the matching
     * cells in that order; the layout check in the first test depends on that order.
     */
    private List<Object> cells(Class<?> type)
    {
        List<Object> result = new ArrayList<Object>();
        for (Object o : DefaultGraphModel.getDescendants(model, model.getRoots().toArray()))
        {
            if (type.isInstance(o)) result.add(o);
        }
        return result;
    }

    @Test
    public void erfAreasAreShownAsStartCellAndPDsLaidOutTopDown()
    {
        // The model holds the manager's ERF area collection itself, not a copy.
        assertSame(mgr.getErfAreas(), model.get());
        assertEquals(1, shown.size());
        assertTrue(graph.isParentBranchVisible());
        assertEquals(1, cells(PDStartGraphCell.class).size());
        List<Object> pdCells = cells(PDGraphCell.class);
        assertEquals(3, pdCells.size());
        // Starts below any laid-out Y, so the first cell always passes and each later cell must
        // sit lower than the one before it.
        double lastY = -1;
        for (Object cell : pdCells)
        {
            // getMapping with false only looks up an existing view, so the cell must already be
            // laid out.
            Rectangle2D bounds = GraphConstants.getBounds(graph.getGraphLayoutCache().getMapping(cell, false).getAllAttributes());
            assertTrue(bounds.getY() > lastY);
            lastY = bounds.getY();
        }
        // Index 1 is the second cell in descendant order, and the test expects the graph to
        // resolve it to the second operation, PDB.01.
        graph.setSelectionCell(pdCells.get(1));
        assertEquals("PDB.01", graph.getSelectedRoOp().getNamePD());
    }

    @Test
    public void branchIsOpenedByItsEdgeAndDroppedWhenUndone() throws Exception
    {
        PD splitPD = mgr.getErfArea(0).getPDList().getPD(0);
        // A manual split of PDA.01 into lot "01"; the graph only shows the new branch edge after
        // the resetData that follows.
        mgr.createSplitLot(splitPD, "01", PDListMgr.SPLITTYPES.MANUAL);
        graph.resetData();
        List<Object> edges = cells(ChildBranchEdge.class);
        assertEquals(1, edges.size());
        SplitMergeLot branch = ((ChildBranchEdge) edges.get(0)).getSplitMergeLot();
        assertEquals("01", branch.getLotname());

        // Switching to the branch replaces the ERF areas in the model and hides the parent branch.
        graph.setSplitMergeLot(branch);
        assertSame(branch, model.get());
        assertSame(branch, graph.getActSML());
        assertFalse(graph.isParentBranchVisible());
        assertEquals(branch.getPDList().getPDSize(), cells(PDGraphCell.class).size());
        // a change of the branch's PDs is passed on to the model's listeners (the master-data tabs)
        shown.clear();
        // After clearing `shown`, exactly one change event carrying the branch is expected from
        // resetPDList.
        graph.resetPDList();
        assertEquals(List.of(branch), shown);

        // a branch that no longer exists falls back to the ERF areas
        mgr.removeSplitMergeLot(branch);
        // With the branch gone, resetData is expected to return the model to the ERF areas and
        // drop every branch edge.
        graph.resetData();
        assertSame(mgr.getErfAreas(), model.get());
        assertTrue(graph.isParentBranchVisible());
        assertTrue(cells(ChildBranchEdge.class).isEmpty());
    }

    @Test
    public void aRepeatedOperationIsFoundOnceForEachOccurrence() throws Exception
    {
        SerializableOperList ops = new SerializableOperList();
        ops.add("MAIN.01", "MOD.01", "PDA.01", "first", "1000.100", 1);
        // Same PD name and operation number as the first entry; only the description and sequence
        // differ.
        ops.add("MAIN.01", "MOD.01", "PDA.01", "again", "1000.100", 2);
        ops.add("MAIN.01", "MOD.01", "PDA.01", "third", "1000.100", 3);
        ErfsaService service = new ErfsaService();
        service.setRMIServer(() -> server(ops));
        PDListMgr repeated = new PDListMgr();
        repeated.setErfsaService(service);
        repeated.addErfArea(ops);
        PDList pds = repeated.getErfArea(0).getPDList();

        // One table is passed to all three calls, so call i can only return PD i if findPD uses
        // the table to skip occurrences it has already returned.
        Hashtable<String, Integer> seen = new Hashtable<String, Integer>();
        for (int i = 0; i < 3; i++)
        {
            assertSame(pds.getPD(i), pds.findPD("MAIN.01", pds.getPD(i).getOperId(), seen));
        }
    }
}
