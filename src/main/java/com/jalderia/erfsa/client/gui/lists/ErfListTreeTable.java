/*
 * Shows ERF records in a SwingX tree table that accepts only an AbstractErfListModel, and turns
 * tree selection, double clicks and keys into ERF-level events. Each tree selection change
 * rebuilds a guarded list of the selected ErfSpecShort objects from the selected rows, then passes
 * the old and new lists to the registered ErfSelectionListener objects. A left double click on a
 * single ERF with a positive ID sends those listeners an EDIT_DETAILS action. Search asks the
 * model for the next matching path, then expands, selects and scrolls to it through
 * SwingHelper.invokeAndWait. A caller that rebuilds the model can call rememberExpandedPaths
 * before and restoreExpandedPaths after, which reopens the same rows and reselects the saved
 * paths.
 */
package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.client.gui.buttons.ErfActionEvent;
import com.jalderia.erfsa.client.gui.buttons.ErfActionType;
import com.jalderia.erfsa.client.gui.util.RemainingLotCountHighlighter;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.client.gui.util.TableColumnHider;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.util.events.GenericChangeEvent;
import com.jalderia.erfsa.util.matcher.Matcher;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * JXTreeTable as ERF list in a rich GUI.
 * 
 * @see AbstractErfListModel
 * 
 */
public class ErfListTreeTable extends JXTreeTable {
    private static final long serialVersionUID = 1L;
    /**
     * Assigned only in setTreeTableModel, after the type check there, so it is either null or the
     * model the table is showing.
     */
    private AbstractErfListModel treeModel;
    /**
     * Recreated for every accepted model, because the hider is built over the column model of that
     * model.
     */
    private TableColumnHider columnHider = null;
    /**
     * A HashSet, so adding the same listener twice keeps one entry, and the notification order
     * among listeners is unspecified.
     */
    private final Collection<ErfSelectionListener> erfSelectionListeners = new HashSet<ErfSelectionListener>();
    /**
     * Also serves as the lock for every read and rebuild of the selection, so callers get
     * consistent copies.
     */
    private final List<ErfSpecShort> currentlySelectedErfs = new ArrayList<ErfSpecShort>();
    /**
     * Snapshot of the selection paths taken by rememberExpandedPaths; it stays set across restores
     * until it is discarded.
     */
    private TreePath[] selectedPaths = null;
    /**
     * Stays null until the first rememberExpandedPaths call, and it accumulates state across calls
     * instead of being rebuilt each time.
     */
    private Set<TreePath> expandedPaths = null;
    private final transient Object expandedPathsLock = new Object();

    /**
     * Constructs ErfListTreeTable
     * 
     * @param treeModel
     *            to display in tree table
     */
    public ErfListTreeTable(AbstractErfListModel treeModel) {
        // JXFind already implemented in this table
        getActionMap().remove("find");

        // Set model
        setTreeTableModel(treeModel);

        // Set attributes
        setRootVisible(false);
        // Selecting a path, as search and key navigation do, also makes its ancestors expand so
        // the row can be shown.
        setExpandsSelectedPaths(true);

        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setTreeCellRenderer(new ErfListTreeRenderer());
        setDefaultRenderer(Object.class, new ErfListTableCellRenderer());
        // The argument values are passed through to RemainingLotCountHighlighter as they stand.
        addHighlighter(new RemainingLotCountHighlighter(Color.RED, Color.BLACK, 9, 9));
        
        addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent tse) {
                // Runs on every tree selection change, so the ERF list and its listeners follow
                // mouse, keyboard and programmatic selection alike.
                ErfListTreeTable.this.updateSelectedErfList();
            }
        });
        
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e){
                // Requires exactly one selected ERF with an ID above zero. A group row carries no
                // ErfSpecShort, so double-clicking it sends nothing, and neither does a
                // multi-selection.
                if ( (e.getClickCount() == 2) &&
                     (e.getButton() == MouseEvent.BUTTON1) &&
                     (ErfListTreeTable.this.getSelectedErfCount() == 1) &&
                     (ErfListTreeTable.this.getSelectedErfs().get(0) != null) &&
                     (ErfListTreeTable.this.getSelectedErfs().get(0).getID() > 0) ) {
                    ErfListTreeTable.this.fireErfActionPerformed(ErfListTreeTable.this.getSelectedErfs().get(0), ErfActionType.EDIT_DETAILS);
                }
            }
        });

        addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {}

            @Override
            public void keyReleased(KeyEvent keyEvent) {}

            @Override
            public void keyPressed(KeyEvent keyEvent) {
                switch (keyEvent.getKeyCode()) {
                // With a single row, lastIndex is 0 and the key does nothing. With rows 0 to 7,
                // lastIndex is 7, and that row is selected and scrolled to.
                case KeyEvent.VK_END:
                    int lastIndex = ErfListTreeTable.this.getRowCount() - 1;
                    if (lastIndex > 0) {
                        final TreePath pathForRow = ErfListTreeTable.this.getPathForRow(lastIndex);
                        if (null != pathForRow) {
                            SwingHelper.invokeAndWait(new Runnable() {
                                @Override
                                public void run() {
                                    ErfListTreeTable.this.getTreeSelectionModel().setSelectionPath(pathForRow);
                                    ErfListTreeTable.this.scrollTo(pathForRow);
                                }
                            });
                        }
                    }
                    break;
                case KeyEvent.VK_HOME:
                    // Only the first selected row counts, so with a multi-selection HOME moves
                    // relative to its topmost row.
                    int[] selectedRows = ErfListTreeTable.this.getSelectedRows();
                    if (null != selectedRows && selectedRows.length > 0) {
                        TreePath pathForRow = ErfListTreeTable.this.getPathForRow(selectedRows[0]);
                        if (null != pathForRow) {
                            TreePath parentPath = pathForRow.getParentPath();
                            // A TreePath whose parent is null is the root, so this check never
                            // selects the hidden root. For root, group, ERF, pressing HOME on the
                            // ERF selects the group, and on the group it does nothing.
                            if (null != parentPath && null != parentPath.getParentPath()) {
                                final TreePath path = parentPath;
                                SwingHelper.invokeAndWait(new Runnable() {
                                    @Override
                                    public void run() {
                                        ErfListTreeTable.this.getTreeSelectionModel().setSelectionPath(path);
                                        ErfListTreeTable.this.scrollTo(path);
                                    }
                                });
                            }
                        }
                    }
                    break;
                case KeyEvent.VK_RIGHT:
                    // An exact comparison, so Shift combined with another modifier does not count
                    // and the key falls through to the table's default handling.
                    if (keyEvent.getModifiers() == KeyEvent.SHIFT_MASK) {
                        selectedRows = ErfListTreeTable.this.getSelectedRows();
                        if (null != selectedRows && selectedRows.length > 0) {
                            final TreePath pathForRow = ErfListTreeTable.this.getPathForRow(selectedRows[0]);
                            if (null != pathForRow) {
                                SwingHelper.invokeAndWait(new Runnable() {
                                    @Override
                                    public void run() {
                                        ErfListTreeTable.this.expandPath(pathForRow);
                                    }
                                });
                            }
                        }
                    }
                    break;
                case KeyEvent.VK_LEFT:
                    // Shift+Left selects the parent of the first selected row and collapses it,
                    // but only when the parent is at least two levels below the root. Parents
                    // directly under the root are selected but stay expanded.
                    if (keyEvent.getModifiers() == KeyEvent.SHIFT_MASK) {
                        selectedRows = ErfListTreeTable.this.getSelectedRows();
                        if (null != selectedRows && selectedRows.length > 0) {
                            final TreePath pathForRow = ErfListTreeTable.this.getPathForRow(selectedRows[0]);
                            if (null != pathForRow) {
                                TreePath parentPath = pathForRow.getParentPath();
                                if (null != parentPath) {
                                    final TreePath path = parentPath;
                                    SwingHelper.invokeAndWait(new Runnable() {
                                        @Override
                                        public void run() {
                                            ErfListTreeTable.this.getTreeSelectionModel().setSelectionPath(path);
                                            if (null != path.getParentPath() && null != path.getParentPath().getParentPath()) {
                                                // pathForRow.getParentPath() is the same path that
                                                // was just selected, so the newly selected row is
                                                // the one that gets collapsed.
                                                ErfListTreeTable.this.collapsePath(pathForRow.getParentPath());
                                            }
                                            ErfListTreeTable.this.scrollTo(path);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * @param treeModel
     *            to set
     */
    @Override
    public void setTreeTableModel(TreeTableModel treeModel) {
        // Any other model type is rejected before the superclass sees it, which keeps treeModel
        // and the displayed model in step.
        if (treeModel instanceof AbstractErfListModel) {
            super.setTreeTableModel(treeModel);
            this.treeModel = (AbstractErfListModel) treeModel;

            // Set table attributes
            getColumnModel().getColumn(0).setPreferredWidth(250);
            // Hard-coded column indices, so the model must provide at least ten columns or
            // getColumn throws here.
            getColumnModel().getColumn(3).setPreferredWidth(40);
            getColumnModel().getColumn(4).setPreferredWidth(60);
            getColumnModel().getColumn(8).setPreferredWidth(60);
            getColumnModel().getColumn(9).setPreferredWidth(60);

            columnHider = new TableColumnHider(this);
        } else {
            throw new IllegalArgumentException("ErfListTreeTable only supports AbstractErfListModel!");
        }
    }

    /**
     * Toggles the column whose identifier is "RmnLotCnt" through the hider; it does nothing while
     * no hider exists.
     */
    public void setShowRemainingLotCount(final boolean showRemainingLotCount) {
        if (null != columnHider) {
            SwingHelper.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    if (showRemainingLotCount) {
                        ErfListTreeTable.this.columnHider.show("RmnLotCnt");
                    } else {
                        ErfListTreeTable.this.columnHider.hide("RmnLotCnt");
                    }
                }
            });
        }
    }

    /**
     * Search next ErfNode and selects it
     * 
     * @param matcher
     *            to compare to
     * @param searchMode
     *            defines where the search starts and whether a repeated hit counts
     * @return true if new ERF node was selected, false otherwise
     */
    public boolean findAndSelectNextErfId(Matcher<ErfSpecShort> matcher, SearchMode searchMode) {
        // Without a model there is nothing to search, so the result is false.
        if (null == treeModel) {
            return false;
        }
        // A null mode is treated as FULL, whose fromBeginning and toEnd flags then drive the start
        // point and repeat handling below.
        if (null == searchMode) {
            searchMode = SearchMode.FULL;
        }

        // check first if a selected node meets the criteria, and is not visible
        if (scrollToNonVisibleMatch(matcher)) {
            return true;
        }

        // Stays null when nothing is selected, and a null start lets the model search from its own
        // beginning.
        TreePath lastSelectedPath = null;
        // Get starting tree path
        TreePath[] selectionPaths = getTreeSelectionModel().getSelectionPaths();
        if (null != selectionPaths && selectionPaths.length > 0) {
            // Continue from last selection
            lastSelectedPath = selectionPaths[selectionPaths.length - 1];
        }

        // Search for path
        final TreePath nextHit = treeModel.findNextErfNode(matcher, searchMode.fromBeginning() ? null : lastSelectedPath);

        // A repeated hit is one where the model returns the path that is already last selected. It
        // is accepted only if toEnd is set. For example, with one matching ERF that is already
        // selected, a mode without toEnd returns false, so the caller can tell that no further
        // match exists.
        if (null != nextHit) {
            // a repeated hit only counts if the search mode allows it
            if (searchMode.toEnd() || !nextHit.equals(lastSelectedPath)) {

                // Expand found path
                SwingHelper.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        // The path is expanded before it is selected and scrolled to, so its row
                        // exists and getRowForPath in scrollToPath can find it.
                        ErfListTreeTable.this.expandPath(nextHit);
                        ErfListTreeTable.this.getTreeSelectionModel().setSelectionPath(nextHit);
                        ErfListTreeTable.this.scrollTo(nextHit);
                    }
                });
                return true;
            }
        }

        return false;
    }

    /**
     * Scrolls to a TreePath (expanded/unexpanded)
     * 
     * @param path
     *            to scroll to
     */
    private void scrollTo(final TreePath path) {
        SwingHelper.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                ErfListTreeTable.this.scrollToPath(path);
            }
        });
    }

    private void scrollToPath(TreePath path) {
        int row = getRowForPath(path);
        // Scrolls to the first column's cell of that row; the horizontal position follows column
        // 0, not the column that has focus.
        Rectangle r = getCellRect(row, 0, false);
        scrollRectToVisible(r);
    }

    /**
     * Checks first if a selected node meets the criteria, and is not visible, and if, scrolls to that one
     * 
     * @param matcher
     *            to compare to
     * @return true if scrolled to, false otherwise
     */
    private boolean scrollToNonVisibleMatch(Matcher<ErfSpecShort> matcher) {
        // Returns the selection as row indices; selected paths hidden under collapsed parents have
        // no row and are not included.
        int[] selectionRows = getTreeSelectionModel().getSelectionRows();
        // Without a JViewport parent the visible range cannot be worked out, so this step is
        // skipped and normal searching takes over.
        if (null != matcher && null != selectionRows && getParent() instanceof JViewport) {

            JViewport viewport = (JViewport) getParent();
            Rectangle rect = viewport.getViewRect();
            // Takes the top pixel row and the bottom pixel row of the visible area; rowAtPoint
            // gives -1 when a point falls below the last row.
            int firstIdx = rowAtPoint(new Point(0, rect.y));
            int lastIdx = rowAtPoint(new Point(0, rect.y + rect.height - 1));
            if (lastIdx < 0) {
                // The rows end above the bottom of the view, so the last row is visible.
                lastIdx = getRowCount() - 1;
            }

            // Example: the view shows rows 10 to 29 and rows 3 and 15 are selected. Row 3 is
            // outside the view, so if it matches, the selection shrinks to row 3 alone and the
            // table scrolls to it. Row 15 is never checked.
            for (int rowIndex : selectionRows) {
                final TreePath path = getPathForRow(rowIndex);
                // before or after current view
                if ((rowIndex < firstIdx || rowIndex > lastIdx) && treeModel.matchesErfNode(matcher, path)) {
                    SwingHelper.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            ErfListTreeTable.this.getTreeSelectionModel().setSelectionPath(path);
                            ErfListTreeTable.this.scrollPathToVisible(path);
                        }
                    });
                    return true;
                }
            }
        }

        return false;
    }

    private void clearSelectedErfList() {
        // Fires the change with an empty new list while still holding the lock, like
        // updateSelectedErfList.
        synchronized (currentlySelectedErfs) {
            List<ErfSpecShort> oldList = new ArrayList<ErfSpecShort>(currentlySelectedErfs);
            currentlySelectedErfs.clear();
            List<ErfSpecShort> newList = new ArrayList<ErfSpecShort>(currentlySelectedErfs);
            fireErfSelectionChanged(oldList, newList);
        }
    }

    /**
     * Updates the list of currently selected ERFs
     * 
     * @return size of new list
     */
    private int updateSelectedErfList() {
        synchronized (currentlySelectedErfs) {
            List<ErfSpecShort> oldList = new ArrayList<ErfSpecShort>(currentlySelectedErfs);
            currentlySelectedErfs.clear();
            // Collects ERFs in row order. Only DefaultMutableTreeNode objects whose user object is
            // an ErfSpecShort are added, so group rows with String user objects are skipped.
            for (int idx : getSelectedRows()) {
                TreePath path = getPathForRow(idx);
                Object o = path.getLastPathComponent();
                if (o instanceof DefaultMutableTreeNode) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
                    Object uo = node.getUserObject();
                    if (uo instanceof ErfSpecShort) {
                        currentlySelectedErfs.add((ErfSpecShort) uo);
                    }
                }
            }
            List<ErfSpecShort> newList = new ArrayList<ErfSpecShort>(currentlySelectedErfs);
            // Listeners run while this lock is held, so a listener on another thread calling
            // getSelectedErfs waits until notification ends, whereas the same thread can re-enter.
            fireErfSelectionChanged(oldList, newList);
        }
        return currentlySelectedErfs.size();
    }

    /**
     * @return count of currently selected ERFs
     */
    public int getSelectedErfCount() {
        synchronized (currentlySelectedErfs) {
            return currentlySelectedErfs.size();
        }
    }

    /**
     * @return copy of currently selected ERFs
     */
    public List<ErfSpecShort> getSelectedErfs() {
        synchronized (currentlySelectedErfs) {
            // Returns a copy, so callers can keep or change the list without affecting the table's
            // selection state.
            return new ArrayList<ErfSpecShort>(currentlySelectedErfs);
        }
    }

    /**
     * Remember current expanded paths in an internal list
     */
    public void rememberExpandedPaths() {
        synchronized (this.expandedPathsLock) {
            if (null == expandedPaths) {
                expandedPaths = new HashSet<TreePath>();
            }
            // Only rows that are currently visible are examined. A remembered path hidden under a
            // collapsed ancestor keeps its earlier entry, which lets restoreExpandedPaths reopen
            // it once the ancestor is expanded.
            for (int i = 0; i < getRowCount(); i++) {
                if (isExpanded(i)) {
                    expandedPaths.add(getPathForRow(i));
                } else {
                    expandedPaths.remove(getPathForRow(i));
                }
            }

            // Stored inside the same lock so that restore sees expansion state and selection taken
            // together.
            selectedPaths = getTreeSelectionModel().getSelectionPaths();
        }
    }

    /**
     * Expand paths that were expanded before. Plus parameters.
     * 
     * @param alwaysExpandLevels
     *            paths up to this path count are always expanded
     * @param toExpandPaths
     *            additional paths to expand (may be null)
     */
    public void restoreExpandedPaths(int alwaysExpandLevels, Set<TreePath> toExpandPaths) {
        synchronized (this.expandedPathsLock) {
            // local group for both expanded paths lists
            Set<TreePath> expGr = new HashSet<TreePath>();
            // Union of the remembered paths and the caller's extra paths; either source may be
            // null.
            if (null != expandedPaths) {
                expGr.addAll(expandedPaths);
            }
            if (null != toExpandPaths) {
                expGr.addAll(toExpandPaths);
            }

            // getRowCount is read again on every pass. Rows revealed by expanding row i are
            // therefore visited later in the same loop, so nested paths are restored from the top
            // down.
            for (int i = 0; i < getRowCount(); i++) {
                TreePath tp = getPathForRow(i);
                final int row = i;
                // Path counts include the hidden root. With alwaysExpandLevels 2, each row
                // directly under the root is expanded, and deeper rows open only if they are in
                // the union.
                if (tp.getPathCount() <= alwaysExpandLevels) {
                    if (!isExpanded(i)) {
                        // Expand row
                        SwingHelper.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                ErfListTreeTable.this.expandRow(row);
                            }
                        });
                    }
                } else {
                    if (expGr.size() > 0 && expGr.contains(tp) && !isExpanded(i)) {
                        // Expand row
                        SwingHelper.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                ErfListTreeTable.this.expandRow(row);
                            }
                        });
                    }
                }
            }

            // The saved selection is reapplied after all rows are expanded, so its paths can be
            // shown. The table then scrolls to the last saved path.
            if (null != selectedPaths && selectedPaths.length > 0) {
                // Select former paths
                SwingHelper.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        ErfListTreeTable.this.getTreeSelectionModel().setSelectionPaths(selectedPaths);
                        ErfListTreeTable.this.scrollPathToVisible(selectedPaths[selectedPaths.length - 1]);
                    }
                });
            }
        }
    }

    /**
     * Do not use and do not restore previous expanded paths any more
     */
    public void discardRememberedExpandedPaths() {
        // Unlike remember and restore, this assignment does not take expandedPathsLock.
        expandedPaths = null;
    }

    /**
     * Do not use and do not restore previous selected paths any more
     */
    public void discardRememberedSelectedPaths() {
        // After this, restoreExpandedPaths still expands rows but leaves the current selection as
        // it is.
        selectedPaths = null;
    }

    /**
     * @param listener
     *            to add
     */
    public void addErfSelectionListener(ErfSelectionListener listener) {
        erfSelectionListeners.add(listener);
    }

    /**
     * @param listener
     *            to remove
     */
    public void removeErfSelectionListener(ErfSelectionListener listener) {
        erfSelectionListeners.remove(listener);
    }

    protected void fireErfSelectionChanged(List<ErfSpecShort> oldList, List<ErfSpecShort> newList) {
        // Both lists are snapshots made by the caller, so listeners can compare them freely.
        GenericChangeEvent<List<ErfSpecShort>> event = new GenericChangeEvent<List<ErfSpecShort>>(this, oldList, newList);
        for (ErfSelectionListener l : erfSelectionListeners) {
            l.erfSelectionChanged(event);
        }
    }

    /**
     * Fires Action Events which are not based on the current selected ERF, but on a certain ERF
     * 
     * @param spec
     *            on which Action Event was fired
     * @param type
     *            of the Action Event
     */
    protected void fireErfActionPerformed(ErfSpecShort spec, ErfActionType type) {
        // A null ERF produces no event.
        if (spec == null) {
            return;
        }
        ErfActionEvent event = new ErfActionEvent(this, type);
        // Places the given ERF into the event's ERF bag, so receivers act on that ERF rather than
        // on the current selection.
        event.getErfBag().setShortErfSpec(spec);
        // Actions go to the same listener set as selection changes, through the erfActionPerformed
        // method the listeners inherit from ErfActionListener.
        for (ErfSelectionListener l : ErfListTreeTable.this.erfSelectionListeners) {
            l.erfActionPerformed(event);
        }
    }
}
