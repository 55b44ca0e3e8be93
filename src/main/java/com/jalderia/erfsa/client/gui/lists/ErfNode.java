package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.serializables.ErfSpecShort;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.StringUtils;

/**
 * Tree node for one ERF in tree model.
 * 
 */
class ErfNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for Erf node, as leaf with a ErfSpecShort object as user object
     * 
     * @param erf
     *            user object, must not be null
     */
    public ErfNode(ErfSpecShort erf) {
        // The node is created with no children allowed, and a null ERF is rejected.
        super(erf, false);
        if (null == erf) {
            throw new IllegalArgumentException("ErfSpecShort cannot be null!");
        }
    }

    /**
     * @return user object (with correct ErfSpec instance type)
     */
    public ErfSpecShort getErf() {
        return (ErfSpecShort) getUserObject();
    }

    /**
     * Is always leaf.
     */
    @Override
    public boolean isLeaf() {
        return true;
    }

    /**
     * @see javax.swing.tree.DefaultMutableTreeNode#toString()
     */
    @Override
    public String toString() {
        // A blank revision id is shown as "N/A".
        String id = getErf().getSPECID_REV();
        return StringUtils.isBlank(id) ? "N/A" : id;
    }

    /**
     * @see javax.swing.tree.DefaultMutableTreeNode#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Equality uses only the ID and the revision id, so two nodes for the same ERF are equal
        // even when they are in different places in the tree.
        if (this == obj)
            return true;
        if (!(obj instanceof ErfNode)) {
            return false;
        }
        ErfNode other = (ErfNode) obj;

        ErfSpecShort thisErf = getErf();
        ErfSpecShort otherErf = other.getErf();

        if (thisErf.getID() != otherErf.getID()) {
            return false;
        } else if (null == thisErf.getSPECID_REV()) {
            if (null != otherErf.getSPECID_REV()) {
                return false;
            }
        } else if (!thisErf.getSPECID_REV().equals(otherErf.getSPECID_REV())) {
            return false;
        }
        return true;
    }

    /**
     * @see javax.swing.tree.DefaultMutableTreeNode#hashCode()
     */
    @Override
    public int hashCode() {
        ErfSpecShort spec = getErf();

        // This uses the same two fields as equals, so equal nodes produce the same hash.
        final int prime = 313;
        int result = 1;
        result = prime * result + spec.getID();
        result = prime * result + ((spec.getSPECID_REV() == null) ? 0 : spec.getSPECID_REV().hashCode());
        return result;
    }
}
