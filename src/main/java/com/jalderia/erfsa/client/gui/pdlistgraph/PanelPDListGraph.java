/*
 * Shows a split/merge lot list as a PDListGraph inside a scroll pane and connects user interaction
 * to it. setData passes a PDListMgr to the graph, together with Q-time areas loaded through the
 * master data service for the main PD. Until setData runs, the manager is null, so setMainPD needs
 * setData to have run first. Selection changes in the graph are re-sent to the panel's own
 * GraphSelectionListeners, with the panel as source. Popup clicks build a fresh context menu
 * chosen by the selected cell's type, and double clicks switch the graph to a child or parent
 * branch lot.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotTransferable;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.IMasterDataService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.qtime.QTimeUtil;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.ISplittingServices;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.PanelQTService;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionAddErfArea;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionAppendPD;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionChangeBranchDescription;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionChangeErfArea;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionChangePD;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionClearAllErfAreas;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionCompareBranches;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionCopySplitMergeLot;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionInsertAllFromMainPd;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionInsertErfArea;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionInsertPD;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionMoveJoinPD;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionMoveMergePD;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionMoveSplitPD;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionOpenChildBranch;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionOpenParentBranch;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionPasteSplitMergeLot;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionRemoveErfArea;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionRemovePD;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionRenameChild;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionRepairErfBranch;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionReplacePDFromOtherMainPD;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionSplit;
import com.jalderia.erfsa.client.gui.pdlistgraph.actions.ActionUndoSplit;
import com.jalderia.erfsa.serializables.mds.QTArea;

import java.awt.BorderLayout;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;

import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphSelectionModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Panel contains the RoOp List in a graphical manner.
 * @see PDListGraph
 */
public class PanelPDListGraph extends PanelErfsaService {
    private static final long serialVersionUID = -3309692330483889821L;
    private Logger logger =  LoggerFactory.getLogger(PanelPDListGraph.class);;
	/**
	 * Holds listeners added through addListSelectListener. They are kept apart from the graph's
	 * own selection model, so their events carry this panel as source rather than the graph.
	 */
	private EventListenerList listSelectionListeners = new EventListenerList(); 
    private ISplittingServices splittingService;
    private IMasterDataService mdService;
    /**
     * Null until setData is called; the background popup menu and the replace-PD check both test
     * for that.
     */
    private PDListMgr pdListMgr;                   // data
    /**
     * Created in jbInit. It stays null if the PDListGraph constructor throws, and setData then
     * only stores the manager.
     */
    private PDListGraph graph;               // view
	
    /**
     * Constructor. Implies Swing objects must be setup.
     * @param service client service
     * @param srv splitting service
     */
	public PanelPDListGraph(ErfsaService service, ISplittingServices srv, IMasterDataService mdService) {
	    super(service);

	    // Any exception during setup is only logged, so the panel can still be constructed with a
	    // missing or partly built graph.
	    try {
            this.mdService = mdService;
	        splittingService = srv;
	    	jbInit();
	    }
	    catch(Exception e) {
            LoggerFactory.getLogger(PanelPDListGraph.class).error("PanelRoOpList", e);
	    }
	}

    /**
     * Update panel (inject new splitmerge data).
     */
	public void setData(PDListMgr rhs) {
        pdListMgr = rhs;
        
        // Without a graph there is nothing to redraw, so only the manager is kept.
        if (graph != null) {
            List<QTArea> qtAreas = new ArrayList<>();
            // Q-times are looked up for the main PD of the manager's ERF areas. Any failure is
            // logged and shown as a warning, and the graph is still updated, with an empty area
            // list, so it draws without Q-time areas.
            try {
                qtAreas.addAll(QTimeUtil.createQTAreasFromQueueTimes(mdService.loadQueueTimes(pdListMgr.getErfAreas()
                                                                                                       .getMainPD())));
            }
            catch (Exception e) {
                logger.error("Load Q-Times", e);
                PanelQTService.showWarningMessage("No Q-Time information for the selected route could be fetched from the database.\nPlease verify the Merge Points with SiView!", e); 
            }
            graph.setData(pdListMgr, qtAreas);
        }
	}

    /**
     * Set a different main PD and update all roop data respectively.
     * Propagates exceptions.
     */
    public void setMainPD(String s) throws SplittingException {
        // Needs setData to have supplied a manager first; a SplittingException from the manager
        // reaches the caller unchanged.
        pdListMgr.setMainPD(s);
    }

    /*
     * Initialize Swing components.
     */
    private void jbInit() {
        this.setLayout(new BorderLayout());
        graph = new PDListGraph(this);
        graph.setBackground(this.getBackground());

    	// Every graph selection change, including a cleared selection, is forwarded to the panel's
    	// own listeners.
    	GraphSelectionModel  rowSM = graph.getSelectionModel();
        rowSM.addGraphSelectionListener(new GraphSelectionListener() {
			public void valueChanged(GraphSelectionEvent e) {
                fireChangeListSelection();
			}
		});
        
        // Two separate listeners are used: one builds context menus on the platform's popup
        // trigger, the other handles double clicks.
        graph.addMouseListener(new PopupListener());
        graph.addMouseListener(new MyMouseListener());
        this.add(new JScrollPane(graph), BorderLayout.CENTER);
    }
	
	public PD getSelectedRoOp() {
		return graph.getSelectedRoOp();
	}
	
	public void addListSelectListener(GraphSelectionListener x) {
		listSelectionListeners.add(GraphSelectionListener.class, x);
	}

	public void removeListSelectListener(GraphSelectionListener x) {
		listSelectionListeners.remove(GraphSelectionListener.class, x);
	}

	/**
	 * Builds one event holding the graph's single selection cell, marked as added. When nothing is
	 * selected, the cell is null yet still reported as added, so listeners have to cope with a
	 * null cell.
	 */
	private void fireChangeListSelection() {
		Object cell = graph.getSelectionCell();
		GraphSelectionEvent e = new GraphSelectionEvent(this, new Object[] {cell}, new boolean[] { true });
		
		// Notify all listeners, passing-along the current selection
		// Guaranteed to return a non-null array
		Object[] listeners = listSelectionListeners.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
		    // The listener array stores class/listener pairs, so index i holds the registered
		    // class and i+1 the listener. With two listeners the array has four slots, and the
		    // loop visits i=2, then i=0.
		    if (listeners[i] == GraphSelectionListener.class) {
		        GraphSelectionListener cl = (GraphSelectionListener)listeners[i + 1];
		        cl.valueChanged(e);
		    }
		}
	}
	
    /**
     * This class creates a JPopupMenu for the selected PDGraphCell.
     */
    public class PDListPopupMenu extends JPopupMenu
    {
		private static final long serialVersionUID = 7582642234553334134L;
		private static final String LOG_FUNC5   = "createPopUp ParentEdge c=";
		private static final String LOG_FUNC4   = "createPopUp ChildBranchEdge c=";
		private static final String LOG_FUNC3   = "createPopUp PDGraphCell c=";
		private static final String LOG_FUNC2   = "createPopUp PDStartGraphCell c=";
		private static final String LOG_FUNC1   = "createPopUp SplitMergeGraphCell c=";

		/**
		 * The menu content depends only on the graph's current selection cell. No selection gives
		 * the background menu; a cell of a type not tested here, such as a ParentEdge, leaves the
		 * menu empty, as does a source that is not a PDListGraph.
		 */
		public PDListPopupMenu(ActionListener al) {
            if (al instanceof PDListGraph) {
                DefaultGraphCell c = (DefaultGraphCell)((PDListGraph)al).getSelectionCell();
                if(c == null) {
                    this.createPopUp((PDListGraph)al);
                } else if(c instanceof PDGraphCell) {
                    this.createPopUp( (PDGraphCell)c);
                } else if(c instanceof SplitMergeGraphCell) {
                    this.createPopUp((SplitMergeGraphCell)c);
                }else if(c instanceof ChildBranchEdge) {
                    this.createPopUp((ChildBranchEdge)c);
                }else if(c instanceof PDStartGraphCell) {
                    this.createPopUp((PDStartGraphCell)c);
                }
            }
		}

		/**
		 * 
		 * @param c The SplittingCell for which the menu will be created of
		 */
		private void createPopUp(SplitMergeGraphCell c) {
			// The same cell type stands for either end of a lot. Identity comparison of its PD
			// with the lot's split PD and merge PD picks the actions, and a PD that is both gets
			// both groups.
			PanelPDListGraph.this.logger.debug(PDListPopupMenu.LOG_FUNC1 + c);
			if(c.pd == c.sm.getSplitPD()){
				super.add(new ActionSplit(PanelPDListGraph.this.graph, c.pd));
				super.add(new ActionMoveSplitPD(PanelPDListGraph.this.graph, c.sm));
                addActionPasteSplitMergeLot(c.pd);
                // Comparing branches is offered only when the object two getParent steps above the
                // lot reports child level 0.
                if (c.getSM().getParent().getParent().getChildLevel() == 0) {
                    super.add(new ActionCompareBranches(PanelPDListGraph.this, 
                                                        PanelPDListGraph.this.graph, 
                                                        PanelPDListGraph.this.graph.getPDListMgr(), 
                                                        c.sm));
                }
			}
			if(c.pd == c.sm.getMergePD()){
				super.add(new ActionMoveMergePD(PanelPDListGraph.this.graph, c.sm));
			}
		}
		
		 /**
		  * 
		  * @param c The PDStartGraphCell for which the menu will be created of
		  */
		private void createPopUp(PDStartGraphCell c) {
			PanelPDListGraph.this.logger.debug(PDListPopupMenu.LOG_FUNC2 + c);
			// Branch-level actions need three ancestor levels above the start cell's lot: parent,
			// grandparent and great-grandparent all non-null. The outer test covers the first two
			// levels, the inner test the third.
			if(c.getSplitMergeLot().getParent() != null && c.getSplitMergeLot().getParent().getParent() != null){
    			//edit Parent
    			if(c.getSplitMergeLot().getParent().getParent().getParent() != null ) {
    			    super.add(new ActionOpenParentBranch(PanelPDListGraph.this.graph, c.sml)); 
    				super.add(new ActionInsertAllFromMainPd(PanelPDListGraph.this.graph, c.getSplitMergeLot()));
                    super.add(new ActionRepairErfBranch(PanelPDListGraph.this, 
                                                        PanelPDListGraph.this.graph, 
                                                        c.getSplitMergeLot()));
                    super.add(new ActionChangeBranchDescription(PanelPDListGraph.this.graph, c.getSplitMergeLot()));
    			}
            } 
            // ERF area actions depend only on whether the parent branch is visible, independent of
            // the ancestor checks above.
            if(c.isParentBranchVisible()) {
                super.add(new ActionInsertErfArea(PanelPDListGraph.this.splittingService, PanelPDListGraph.this.graph, c.sml));
                super.add(new ActionChangeErfArea(PanelPDListGraph.this.splittingService, PanelPDListGraph.this.graph, c.sml));
                super.add(new ActionRemoveErfArea(PanelPDListGraph.this.graph, c.sml));
            }
		}
		 /**
		  * 
		  * @param c The PDGraphCell for which the menu will be created of
		  */
		private void createPopUp(PDGraphCell c) {
			PanelPDListGraph.this.logger.debug(PDListPopupMenu.LOG_FUNC3 + c);
			
			// Split and paste appear only for PDs that allow splitting.
			if (c.pd.checkMaySplit()) {
			    super.add(new ActionSplit(PanelPDListGraph.this.graph, c.pd));
                addActionPasteSplitMergeLot(c.pd);
			}

            // List-editing actions need the owning list to allow edits.
            if (c.pd.getParent().mayEditPDList()) {
                super.add(new ActionInsertPD(PanelPDListGraph.this.splittingService, PanelPDListGraph.this.graph, c.pd));
                super.add(new ActionAppendPD(PanelPDListGraph.this.splittingService, PanelPDListGraph.this.graph, c.pd));
                super.add(new ActionChangePD(PanelPDListGraph.this.splittingService, PanelPDListGraph.this.graph, c.pd));
                super.add(new ActionRemovePD(PanelPDListGraph.this.graph, c.pd));
        
                // Replacing from another main PD is offered only for PDs absent from the current
                // main PD, and only once setData has supplied a manager.
                if (PanelPDListGraph.this.pdListMgr != null 
                    && !PanelPDListGraph.this.pdListMgr.existsInMainPD(c.pd)) { 
                        super.add(new ActionReplacePDFromOtherMainPD(PanelPDListGraph.this, PanelPDListGraph.this.graph, c.pd));
                }
            }
 		}

        /**
         * The paste entry is always added but starts disabled. It is enabled only when the
         * clipboard holds a SplitMergeLotTransferable whose deepest split level, added to the
         * target PD's list child level, stays within PDListMgr.ERFSA_SPLITLEVEL. For example,
         * child level 1 plus deepest level 2 gives 3, which must not exceed that limit.
         */
        private void addActionPasteSplitMergeLot(PD p_PD) {
            Transferable t = PanelPDListGraph.this.m_service.getHelpServer().getFromClipboard();
            ActionPasteSplitMergeLot l_ActionElement = new ActionPasteSplitMergeLot(PanelPDListGraph.this.m_service, 
                                                                                    PanelPDListGraph.this.graph, p_PD);
            l_ActionElement.setEnabled(false);

            if (t instanceof SplitMergeLotTransferable) {
                SplitMergeLotTransferable sml = (SplitMergeLotTransferable)t;
                
                int l_DeepestLevel = sml.getPDList().getDeepestSplitMergeLevel();
                if ((p_PD.getParent().getChildLevel() + l_DeepestLevel) <= PDListMgr.ERFSA_SPLITLEVEL) {
                    l_ActionElement.setEnabled(true);
                }
            }
            super.add(l_ActionElement);
        }
        
		/**
		 * Actions on an edge to a child branch act on the child lot itself, except moving the
		 * merge point, which is applied to that lot's parent.
		 */
		private void createPopUp(ChildBranchEdge c) {
			PanelPDListGraph.this.logger.debug(PDListPopupMenu.LOG_FUNC4 + c);
            super.add(new ActionOpenChildBranch(PanelPDListGraph.this.graph, c.sml)); 
			super.add(new ActionUndoSplit(PanelPDListGraph.this.graph, c.sml));
			super.add(new ActionRenameChild(PanelPDListGraph.this.graph, c.sml));
            super.add(new ActionChangeBranchDescription(PanelPDListGraph.this.graph, c.getSplitMergeLot()));
			super.add(new ActionMoveMergePD(PanelPDListGraph.this.graph, c.sml.getParent()));
            super.add(new ActionMoveJoinPD(PanelPDListGraph.this.graph, c.sml));
            super.add(new ActionCopySplitMergeLot(PanelPDListGraph.this.m_service, c.sml));
		}
		/**
		 * Menu for a click with no selected cell. The add and clear ERF area entries need both a
		 * manager and a visible parent branch.
		 */
		private void createPopUp(PDListGraph c) {
            if (PanelPDListGraph.this.pdListMgr == null) {
                return; // Since setData() has not been called yet, pdLstMgr is null.
            }
            
            if (c.isParentBranchVisible()) {
                super.add(new ActionAddErfArea(PanelPDListGraph.this.splittingService, c));
                super.add(new ActionClearAllErfAreas(PanelPDListGraph.this.graph));
            }
        }
    }
    
    /**
     * Checks on both press and release because Swing reports the popup trigger on press on some
     * platforms and on release on others. A new menu is built each time, so it reflects the
     * current selection and clipboard.
     */
    public class PopupListener extends MouseAdapter {
        PopupListener() {
            super();
        }

        @Override
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger() && e.getSource() instanceof PDListGraph) {
                JPopupMenu popup = new PDListPopupMenu((PDListGraph)e.getSource());
                // Shown only when wider than 10 pixels, which filters out menus built with no
                // entries.
                if (popup.getPreferredSize().width > 10) {
                    PanelPDListGraph.this.logger.info("maybeShowPopup: popup.getPreferredSize().width=" + popup.getPreferredSize().width);
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }
    }

    /**
     * Reacts only to double clicks on a PDListGraph; all other mouse events are ignored.
     */
    private class MyMouseListener implements MouseListener{
    	public void mouseClicked(MouseEvent e) {
    		if(e.getClickCount() == 2 && e.getSource() instanceof PDListGraph) {
    			PDListGraph g = (PDListGraph)e.getSource();
    			Object o = g.getSelectionCell();

    			if(o == null)
    				return;

                // Double-clicking a child branch edge switches the graph to that edge's child lot.
                if(o instanceof ChildBranchEdge) {
    				g.setSplitMergeLot(((ChildBranchEdge)o).sml);
                } else
    			if(o instanceof ParentEdge){
    				SplitMergeLot sml = ((ParentEdge)o).getSplitMergeLot();
    				SplitMergeLot parent_sml = null;
    				// A lot of the main route has no parent split, so it has no branch to open.
    				if(sml != null && sml.getParent() != null && sml.getParent().getParent() != null){
    					// Four getParent steps up from the edge's lot give the lot the graph
    					// switches to. The null checks cover the first two steps, and a null
    					// result leaves the graph unchanged.
    					parent_sml = sml.getParent().getParent().getParent().getParent();
    				}
    				if(parent_sml != null){
    					g.setSplitMergeLot(parent_sml);
    				}
    			}else if(o instanceof PDStartGraphCell){
    				SplitMergeLot sml = ((PDStartGraphCell)o).getSplitMergeLot();
    				SplitMergeLot parent_sml = null;
    				if(sml != null && sml.getParent() != null){
    					// Climbs the same four getParent steps as for a parent edge, starting from
    					// the start cell's lot.
    					parent_sml = sml.getParent().getParent().getParent().getParent();
    				}
    				if(parent_sml != null){
    					g.setSplitMergeLot(parent_sml);
    				}
    			}
    		}
    		
    	}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}
		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}
    	
    }


	/**
	 * Returns the view created in jbInit, or null if creating it failed.
	 */
	public PDListGraph getGraph() {
		return graph;
	}
}
