/*
 * Pastes a split/merge lot from the help server's clipboard as a new child branch at a given split
 * PD. pasteSplitMergeLot checks that the clipboard holds a SplitMergeLotTransferable and lets the
 * PD list manager attach it to the PD. It then resets the main PD SV name of the new lot, and the
 * graph data is reset only when all of this succeeds. Any other clipboard content is only logged.
 * A SplittingException is logged and shown to the user, with no reset.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotTransferable;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;
import com.jalderia.erfsa.util.Helper;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionPasteSplitMergeLot extends AbstractAction
{
   private PD          pd;
   private PDListGraph m_graph;
   private ErfsaService      m_service;

   public static String ACTION_NAME = "Paste child";
   
   private Logger logger = LoggerFactory.getLogger(ActionPasteSplitMergeLot.class);

   public ActionPasteSplitMergeLot(ErfsaService service, PDListGraph graph, PD pd)
   {
      super(ACTION_NAME);

      this.pd = pd;
      m_graph = graph;
      m_service = service;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      if (pasteSplitMergeLot(pd))
      {
         m_graph.resetData();
      }
   }


   private boolean pasteSplitMergeLot(PD splitpd)
   {
      try
      {
         Transferable t = m_service.getHelpServer().getFromClipboard();

         // instanceof is also false for a null result, so an empty clipboard ends here as well.
         if (!(t instanceof SplitMergeLotTransferable))
         {
            logger.info("pasteSplitMergeLot object is no SplitMergeLotTransferable, paste not possible"); 
            return false;
         }

         SplitMergeLotTransferable sml = (SplitMergeLotTransferable)t;

         SplitMergeLot sml_new = m_graph.getPDListMgr().addSplitMergeLot(sml, splitpd);

         // A null lot from the manager means nothing was added, so no reset follows.
         if (sml_new==null) return false;

         sml_new.resetMainPDSVName();

         return true;
      }
      catch (SplittingException ex)
      {
         logger.error("pasteSplitMergeLot",ex);
         JOptionPane.showMessageDialog(m_graph,
                                       Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
                                       "Paste childbranch",
                                       JOptionPane.PLAIN_MESSAGE);
         return false;
      }
   }

}
