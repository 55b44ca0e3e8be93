/*
 * A modal dialog that shows the entries of a PDList under a named root node in a tree and lets the
 * user confirm one of them. Callers load it with setData, which rebuilds the tree and disables OK,
 * and with setRoopAllowed. They then call setVisible(true), which blocks while the modal dialog is
 * open, and afterwards read getStatus and getSelectedOperList. The private tree model holds the
 * allowed-entry vector, and the nodes, the renderer, the selection listener and
 * getSelectedOperList all ask it whether an entry is enabled, so entries that are not allowed are
 * drawn greyed out and cannot be confirmed.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.dialogpdlist;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DialogPDList extends JDialog {

  private JButton okButton = new JButton("  OK  ");
  private JButton cancelButton = new JButton("Cancel");
  /**
   * Set to true only by OK or by a double-click while OK is enabled; Cancel and closing the window
   * leave it false.
   */
  private boolean m_bStatus = false;
  private MyTreeModel m_TreeModel;
  private PDListTree m_RoOpTree;
  /**
   * Holds 21 spaces, so every name padded with it is at least 21 characters long and the substring
   * in NodePD cannot run past its end.
   */
  private static String OP_EXTENDED = "                     ";

  public DialogPDList(Frame frame) {
    super(frame, "Selecting Route and Operation ID", true);
    jbInit();
  }

  private void jbInit() {
    m_TreeModel = new MyTreeModel();
    m_RoOpTree = new PDListTree(m_TreeModel);

    getContentPane().add(new JScrollPane(m_RoOpTree), BorderLayout.CENTER);
    getContentPane().add(jbInitButtons(), BorderLayout.SOUTH);
  }

  private JPanel jbInitButtons() {
    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        m_bStatus = true;
        dispose();
      }
    });
    JPanel pbtn = new JPanel();
    pbtn.add(okButton);
    pbtn.add(cancelButton);
    return pbtn;
  }

  public void setRoopAllowed(Vector<PD> roop_allowed) {
    m_TreeModel.setRoopAllowed(roop_allowed);
  }

  public void setData(String root, PDList roop_allowed) {
    m_TreeModel.setData(root, roop_allowed);
    // A fresh tree has no confirmed choice yet; the selection listener enables OK again once an
    // enabled entry is selected.
    okButton.setEnabled(false);
  }

  public void setVisible(boolean b) {
    if (b == false) {
      super.setVisible(false);
      return;
    }
    // Resets the result before each showing, so a confirmation from an earlier use of a reused
    // dialog is not carried over.
    m_bStatus = false;
    // getSelectionRows returns null when nothing is selected, hence the check before scrolling the
    // first selected row into view.
    if (m_RoOpTree.getSelectionRows() != null && m_RoOpTree.getSelectionRows().length > 0) {
      m_RoOpTree.scrollRowToVisible(m_RoOpTree.getSelectionRows()[0]);
    }
    super.setVisible(true);
  }

  public void setSelectionMode(int mode) {
    m_RoOpTree.getSelectionModel().setSelectionMode(mode);
  }

  public int getSelectedCount() {
    TreePath[] paths = m_RoOpTree.getSelectionPaths();
    // JTree returns null rather than an empty array when nothing is selected.
    if (paths == null) {
      return 0;
    }
    return paths.length;
  }

  public PD getSelectedOperList() {
    // Walks the rows from top to bottom and returns the PD of the first selected row that is an
    // enabled entry, skipping the root and disabled entries; for example, with rows root, A
    // (disabled) and B, selecting both A and B returns B, and selecting only A returns null.
    if (m_RoOpTree.getSelectionCount() > 0) {
      for (int i = 0; i < m_RoOpTree.getRowCount(); i++) {
        if (m_RoOpTree.getSelectionModel().isRowSelected(i)) {
          TreePath tp = m_RoOpTree.getPathForRow(i);
          if (tp.getLastPathComponent() instanceof MyTreeModel.NodePD) {
            MyTreeModel.NodePD op = (MyTreeModel.NodePD)tp.getLastPathComponent();
            if (op.isEnabled()) {
              return op.pd;
            }
          }
        }
      }
    }
    return null;
  }

  public boolean getStatus() {
    return m_bStatus;
  }

  private class PDListTree extends JTree {

    public PDListTree(MyTreeModel model) {
      super(model);

      setRootVisible(true);
      // A fixed-width font keeps the padded 21-character names in the labels lined up in columns.
      this.setFont(new Font("Andale Mono", Font.PLAIN, 12));
      getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
      this.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          // The okButton state stands in for "an enabled entry is selected", so a double-click
          // confirms only in the same cases as OK.
          if (e.getClickCount() == 2 && okButton.isEnabled()) {
            m_bStatus = true;
            dispose();
          }
        }
      });
      this.addTreeSelectionListener(new TreeSelectionListener() {
        @Override
        public void valueChanged(TreeSelectionEvent e) {
          // OK follows only the most recently selected node: it is enabled for an allowed PD entry
          // and disabled for the root or when the selection is empty.
          if (m_RoOpTree.getLastSelectedPathComponent() instanceof MyTreeModel.NodePD) {
            MyTreeModel.NodePD op = (MyTreeModel.NodePD)m_RoOpTree.getLastSelectedPathComponent();
            okButton.setEnabled(op.isEnabled());
          }
          else {
            okButton.setEnabled(false);
          }
        }
      });
      setCellRenderer(new PDRenderer());
    }

  }

  private class PDRenderer extends DefaultTreeCellRenderer {
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      Component c = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      // The root keeps the default look; PD entries lose their icon and are drawn disabled when
      // not allowed.
      if (value instanceof MyTreeModel.NodePD) {
        MyTreeModel.NodePD node = (MyTreeModel.NodePD)value;
        this.setEnabled(node.isEnabled());
        this.setIcon(null);
      }
      return c;
    }
  }

  private class MyTreeModel implements TreeModel {

    private Vector<TreeModelListener> treeModelListeners = new Vector<TreeModelListener>();
    private NodeRoot root;
    private Vector<PD> m_vecRoop_allowed = null;
    private PDList m_PDList = null;

    public MyTreeModel() {
      root = new NodeRoot();
    }

    @Override
    public Object getRoot() {
      return root;
    }

    public void setRoopAllowed(Vector<PD> roop_allowed) {
      m_vecRoop_allowed = roop_allowed;
    }

    /**
     * A null vector means no restriction, so every entry is enabled; otherwise membership is
     * decided by the vector's contains, that is by PD equality.
     */
    protected boolean isPDEnabled(PD p_PD) {
      if (m_vecRoop_allowed == null) {
        return true;
      }
      if (m_vecRoop_allowed.contains(p_PD)) {
        return true;
      }
      return false;
    }

    public void setData(String rootname, PDList pdlist) {
      m_PDList = pdlist;
      // Children are rebuilt from scratch in the list's index order; a null list leaves the root
      // with no children.
      root.removeAllChildren();
      root.setUserObject(rootname);
      if (m_PDList != null) {
        for (int i = 0; i < m_PDList.getPDSize(); i++) {
          NodePD op = new NodePD(m_PDList.getPD(i));
          root.add(op);
        }
      }
      // Without this event the JTree would keep showing the old children.
      fireTreeStructureChanged(root);
    }

    // CALSSES ////////////////////////////////////////////////////////////

    private class NodeRoot extends DefaultMutableTreeNode {
      public NodeRoot() {
        super();
      }

      @Override
      public int getIndex(TreeNode aChild) {
        // Matches children by identity rather than by equality, and returns -1 when the node is
        // not a child.
        for (int i = 0; i < children.size(); i++) {
          if (children.elementAt(i) == aChild) {
            return i;
          }
        }
        return -1;
      }
    } // eof NodeRoot

    private class NodePD extends DefaultMutableTreeNode {
      PD pd = null;
      private String tostring = "";

      public NodePD(PD pd) {
        super();
        this.pd = pd;
        // For example, a name of "Drill" becomes "Drill" followed by 16 spaces, and a 30-character
        // name is cut to its first 21 characters; the label is the operation id, a space, then
        // this fixed-width part.
        String s = pd.getNamePD() + OP_EXTENDED;
        tostring = pd.getOperId() + " " + s.substring(0, 21);
      }

      @Override
      public boolean isLeaf() {
        return true;
      }

      @Override
      public String toString() {
        return tostring;
      }

      protected boolean isEnabled() {
        return isPDEnabled(pd);
      }
    } // eof NodePD

    /* Use this method only for the root, when e.g. its name changes */
    protected void fireTreeStructureChanged(TreeNode oldRoot) {
      // The event path holds only the given node, so listeners treat it as the root whose whole
      // subtree changed.
      TreeModelEvent e = new TreeModelEvent(this, new Object[] {oldRoot});
      for (TreeModelListener element : treeModelListeners) {
        element.treeStructureChanged(e);
      }
    }

    @Override
    public Object getChild(Object parent, int index) {
      return ((TreeNode)parent).getChildAt(index);
    }

    @Override
    public int getChildCount(Object parent) {
      return ((TreeNode)parent).getChildCount();
    }

    @Override
    public boolean isLeaf(Object node) {
      // Only the root has children; each PD node is a leaf.
      if (node instanceof NodeRoot) {
        return false;
      }
      return true;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
      return ((TreeNode)parent).getIndex((TreeNode)child);
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
      treeModelListeners.addElement(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
      treeModelListeners.removeElement(l);
    }
  }
}
