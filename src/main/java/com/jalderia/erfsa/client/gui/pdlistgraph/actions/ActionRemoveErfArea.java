/*
 * Removes an Erf-Area, together with its splits, after a yes/no confirmation. The graph data is
 * reset only when the PD list manager reports a removal. Answering no or closing the dialog
 * returns false with nothing changed.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class ActionRemoveErfArea extends AbstractAction
{
   private SplitMergeLot sml;
   private PDListGraph   m_graph;

   public static String  ACTION_NAME = "Remove Erf-Area";


   public ActionRemoveErfArea(PDListGraph graph, SplitMergeLot sml)
   {
      super(ACTION_NAME);

      this.sml = sml;
      m_graph = graph;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      if (removeErfArea(sml))
         m_graph.resetData();
   }

   private boolean removeErfArea(SplitMergeLot sml)
   {
      // With null options and a null initial value the dialog shows the standard Yes and No
      // buttons; closing it returns CLOSED_OPTION, which is not YES_OPTION.
      int i = JOptionPane.showOptionDialog(m_graph,
                                           "Are you sure removing selected Erf-Area and splits ?",
                                           "Remove Erf-Area",
                                           JOptionPane.YES_NO_OPTION,
                                           JOptionPane.QUESTION_MESSAGE,
                                           null,
                                           null,
                                           null);

      if (i == JOptionPane.YES_OPTION)
      {
         try
         {
            return m_graph.getPDListMgr().removeErfArea(sml);
         }
         catch (SplittingException se)
         {
            // A refused removal is shown with the exception message and counts as no change, so no
            // reset follows.
            JOptionPane.showMessageDialog(m_graph, "Operation not allowed : " + se.getMessage(), "Remove Erf-Area", JOptionPane.PLAIN_MESSAGE);
            return false;
         }
      }
      else
         return false;
   }
}
