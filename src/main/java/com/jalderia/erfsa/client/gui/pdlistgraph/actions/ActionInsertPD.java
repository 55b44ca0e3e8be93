/*
 * Inserts operations chosen through the splitting service into a PD list, in front of a given PD.
 * The graph's PD list is reset only when at least one operation was inserted. The PD's main PD
 * name and PD name preselect route and operation in the chooser.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.ISplittingServices;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;
import com.jalderia.erfsa.serializables.SerializableOperList;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionInsertPD extends AbstractAction
{
   private PD                 pd;
   private PDListGraph        m_graph;

   private ISplittingServices m_splittingservice;

   public static String       ACTION_NAME = "Insert Operation";


   public ActionInsertPD(ISplittingServices splittingservice, PDListGraph graph, PD pd)
   {
      super(ACTION_NAME);

      this.pd = pd;
      m_graph = graph;
      m_splittingservice = splittingservice;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      if (insRouteOper(pd) >= 0)
      {
         m_graph.resetPDList();
      }
   }

   /**
    * Returns the row where the operations were inserted, or -1 when the chooser returned an empty
    * list; actionPerformed resets the PD list only on a non-negative result.
    */
   private int insRouteOper(PD pd)
   {
      boolean bChanged = false;
      String selectedRoute = "";
      String selectedOperation = "";

      PDList pdlist = pd.getParent();

      if (pd != null)
      {
         selectedRoute = pd.getNameMainPD();
         selectedOperation = pd.getNamePD();
      }

      int iRowInsert = pdlist.indexOfPD(pd);

      SerializableOperList operlist = m_splittingservice.chooseRouteOpList(true, false, false, selectedRoute,
            selectedOperation, null, null);

      // For example, operations A, B and C inserted at row 4: C goes in first, then B pushes C to
      // row 5, then A pushes both down, giving A, B, C at rows 4 to 6.
      for (int i = operlist.size() - 1; i >= 0; i--)
      { // insert from the last operation backwards so all end up in order at iRowInsert
         SerializableOperList.Operation op = operlist.getOperation(i);
         m_graph.getPDListMgr().insertPD(pdlist, iRowInsert, op);

         bChanged = true;
      }
      if (bChanged)
      {
         return iRowInsert;
      }
      else
         return -1;
   }
}
