/*
 * Lets the user pick route operations and inserts them as a new Erf-Area in front of a given
 * split/merge lot. actionPerformed calls insertErfArea. That method asks the splitting service for
 * an operation list, limited to the PDs the PD list manager allows at that position. A non-empty
 * list then goes to the manager's insertErfArea. The graph's data is reset only when that call
 * reports a change or throws a SplittingException.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.ISplittingServices;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;
import com.jalderia.erfsa.serializables.SerializableOperList;
import com.jalderia.erfsa.util.Helper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.slf4j.LoggerFactory;

public class ActionInsertErfArea extends AbstractAction
{
   /**
    * The lot the new Erf-Area is inserted before, fixed when the action is created.
    */
   private SplitMergeLot                sml;
   private ISplittingServices           splittingService;
   private PDListGraph                  graph;

   public static final String           ACTION_NAME = "Insert Erf-Area";


   public ActionInsertErfArea(ISplittingServices splittingService, PDListGraph graph, SplitMergeLot sml)
   {
      super(ACTION_NAME);

      this.sml = sml;
      this.splittingService = splittingService;
      this.graph = graph;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      if (insertErfArea(sml))
      {
         graph.resetData();
      }
   }

   /**
    * Returns false when the chooser gives back an empty list, because the manager is then never
    * called and the graph stays as it is.
    */
   private boolean insertErfArea(SplitMergeLot erfarea_toinsertbefore)
   {
      SerializableOperList operlist = splittingService.chooseRouteOpList(false, //not until (then from and to are reversed)
            false, // no force option
            true,  // hide rest (split/merge)
            "", "", // no preselection
            graph.getPDListMgr().getPossiblePDsForInsertErfArea(erfarea_toinsertbefore), null);

      boolean changed = false;
      try
      {
         if (operlist.size() > 0)
         {
            changed = graph.getPDListMgr().insertErfArea(erfarea_toinsertbefore, operlist);
         }
      }
      catch (SplittingException ex)
      {
         LoggerFactory.getLogger(ActionInsertErfArea.class).error("insertErfArea", ex);
         JOptionPane.showMessageDialog(graph, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), ACTION_NAME,
               JOptionPane.PLAIN_MESSAGE);
         // Counting an error as a change still makes actionPerformed reset the graph data after
         // the message is shown.
         changed = true;
      }
      return changed;
   }
}
