/*
 * Asks the user to pick one PD through a DialogPDList that is created on first use and reused for
 * every later call. choosePD loads the data and the allowed entries, forces single selection and
 * shows the modal dialog. It returns the chosen PD, or null when the user cancels, when no enabled
 * entry is selected, or when an exception is thrown, which is logged.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.dialogpdlist;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeSelectionModel;

import org.slf4j.LoggerFactory;

public class PDListSelection {

  private DialogPDList m_dialogRouteOper = null;

  public PD choosePD(JComponent c, String rootname, PDList pdlist, Vector<PD> roop_allowed) {
    try {
      DialogPDList dialog = getDialogRouteOperation(c);
      dialog.setData(rootname, pdlist);
      dialog.setRoopAllowed(roop_allowed);
      dialog.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      dialog.setVisible(true);
      // A cancelled or closed dialog yields null even if an entry was selected.
      if (!dialog.getStatus()) {
        return null;
      }
      return dialog.getSelectedOperList();
    }
    catch (Exception ex) {
      LoggerFactory.getLogger(PDListSelection.class).error("chooseRouteOperX", ex);
    }
    return null;
  }

  private DialogPDList getDialogRouteOperation(JComponent c) {
    // The owner frame comes from the component given on the first call only; later calls reuse
    // that dialog whatever component is passed.
    if (m_dialogRouteOper == null) {
      Frame frame = JOptionPane.getFrameForComponent(c);
      m_dialogRouteOper = new DialogPDList(frame);
      m_dialogRouteOper.setLocation(300, 250);
      m_dialogRouteOper.setSize(400, 350);
    }
    return m_dialogRouteOper;
  }
}
