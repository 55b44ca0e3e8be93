package com.jalderia.erfsa.client.gui.autosetup;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * help class for tree panel providing userobject access
 */
public class ExtendedMutableTreeNode extends DefaultMutableTreeNode {

	/**
	 * serial UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * This field is separate from the superclass's user object, which holds the displayed name
	 * instead. getUserObject returns the model object, while toString and the tree show the name.
	 */
	private Object userObject;


	/**
	 * construct new node
	 * 
	 * @param name
	 */
	ExtendedMutableTreeNode(final Object name) {
		super(name);
	}

	/**
	 * construct new node
	 * 
	 * @param name
	 * @param userObject
	 */
	ExtendedMutableTreeNode(final Object name, final Object userObject) {
		super(name);
		this.userObject = userObject;
	}

	/**
	 * construct new node
	 * 
	 * @param name
	 * @param userObject
	 * @param asAllowsChildren
	 */
	ExtendedMutableTreeNode(final Object name, final Object userObject, final boolean asAllowsChildren) {
		super(name, asAllowsChildren);
		this.userObject = userObject;
	}

	/**
	 * @return user object
	 */
	@Override
	public Object getUserObject() {
		return userObject;
	}

	/**
	 * set new user object
	 * 
	 * @param userObject
	 */
	@Override
	public void setUserObject(final Object userObject) {
		this.userObject = userObject;
	}

	/**
	 * Returns the node name
	 * 
	 * @return node name
	 */
	public Object getName() {
		// The name is kept in the superclass user object, which is what the JTree renders.
		return super.getUserObject();
	}

	/**
	 * Sets the node name
	 * 
	 * @param name
	 */
	public void setName(final Object name) {
		// This changes only the displayed text; the model object stays the same.
		super.setUserObject(name);
	}

}
