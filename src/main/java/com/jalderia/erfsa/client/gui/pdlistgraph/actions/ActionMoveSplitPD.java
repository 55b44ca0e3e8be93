/*
 * Moves the split PD of a split/merge to a PD the user selects, then resets the graph's data.
 * moveSplitPD gets candidates from getPossibleSplitPds, which passes the current split PD and its
 * parent list to the PD list manager and logs both query and result. The candidates are offered in
 * a PDListSelection over the split/merge's PD list.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionMoveSplitPD extends AbstractAction
{
   private static final String LOG_FUNC1_RES         = "getPossibleSplitPds =";
   private static final String LOG_FUNC1             = "getPossibleSplitPds splitpd=";

   private PDListGraph         m_graph;
   SplitMerge                  sm;

   public static String        ACTION_NAME           = "Move Split PD";

   private Logger              logger = LoggerFactory.getLogger(ActionMoveSplitPD.class);

   public ActionMoveSplitPD(PDListGraph graph, SplitMerge sm)
   {
      super(ACTION_NAME);

      m_graph = graph;
      this.sm = sm;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      if (moveSplitPD(sm))
      {
         m_graph.resetData();
      }
   }

   private Vector<PD> getPossibleSplitPds(PD splitpd)
   {
      logger.debug(LOG_FUNC1 + splitpd);
      Vector<PD> vecPD = m_graph.getPDListMgr().findPossibleSplitPD(splitpd.getParent(), splitpd);
      logger.info(LOG_FUNC1_RES + vecPD);
      return vecPD;
   }

   private boolean moveSplitPD(SplitMerge sm)
   {
      Vector<PD> vec = getPossibleSplitPds(sm.getSplitPD());
      PDList pdlist = sm.getParent().getParent();
      PD newsplitpd = new PDListSelection().choosePD(m_graph, pdlist.getParent().getLotname(), pdlist, vec);

      // A null selection means the dialog was cancelled; nothing is moved and no reset follows.
      if (newsplitpd == null) return false;

      // The chosen PD is looked up again in the split/merge's own PD list by main PD name and
      // operation id, so the manager gets the entry as found in that list.
      m_graph.getPDListMgr().moveSplitPD(sm, sm.getParent().getParent().findPD(newsplitpd.getNameMainPD(), newsplitpd.getOperId()));

      return true;
   }
}
