/*
 * Moves the merge PD of a split/merge to a PD the user picks from the candidates the PD list
 * manager offers, then resets the graph's data. The chooser shows the PD list two getParent steps
 * above the split/merge, titled with that list's parent lot name.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.client.gui.panelspecedit.dialogpdlist.PDListSelection;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;

public class ActionMoveMergePD extends AbstractAction
{
   private PDListGraph m_graph;
   SplitMerge          sm;

   public static String ACTION_NAME = "Move Merge PD";


   public ActionMoveMergePD(PDListGraph graph, SplitMerge sm)
   {
      super(ACTION_NAME);

      m_graph = graph;
      this.sm = sm;
   }


   @Override
   public void actionPerformed(ActionEvent e)
   {
      if (moveMergePD(sm))
      {
         m_graph.resetData();
      }
   }

   /**
    * Returns false with nothing changed when the chooser yields null, so actionPerformed skips the
    * reset.
    */
   private boolean moveMergePD(SplitMerge sm)
   {
      Vector<PD> vec = m_graph.getPDListMgr().getPossibleMergePds(sm);
      PDList pdlist = sm.getParent().getParent();
      PD newmergepd = new PDListSelection().choosePD(m_graph, pdlist.getParent().getLotname(), pdlist, vec);
      if (newmergepd == null) return false;

      m_graph.getPDListMgr().moveMergePD(sm, newmergepd);

      return true;
   }

}
