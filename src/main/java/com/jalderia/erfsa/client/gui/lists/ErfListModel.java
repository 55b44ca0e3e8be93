/*
 * Builds the tree behind the ERF list: under the root it keeps a sub-root group holding one group
 * node per approval state, each holding the matching entries, plus one group per spec ID for
 * revisions that were asked for. setData refills the sub-root, and showRevisions adds a revision
 * group named after a spec ID. Each group is keyed by state in a local map, so every state gets
 * exactly one group node, in the order it is first met. Each rebuild ends by firing one
 * structure-change event from the root, so views redraw the whole tree.
 */
package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.serializables.ErfSpecShort;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringUtils;

/**
 * Groups entries by state both for the main list and for per-spec revision subtrees.
 */
public class ErfListModel extends AbstractErfListModel {
	public static final String NO_STATE_DISPLAY_NAME = "UNKNOWN STATE";
	
	public void setData(List<ErfSpecShort> data) {
		// Calls clearRevisions without an event, so the refill fires only one event, at the end.
		clearRevisions(null, false);
		
		// The sub-root group is looked up by the root's own display text, so it matches the name
		// set with setRootName.
		GroupNode subRootNode = requestGroupNode(getRoot().getUserObject().toString(), true);
		Map<String, GroupNode> stateGroupNodes = new HashMap<String, GroupNode> ();
		for (ErfSpecShort erf : data) {
			ErfNode erfNode = new ErfNode(erf);
		
			// default use ERF state, entries without SPECID or SPECREV go under the DRAFTS group node
			String state = (StringUtils.isBlank(erf.getSPECID()) || StringUtils.isBlank(erf.getSPECREV()))?"DRAFTS":erf.getERFSTATE();
			if(StringUtils.isBlank(state)) { // avoid empty group name
				state = NO_STATE_DISPLAY_NAME;
			}
			
			// Entries with states A, B, A yield two groups, A then B, with both A entries under
			// the first.
			GroupNode stateNode = stateGroupNodes.get(state);
			if(null == stateNode) {
				// group node does not exist
				stateNode = new GroupNode(state);
				stateGroupNodes.put(state, stateNode);
				subRootNode.add(stateNode);
			}
			
			stateNode.add(erfNode);
		}
		
		fireTreeStructureChanged(this, new Object[] {getRoot()}, null, null);
	}
		
	/**
	 * Returns null and fires nothing when revisions is null or empty; otherwise toExpandPaths must
	 * be non-null. The group is named after the first revision's spec ID.
	 */
	public TreePath showRevisions(List<ErfSpecShort> revisions, Set<TreePath> toExpandPaths) {
		TreePath toScrollPath = null;
		
		if((null != revisions) && !revisions.isEmpty()) {
			String specID = revisions.get(0).getSPECID();
			GroupNode erfRootNode = createGroupNode(specID);
			
			// use hashmap to group by approval state
			Map<String, GroupNode> stateGroupNodes = new HashMap<String, GroupNode> ();
				
			// expand the revision root node
			toExpandPaths.add(new TreePath(new Object[] { getRoot(), erfRootNode }));
				
			for (ErfSpecShort erfRev : revisions) {
				// default use ERF state, entries without SPECID or SPECREV go under the DRAFTS group node
				String state =  erfRev.getSPECID().isEmpty() || erfRev.getSPECREV().isEmpty()?"DRAFTS":erfRev.getERFSTATE();
			
				if(state.isEmpty()) {
					state = NO_STATE_DISPLAY_NAME;
				}
				
				GroupNode stateNode = stateGroupNodes.get(state);
				if(stateNode == null) {
					stateNode = new GroupNode(state);
					stateGroupNodes.put(state, stateNode);
					// Each new state group's path is queued so the caller can open it expanded.
					toExpandPaths.add(new TreePath(new Object[] { getRoot(), erfRootNode, stateNode }));
				}
							
				ErfNode erfRevNode = new ErfNode(erfRev);
				stateNode.add(erfRevNode);
				erfRootNode.add(stateNode);
				
				// Overwritten on each pass, so the result points at the last revision in the list.
				toScrollPath = new TreePath(new Object[] { getRoot(), erfRootNode, stateNode, erfRevNode });	
			}
			
			fireTreeStructureChanged(this, new Object[] {getRoot()}, null, null);
		}
		
		return toScrollPath;
	}
	
	public void clearRevisions(String forSPECID, boolean refresh) {
		removeGroupNodesExceptSubRoot(forSPECID);
		// Passing false lets a caller batch the clear with a later rebuild that fires its own
		// event.
		if(refresh) {
			fireTreeStructureChanged(this, new Object[] {getRoot()}, null, null);
		}
	}

}
