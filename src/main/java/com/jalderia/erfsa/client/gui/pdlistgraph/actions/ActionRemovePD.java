/*
 * Removes one PD from its parent PD list through the PD list manager's checkAndRemovePD. The
 * graph's PD list is reset only when that call returns true. A SplittingException is logged with
 * its formatted message and shown in a dialog, and the graph is left as it was.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;
import com.jalderia.erfsa.util.Helper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.slf4j.LoggerFactory;

public class ActionRemovePD extends AbstractAction
{
   private PD          pd;
   private PDListGraph m_graph;

   public static String ACTION_NAME = "Remove Operation";


   public ActionRemovePD(PDListGraph graph, PD pd)
   {
      super(ACTION_NAME);

      this.pd = pd;
      m_graph = graph;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      if (removeRouteOper(pd))
      {
         m_graph.resetPDList();
      }
   }

   private boolean removeRouteOper(PD pd)
   {
      try
      {
         // The manager both validates and removes; a false result means nothing was removed and no
         // reset follows.
         return m_graph.getPDListMgr().checkAndRemovePD(pd.getParent(), pd);
      }
      catch (SplittingException ex)
      {
         LoggerFactory.getLogger(ActionRemovePD.class).error("removeRouteOper " + Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), ex);

         JOptionPane.showMessageDialog(m_graph,
                                       Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
                                       "Remove Route/Operation",
                                       JOptionPane.PLAIN_MESSAGE);
         return false;
      }
   }
}
