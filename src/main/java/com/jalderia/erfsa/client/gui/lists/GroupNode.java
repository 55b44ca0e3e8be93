package com.jalderia.erfsa.client.gui.lists;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node for one group by category in tree model.
 * 
 */
class GroupNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for group node, as non-leaf with a String category as user object
     * 
     * @param userObject
     *            category string
     */
    protected GroupNode(String userObject) {
        // The user object is passed to the superclass constructor, which does not go through the
        // String-converting setUserObject below.
        super(userObject, true);
    }
        
    /**
     * Converts user object always in a String
     * 
     * @see javax.swing.tree.DefaultMutableTreeNode#setUserObject(java.lang.Object)
     */
    @Override
    public void setUserObject(Object userObject) {
        // A null user object is stored as "", so later calls to getUserObject always find a String
        // once it has been set through this method.
        super.setUserObject((userObject == null) ? "" : userObject.toString());
    }
    
    /**
     * @return user object with correct type
     * 
     * @see javax.swing.tree.DefaultMutableTreeNode#getUserObject()
     */
    @Override
    public String getUserObject() {
        // This cast assumes only Strings are stored, which holds for both the constructor and
        // setUserObject.
        return (String) super.getUserObject();
    }
    
    /**
     * @see javax.swing.tree.DefaultMutableTreeNode#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof GroupNode)) {
            return false;
        }
        GroupNode other = (GroupNode) obj;
        // Nodes are compared by category text alone, so groups with the same name in different
        // places in the tree count as equal.
        if (getUserObject() == null) {
            if (other.getUserObject() != null)
                return false;
        } else if (!getUserObject().equals(other.getUserObject()))
            return false;
        return true;
    }
    
    /**
     * @see javax.swing.tree.DefaultMutableTreeNode#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 313;
        int result = 1;
        result = prime * result
                + ((getUserObject() == null) ? 0 : getUserObject().hashCode());
        return result;
    }
}
