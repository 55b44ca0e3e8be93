/*
 * Switches the graph view from a child branch back to the route that contains it. It sets the lot
 * four getParent steps above the stored lot as the graph's current lot.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionOpenParentBranch extends AbstractAction
{

   private SplitMergeLot sml;
   private PDListGraph   m_graph;

   public static String  ACTION_NAME = "Open Main-Route";

   public ActionOpenParentBranch(PDListGraph graph, SplitMergeLot sml)
   {
      super(ACTION_NAME);
      this.sml = sml;

      m_graph = graph;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Each link of the chain must be non-null; otherwise a NullPointerException is thrown before
      // the graph changes.
      m_graph.setSplitMergeLot(sml.getParent().getParent().getParent().getParent());
   }
}
