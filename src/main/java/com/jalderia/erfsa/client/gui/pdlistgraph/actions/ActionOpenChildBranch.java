/*
 * Switches the graph view to a child branch by making the stored split/merge lot the graph's
 * current lot, without changing any data. The lot is captured when the action is created, so the
 * action always opens that branch.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionOpenChildBranch extends AbstractAction
{
   private SplitMergeLot sml;
   private PDListGraph   m_graph;

   public static String  ACTION_NAME = "Open child-branch";

   public ActionOpenChildBranch(PDListGraph graph, SplitMergeLot sml)
   {
      super(ACTION_NAME);
      this.sml = sml;

      m_graph = graph;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      m_graph.setSplitMergeLot(sml);
   }
}
