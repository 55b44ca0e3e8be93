/*
 * Renames a child split/merge lot to a name the user types, then resets the graph's data.
 * renameLot asks for the name in an input dialog and hands it to the PD list manager. On success
 * it clears the main PD SV name of the lot's PD list. A SplittingException is shown as an
 * "Operation not allowed" message. The lot name is logged at debug level before and after the
 * attempt.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionRenameChild extends AbstractAction
{
   private static final String RENAME_LOT_RES        = "renameLot new lotname=";
   private static final String RENAME_LOT            = "Rename lot";
   private static final String OPERATION_NOT_ALLOWED = "Operation not allowed : ";
   private static final String CHANGE_LOTNAME        = "Change lotname";
   private static final String NEW_LOTNAME           = "New lotname: ";
   private static final String LOG_FUNC1             = "renameLot old lotname=";

   private SplitMergeLot       sml;
   private PDListGraph         m_graph;

   public static String        ACTION_NAME           = "Rename child";

   private Logger              logger                = LoggerFactory.getLogger(ActionRenameChild.class);


   public ActionRenameChild(PDListGraph graph, SplitMergeLot sml)
   {
      super(ACTION_NAME);

      this.sml = sml;
      m_graph = graph;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      if (renameLot(sml))
         m_graph.resetData();
   }

   private boolean renameLot(SplitMergeLot sml)
   {
      // Only a null lot returns false; every path past this check returns true, so the graph data
      // is reset even when the rename was refused.
      if (sml == null) return false;

      logger.debug(LOG_FUNC1 + sml.getLotname());

      String newlotname = JOptionPane.showInputDialog(m_graph, NEW_LOTNAME, CHANGE_LOTNAME, JOptionPane.PLAIN_MESSAGE);

      try
      {
         m_graph.getPDListMgr().renameLot(sml, newlotname);
         // Runs only after renameLot returned without an exception, so a refused rename leaves the
         // SV name as it was.
         sml.getPDList().setNameMainPD_SV("");
      }
      catch (SplittingException e)
      {
         JOptionPane.showMessageDialog(m_graph, OPERATION_NOT_ALLOWED + e.getMessage(), RENAME_LOT, JOptionPane.PLAIN_MESSAGE);
      }
      logger.debug(RENAME_LOT_RES + sml.getLotname());
      return true;
   }
}
