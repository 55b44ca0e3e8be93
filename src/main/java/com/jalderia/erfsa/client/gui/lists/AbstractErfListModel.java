package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.util.matcher.Matcher;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * Tree table model with a root node, one GroupNode level beneath it and ErfNode rows; groupNodes
 * mirrors the root's children by name and must be changed together with them.
 */
public abstract class AbstractErfListModel extends AbstractTreeTableModel {

    public static final String NO_ERF_ID_PLACEHOLDER = "N/A";

    public static final int ERFID_IDX                = 0;
    public static final String ERFID_HEADER          = "ErfId/Rev";
    public static final int PRIORITY_IDX             = 1;
    public static final String PRIORITY_HEADER       = "Priority";
    public static final int NAME_IDX                 = 2;
    public static final String NAME_HEADER           = "Name";
    public static final int VERSION_IDX              = 3;
    public static final String VERSION_HEADER        = "Version";
    public static final int SUBLOT_TYPE_IDX          = 4;
    public static final String SUBLOT_TYPE_HEADER    = "Sublot Type";
    public static final int REQUESTOR_IDX            = 5;
    public static final String REQUESTOR_HEADER      = "Requestor";
    public static final int CREATED_IDX              = 6;
    public static final String CREATED_HEADER        = "Create Date";
    public static final int SUMMARY_IDX              = 7;
    public static final String SUMMARY_HEADER        = "Summary";
    public static final int REQ_LOT_COUNT_IDX        = 8;
    public static final String REQ_LOT_COUNT_HEADER  = "ReqLotCnt";
    public static final int REM_LOT_COUNT_IDX        = 9;
    public static final String REM_LOT_COUNT_HEADER  = "RmnLotCnt";

    /**
     * Each entry in columns must sit at the position given by its matching _IDX constant, because
     * getValueAt switches on those indexes.
     */
    private RootNode rootNode = new RootNode();
    private String[] columns = {ERFID_HEADER, PRIORITY_HEADER, NAME_HEADER, VERSION_HEADER, SUBLOT_TYPE_HEADER, REQUESTOR_HEADER, CREATED_HEADER, SUMMARY_HEADER, REQ_LOT_COUNT_HEADER, REM_LOT_COUNT_HEADER};

    private boolean autoResizeEnabled;

    // Auxiliary data used for quick access to nodes
    private final Map<String,GroupNode> groupNodes = new LinkedHashMap<String,GroupNode>();

    @Override
    public RootNode getRoot() {
        return rootNode;
    }

    public void setRootName(String name) {
        rootNode.setUserObject(name);
    }

    public String getRootName() {
        return (String) rootNode.getUserObject();
    }

    public Map<String,GroupNode> getGroupNodes() {
        return Collections.unmodifiableMap(groupNodes);
    }

    public GroupNode getGroupNode(String groupName) {
        return groupNodes.get(groupName);
    }

    /**
     * An existing group with the same name is replaced by a new empty node added at the end of the
     * root; blank names yield null.
     */
    public GroupNode createGroupNode(String groupName) {
        if (StringUtils.isBlank(groupName)) {
            return null;
        }

        GroupNode n = new GroupNode(groupName);

        synchronized (groupNodes) {
            if (groupNodes.get(groupName) != null) {
                getRoot().remove(groupNodes.get(groupName));
                groupNodes.remove(groupName);
            }
            groupNodes.put(groupName, n);
            getRoot().add(n);
        }

        return n;
    }

    public boolean removeGroupNode(String groupName) {
        boolean result = false;
        if (StringUtils.isBlank(groupName)) {
            return result;
        }

        synchronized (groupNodes) {
            GroupNode n = groupNodes.get(groupName);
            if (null != n) {
                groupNodes.remove(groupName);
                getRoot().remove(n);
                result = true;
            }
        }
        return result;
    }

    /**
     * Unlike createGroupNode, this keeps an existing node and its position, and only empties it if
     * clearChildren is true.
     */
    public GroupNode requestGroupNode(String groupName, boolean clearChildren) {
        if (StringUtils.isBlank(groupName)) {
            return null;
        }
        GroupNode n = null;

        synchronized (groupNodes) {
            n = groupNodes.get(groupName);
            if (n == null) {
                n = new GroupNode(groupName);
                groupNodes.put(groupName, n);
                getRoot().add(n);
            } else {
                if (clearChildren) {
                    n.removeAllChildren();
                }
            }
        }

        return n;
    }

    public void removeEmptyGroupNodes() {
        synchronized (groupNodes) {
            // The loop runs backwards, so removing by index does not shift the children not yet
            // visited; every root child is assumed to be a GroupNode.
            for(int idx = getRoot().getChildCount()-1;idx>=0;idx--) {
                GroupNode node = (GroupNode) getRoot().getChildAt(idx);
                if(node.getChildCount() == 0) {
                    getRoot().remove(idx);
                    groupNodes.remove(node.getUserObject());
                }
            }
        }
    }

    public void removeAllGroupNodes() {
        synchronized (groupNodes) {
            groupNodes.clear();
            getRoot().removeAllChildren();
        }
    }

    /**
     * Keeps only the group named like the root, unless removeGroupName equals the root name, in
     * which case no group is kept by that rule; the group named removeGroupName is always removed.
     */
    public void removeGroupNodesExceptSubRoot(String removeGroupName) {
        synchronized (groupNodes) {
            String rootString = getRoot().getUserObject().toString();
            if (rootString.equals(removeGroupName)) {
                rootString = null;
            }
            for (int idx = getRoot().getChildCount() - 1; idx >= 0; idx--) {
                GroupNode node = (GroupNode) getRoot().getChildAt(idx);
                if (rootString != null && !rootString.equals(node.getUserObject().toString())) {
                    getRoot().remove(idx);
                    groupNodes.remove(node.getUserObject());
                } else if (removeGroupName != null && removeGroupName.equals(node.getUserObject().toString())) {
                    getRoot().remove(idx);
                    groupNodes.remove(node.getUserObject());
                }
            }
        }
    }

    @Override
    public void setValueAt(Object aValue, Object nodeObj, int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Object getValueAt(Object nodeObj, int column) {
        Object value = "";
        // Rows that are not ErfNodes show only their toString in the first column and an empty
        // string elsewhere.
        if (nodeObj instanceof ErfNode) {
            ErfNode node = (ErfNode) nodeObj;

            switch (column) {
                case ERFID_IDX: { // ERFID
                    String id = node.getErf().getSPECID_REV();
                    // Blank ids show "N/A" so the tree column is never empty.
                    value = StringUtils.isBlank(id) ? NO_ERF_ID_PLACEHOLDER : id;
                  break;
                }
                case PRIORITY_IDX: { // PRIORITY
                    value = node.getErf().getPRIORITY();
                  break;
                }
                case NAME_IDX: { // ERFNAME
                    value = node.getErf().getNAME();
                  break;
                }
                case VERSION_IDX: { // VERSION
                    value = node.getErf().getVERSION();
                  break;
                }
                case SUBLOT_TYPE_IDX: { // SUBLOTTYPE
                    value = node.getErf().getSUBLOTTYPE();
                  break;
                }
                case REQUESTOR_IDX: { // REQUESTOR
                    value = node.getErf().getREQUESTORID();
                  break;
                }
                case CREATED_IDX: { // CREATE_DATE
                    value = node.getErf().getCREATE_DATE();
                  break;
                }
                case SUMMARY_IDX: { // SUMMARY
                    value = node.getErf().getSUMMARY();
                  break;
                }
                case REQ_LOT_COUNT_IDX: { // REQUEST_LOTCOUNT
                    value = node.getErf().getREQUEST_LOTCOUNT();
                  break;
                }
                case REM_LOT_COUNT_IDX: { // REMAININGCOUNT
                    value = node.getErf().getREMAININGCOUNT();
                  break;
                }
                default:
                    break;
            }
        } else {
            if (column == ERFID_IDX) {
                value = nodeObj.toString();
            }
        }
        return value;
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((TreeNode) parent).getChildAt(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((TreeNode) parent).getChildCount();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return ((TreeNode) parent).getIndex((TreeNode) child);
    }

    protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        modelSupport.fireTreeStructureChanged(new TreePath(path));
    }

    @Override
    public String getColumnName(int column) {
        return columns[column];
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    /**
     *  A helper method to determine if the node identified by the given tree path holds a
     *  node object that matches the given matcher. See {@link Matcher} for more details.<br>
     *
     * @param matcher the matcher instance
     * @param path the tree path.
     * @return true if a matching node object is associated with the given tree path.
     */
    public boolean matchesErfNode(Matcher<ErfSpecShort> matcher, TreePath path) {
        if((path != null) && (path.getLastPathComponent() instanceof ErfNode)) {
            ErfNode erfNode = (ErfNode) path.getLastPathComponent();
            return matcher.matches(erfNode.getErf());
        }
        return false;
    }

    /**
     * Scans this model for the erf node object that matches the given matcher.
     *
     * @param matcher the matcher instance
     *
     * @return the found tree path or <code>null</code> if there is no matching node object within the model.
     * The table should set the selection to the first row matching the returned tree path.
     */
    public TreePath findErfNode(Matcher<ErfSpecShort> matcher) {
        return findNextErfNode(getRoot(), matcher, null);
    }

    /**
     * Scans this model for the next erf node object starting below the given startPath that matches the given matcher.
     *
     * @param matcher the matcher instance
     * @param startPath the tree path where the search starts below. In case of <code>null</code> the search starts with the root note of the table.
     *
     * @return the found tree path or <code>null</code> if there is no matching node object within the model.
     * The table should set the new selection to the next row matching the returned tree path.
     */
    public TreePath findNextErfNode(Matcher<ErfSpecShort> matcher, TreePath startPath) {
        return findNextErfNode(getRoot(), matcher, startPath);
    }

    // --- Methods for searching an erf node -------------------------------------------------------
    /**
     * A recursive method to determine the tree path of the next erf node that matches the given matcher.
     *
     * @param root the start root node
     * @param matcher a matcher instance to find a particular object
     * @param startPath a start tree path - <code>null</code> if the search should start with the given root node.
     *
     * @return the tree path of the first erf node that matches the given matcher
     */
    private static TreePath findNextErfNode(TreeNode root, Matcher<ErfSpecShort> matcher, TreePath startPath) {
        // The search only looks at the direct children of root and recurses into non-ErfNode
        // children, returning the first match after the startPath position.
        TreeNode startChildNode = null;

        // Check the parameter
        if(root == null) {
            throw new IllegalArgumentException("The root node must not be null!");
        }

        if(matcher == null) {
            throw new IllegalArgumentException("The matcher must not be null!");
        }

        if(startPath != null) {
            if(startPath.getLastPathComponent() == null) {
                throw new IllegalArgumentException("Invalid start node path! The past path component must not be null.");
            }

            if(startPath.getPathComponent(0) != root) {
                throw new IllegalArgumentException("Invalid start node path! The first path component must match the given root.");
            }

            if(startPath.getPathCount() > 1) {
                startChildNode = (TreeNode) startPath.getPathComponent(1);
                // A start child that is no longer under this root ends the search with no result.
                if(root.getIndex(startChildNode) < 0) {
                    return null;
                }
            }
        }

        boolean startNodeOccurred = startChildNode == null;
        for(int idx = 0; idx < root.getChildCount(); idx++) {
            TreeNode child = root.getChildAt(idx);

            if(startNodeOccurred || startChildNode.equals(child)) {
                startNodeOccurred = true;

                // The start node itself is skipped, so a repeated search moves on to the next
                // match instead of finding the same row again.
                if((child instanceof ErfNode) && ((startChildNode == null) || (startChildNode.equals(child) == false))) {
                    ErfNode currentNode = (ErfNode) child;

                    if(matcher.matches(currentNode.getErf())) {
                        return new TreePath(new Object[] {root, currentNode});
                    }
                } else {
                    // Continue the search with the 'child'
                    boolean passStartPath = (startChildNode != null) && startChildNode.equals(child);
                    TreePath childStartPath = passStartPath ? removeTopNode(startPath) : null;
                    TreePath result = findNextErfNode(child, matcher, childStartPath);

                    // A nested result equal to the start path's last node is ignored, for the same
                    // reason.
                    if((result != null) && (passStartPath == false || (startPath.getLastPathComponent().equals(result.getLastPathComponent()) == false))) {
                        return pathByAddingParent(root, result);
                    }
                }
            }
        }

        return null;
    }

    // --- Helper methods for TreePath concentration -----------------------------------------------
    /**
     * Adds the given node object as parent to the given child tree path.
     *
     * @param parent a parent node object (may be <code>null</code>, then the child path is returned)
     * @param childPath the child tree path
     * @return the extended tree path
     */
    public static TreePath pathByAddingParent(Object parent, TreePath childPath) {
        // Wraps parent in a one-element path and appends childPath; for example parent R and child
        // [G, E] give [R, G, E].
        return (parent == null) ? childPath : pathByAddingParent(new TreePath(new Object[] {parent}), childPath);
    }

    /**
     * Adds the path components of the given childPath to the an existing parentPath.
     *
     * @param parentPath an existing tree path (may be <code>null</code>)
     * @param childPath the child path to add to the given parentPath (may be null)
     * @return the extended tree path. In case of null parameters it may be also <code>null</code>
     */
    public static TreePath pathByAddingParent(TreePath parentPath, TreePath childPath) {
        if(parentPath == null) return childPath;
        if(childPath == null)  return parentPath;

        TreePath result = parentPath;
        Object[] path = childPath.getPath();
        for(int idx = 0; idx < path.length; idx++) {
            // Null components are skipped rather than added.
            if(path[idx] != null) {
                result = result.pathByAddingChild(path[idx]);
            }
        }

        return result;
    }

    /**
     * Removes the first path component from the given sourcePath.
     *
     * @param sourcePath the source tree path
     *
     * @return a new tree path that is based on the given sourcePath with removed top entry.
     */
    public static TreePath removeTopNode(TreePath sourcePath) {
         // Null paths and paths of a single component both give null, so [R, G] becomes [G] but
         // [R] becomes null.
         if((sourcePath == null) || (sourcePath.getPath().length <= 1)) {
             return null;
         }

         Object[] path = sourcePath.getPath();
         Object[] newPath = new Object[path.length-1];
         System.arraycopy(path, 1, newPath, 0, newPath.length);
         return new TreePath(newPath);
    }

    protected class RootNode extends DefaultMutableTreeNode {
        private static final long serialVersionUID = 1L;
        private RootNode() {
            super("The root node");
        }

        public GroupNode findGroupNode(String groupName) {
            return groupNodes.get(groupName);
        }
    }

    public void setAutoResize(boolean autoResizeEnabled) {
        this.autoResizeEnabled = autoResizeEnabled;
    }

    public boolean isAutoResize() {
        return autoResizeEnabled;
    }

    public Set<TreePath> resetData(){
        Set<TreePath> toExpandPaths = new HashSet<>();
        // The group named like the root is requested and emptied only to build the path returned
        // for expansion; removeAllGroupNodes then detaches it as well.
        GroupNode subRootNode = requestGroupNode(this.getRoot().getUserObject().toString(), true);
        toExpandPaths.add(new TreePath(new Object[] {this.getRoot(), subRootNode}));
        removeAllGroupNodes();
        // The structure change is fired on the root, so views reload the whole tree.
        fireTreeStructureChanged(this, new Object[] {this.getRoot()}, (int[]) null, (Object[]) null);
        return toExpandPaths;
    }
}
