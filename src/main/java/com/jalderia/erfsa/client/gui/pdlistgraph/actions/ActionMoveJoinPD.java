/*
 * Moves the join PD of a split/merge lot to a PD the user picks, then may fill a one-PD child
 * branch from the main flow. moveJoinPD gets the candidates from the PD list manager and shows
 * them in a PDListSelection over the lot's ancestor PD list. When a PD is chosen it calls the
 * manager's moveJoinPD and then addAllPDsFromMain. The graph data is reset only when a PD was
 * chosen, and cancelling changes nothing. addAllPDsFromMain either offers to insert the main-flow
 * PDs or tells the user to check the branch.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.client.gui.panelspecedit.dialogpdlist.PDListSelection;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;
import com.jalderia.erfsa.util.Helper;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionMoveJoinPD extends AbstractAction
{
   /**
    * Prefixes for the debug and info log lines written around the candidate lookup.
    */
   private static final String LOG_FUNC1_RES         = "getPossibleJoinPds =";
   private static final String LOG_FUNC1             = "getPossibleJoinPds sm_lot=";

   public static final String  ACTION_NAME           = "Move Join PD";
   private static final String DIALOG_ADD_MSG        = "Do you want to add corresponding PDs from branch %s to the split branch %s?";
   private static final String DIALOG_ADD_TITLE      = "Add PDs from main flow";
   private static final String DIALOG_CHECK_MSG      = "You changed the JoinPD of branch %s. Please check the branch and update it if necessary.";
   private static final String DIALOG_CHECK_TITLE    = "Check branch %s";

   private Logger                       logger = LoggerFactory.getLogger(ActionMoveJoinPD.class);

   private SplitMergeLot                sml;

   private PDListGraph                  graph;

   public ActionMoveJoinPD(PDListGraph graph, SplitMergeLot sml)
   {
      super(ACTION_NAME);

      this.sml = sml;
      this.graph = graph;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      if (moveJoinPD())
      {
         graph.resetData();
      }
   }

   private boolean moveJoinPD()
   {
      Vector<PD> vec = getPossibleJoinPds();
      PDListSelection sel = new PDListSelection();
      // Three getParent steps lead from the lot to the PD list shown in the chooser; that list's
      // own parent supplies the lot name for the dialog title.
      PDList pdList = sml.getParent().getParent().getParent();
      PD newJoinPD = sel.choosePD(graph, pdList.getParent().getLotname(), pdList, vec);
      // A null choice means the user picked nothing, so neither the join PD nor the branch is
      // touched.
      if (newJoinPD == null)
      {
         return false;
      }
      graph.getPDListMgr().moveJoinPD(sml, newJoinPD);

      addAllPDsFromMain();

      return true;
   }

   private Vector<PD> getPossibleJoinPds()
   {
      logger.debug(LOG_FUNC1 + sml);
      Vector<PD> vecPD = graph.getPDListMgr().findPossibleJoinPD(sml);
      logger.info(LOG_FUNC1_RES + vecPD);
      return vecPD;
   }

   private void addAllPDsFromMain()
   {
      PDList childPDList = sml.getPDList();
      // Only a child list that holds exactly one PD can be filled from the main flow; a null list
      // or one with more PDs just gets the info message.
      if (childPDList != null && childPDList.getPDSize() == 1)
      {
         PDList pdList = sml.getParent().getParent().getParent();
         if (pdList == null)
         {
            showInfoMsg();
            return;
         }
         PD firstPD = childPDList.getPD(0);
         PD splitPD = sml.getParent().getSplitPD();
         // check if the only PD of the child is the split PD
         PD checkPD = pdList.findPD(firstPD.getNameMainPD(), firstPD.getOperId());
         // When the child's PD and the split PD sit at different indexes in the parent list, no
         // insert is offered and only the info message is shown.
         if (pdList.indexOfPD(checkPD) != pdList.indexOfPD(splitPD))
         {
            showInfoMsg();
            return;
         }
         // add missing PDs to child
         String parentLotName = sml.getParent().getSplitPD().getParent().getParent().getLotname();
         // Yes is the default button; any other answer, including closing the dialog, leaves the
         // child branch as it is.
         int res = JOptionPane.showOptionDialog(null, String.format(DIALOG_ADD_MSG, parentLotName,
               sml.getLotname()), DIALOG_ADD_TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
               null, null, JOptionPane.YES_OPTION);
         if (res == JOptionPane.YES_OPTION)
         {
            try
            {
               graph.getPDListMgr().insertAllPDsFromMain(sml);
            }
            catch (SplittingException ex)
            {
               // A failed insert is only reported here; moveJoinPD still returns true, so the
               // graph is reset and shows the moved join PD.
               JOptionPane.showMessageDialog(graph, "Could not insert all PDs from MainPD : "
                     + Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "Insert all Operations from MainPD",
                     JOptionPane.ERROR_MESSAGE);
            }
         }
      }
      else
      {
         showInfoMsg();
      }
   }

   /**
    * Asks the user to check the branch named by the lot, on each path where adding PDs from the
    * main flow is not offered.
    */
   private void showInfoMsg() throws HeadlessException
   {
      JOptionPane.showMessageDialog(null, String.format(DIALOG_CHECK_MSG, sml.getLotname()),
            String.format(DIALOG_CHECK_TITLE, sml.getLotname()), JOptionPane.INFORMATION_MESSAGE);
   }
}
