/*
 * Presents RMS query results as a four-level tree table. The root is the experiment data, its
 * children are branch nodes sorted by branch name, each branch lists its PD queries, and each PD
 * query lists its context queries. Results start as null in two maps keyed by query.
 * updateRmsPDQuery fills both maps and fires change events for the affected rows, and getValueAt
 * reads the maps for the result columns.
 */
package com.jalderia.erfsa.client.gui.recipe.rms;

import com.jalderia.ems.bl.mq.rms.RmsContextQuery;
import com.jalderia.ems.bl.mq.rms.RmsContextQueryResult;
import com.jalderia.ems.bl.mq.rms.RmsExperimentData;
import com.jalderia.ems.bl.mq.rms.RmsPDQuery;
import com.jalderia.ems.bl.mq.rms.RmsPDQueryResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang.math.IntRange;
import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

public class RmsQueryResultTreeTableModel extends AbstractTreeTableModel {
	private RmsExperimentData erfData;
	private List<BranchNode> branchNodes;
	private Map<String, BranchNode> branchNodeMap;
	private Map<RmsPDQuery, RmsPDQueryResult> pdQueryResultMap;
	private Map<RmsContextQuery, RmsContextQueryResult> contextQueryResultMap;
	/** column names */
	private List<String> columnName = Arrays.asList(//
		"Branch / ERF PD / Tool ID",//
		"Logical Recipe", "PD ID", "Main PD", "Photo Layer", "Department", // RmsPDQuery
		"Recipe Name Space", "Recipe Name", "Result", "Comment",
		"Instructions"
		);

	/**
	 * Every PD query and context query is entered with a null result, so a null value means "not
	 * yet answered".
	 */
	public RmsQueryResultTreeTableModel(RmsExperimentData erfData, List<RmsPDQuery> rmsPDQueries) {
		this.erfData = erfData;
		branchNodes = createBranchNodes(rmsPDQueries);
		branchNodeMap = new HashMap<>();
		// A LinkedHashMap keeps the constructor's query order for getRmsPDQueries.
		pdQueryResultMap = new LinkedHashMap<>();
		contextQueryResultMap = new HashMap<>();

		for (BranchNode branchNode : branchNodes) {
			branchNodeMap.put(branchNode.getName(), branchNode);
		}

		for (RmsPDQuery pdQuery : rmsPDQueries) {
			pdQueryResultMap.put(pdQuery, null);
			for (RmsContextQuery contextQuery : pdQuery.getContextQueries()) {
				contextQueryResultMap.put(contextQuery, null);
			}
		}
	}

	public List<RmsPDQuery> getRmsPDQueries() {
		List<RmsPDQuery> result = new ArrayList<>(pdQueryResultMap.keySet());
		return result;
	}

	/**
	 * The query must be one passed to the constructor, because the change event looks up its
	 * branch node by branch name. The context results are copied out of queryResult before the
	 * event fires, so listeners read the new values.
	 */
	public void updateRmsPDQuery(RmsPDQuery query, RmsPDQueryResult queryResult) {
		pdQueryResultMap.put(query, queryResult);
		for (RmsContextQuery contextQuery : query.getContextQueries()) {
			RmsContextQueryResult contextQueryResult = queryResult.getResult(contextQuery);
			contextQueryResultMap.put(contextQuery, contextQueryResult);
		}
		fireRmsPDQueryUpdate(query);
	}

	/**
	 * Columns that do not apply to a node type return null.
	 */
	@Override
	public Object getValueAt(Object node, int column) {
		if (node instanceof RmsExperimentData) {// root
			switch (column) {
			case 0:
				return "E";
			default:
				return null;
			}
		} else if (node instanceof BranchNode) {// branch
			switch (column) {
			case 0:
				return ((BranchNode) node).getName();
			default:
				return null;
			}
		} else if (node instanceof RmsPDQuery) { // rms pd query
			RmsPDQuery pdQuery = (RmsPDQuery) node;
			switch (column) {
			case 0:
				return pdQuery.getErfPDID();
			case 1:
				return pdQuery.getLogicalRecipe();
			case 2:
				return pdQuery.getPDID();
			case 3:
				return pdQuery.getMainPD();
			case 4:
				return pdQuery.getPhotoLayer();
			case 5:
				// The "Department" column shows the query's module.
				return pdQuery.getModule();
			case 6:
				return null;
			case 7:
				return null;
			case 8:
			// Columns 8 and 9 both return the whole stored result object, which is null until
			// updateRmsPDQuery runs.
			case 9:
				return pdQueryResultMap.get(pdQuery);
			case 10:
				return prettify(pdQuery.getInstructions());
			default:
				return null;
			}
		} else if (node instanceof RmsContextQuery) {// rms pd query context
			RmsContextQuery contextQuery = (RmsContextQuery) node;
			switch (column) {
			case 0:
				return contextQuery.getEquipment();
			case 1:
				return null;
			case 2:
				return null;
			case 3:
				return null;
			case 4:
				return null;
			case 5:
				return null;
			case 6:
				return contextQuery.getRecipeNamespace();
			case 7:
				return contextQuery.getRecipeName();
			case 8:
			case 9:
				return contextQueryResultMap.get(contextQuery);
			case 10:
				return null;
			default:
				return null;
			}
		} else {
			return true;
		}
	}

	@Override
	public void setValueAt(Object value, Object node, int column) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getColumnCount() {
		return columnName.size();
	}

	@Override
	public String getColumnName(int column) {
		return columnName.get(column);
	}

	@Override
	public Object getRoot() {
		return erfData;
	}

	@Override
	public Object getChild(Object parent, int index) {
		Object result = null;
		if (parent instanceof RmsExperimentData) {// root
			result = branchNodes.get(index);
		} else if (parent instanceof BranchNode) {// branch
			result = ((BranchNode) parent).get(index);
		} else if (parent instanceof RmsPDQuery) {// rms pd query
			result = ((RmsPDQuery) parent).getContextQueries().get(index);
		} else if (parent instanceof RmsContextQuery) {// rms pd query context
			throw new IllegalArgumentException("Invalid call for " + parent);
		}
		return result;
	}

	@Override
	public int getChildCount(Object parent) {
		// Unknown node types count as having no children.
		int result = 0;
		if (parent instanceof RmsExperimentData) {// root
			result = branchNodes.size();
		} else if (parent instanceof BranchNode) {// branch
			result = ((BranchNode) parent).size();
		} else if (parent instanceof RmsPDQuery) {// rms pd query
			result = ((RmsPDQuery) parent).getContextQueries().size();
		} else if (parent instanceof RmsContextQuery) {// rms pd query context
			result = 0;
		}
		return result;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// A missing child or an unknown parent gives -1.
		int result = -1;
		if (parent instanceof RmsExperimentData) {// root
			result = branchNodes.indexOf(child);
		} else if (parent instanceof BranchNode) {// branch
			result = ((BranchNode) parent).indexOf(child);
		} else if (parent instanceof RmsPDQuery) {// rms pd query
			result = ((RmsPDQuery) parent).getContextQueries().indexOf(child);
		} else if (parent instanceof RmsContextQuery) {// rms pd query context
			result = -1;
		}
		return result;
	}

	public boolean isLeaf(Object node) {
		// Unknown node types default to leaves.
		boolean result = true;
		if (node instanceof RmsExperimentData) {// root
			result = false;
		} else if (node instanceof BranchNode) {// branch
			result = false;
		} else if (node instanceof RmsPDQuery) {// rms pd query
			result = false;
		} else if (node instanceof RmsContextQuery) {// rms pd query context
			result = true;
		}
		return result;
	}

	/**
	 * The source argument is not forwarded; only the path, indices and children reach
	 * modelSupport.
	 */
	private void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		modelSupport.fireChildrenChanged(new TreePath(path), childIndices, children);
	}

	/**
	 * Two events are fired: first the PD query row under root→branch at its index in the branch,
	 * then every context row under root→branch→query.
	 */
	private void fireRmsPDQueryUpdate(RmsPDQuery rmsPDQuery) {
		fireTreeNodesChanged(this, new Object[] {getRoot(), branchNodeMap.get(rmsPDQuery.getBranch())},
				new int[] {branchNodeMap.get(rmsPDQuery.getBranch()).indexOf(rmsPDQuery)},
				new Object[] {rmsPDQuery});

		List<RmsContextQuery> contextQueries = rmsPDQuery.getContextQueries();

		// The guard skips queries with no contexts, since IntRange swaps reversed bounds and (0,
		// -1) would otherwise give indices -1 and 0.
		if (!contextQueries.isEmpty()) {
			fireTreeNodesChanged(this, new Object[] {getRoot(), branchNodeMap.get(rmsPDQuery.getBranch()), rmsPDQuery},
					new IntRange(0, contextQueries.size() - 1).toArray(),
					contextQueries.toArray(new RmsContextQuery[contextQueries.size()]));
		}
	}


	private List<BranchNode> createBranchNodes(List<RmsPDQuery> rmsPDQueries) {
		// The TreeMap sorts branches by name, and queries keep their input order within each
		// branch.
		Map<String, BranchNode> branchNodeByName = new TreeMap<>();
		for (RmsPDQuery rmsPDQuery : rmsPDQueries) {
			String branchName = rmsPDQuery.getBranch();
			if (!branchNodeByName.containsKey(branchName)) {
				branchNodeByName.put(branchName, new BranchNode(branchName));
			}
			branchNodeByName.get(branchName).add(rmsPDQuery);
		}
		return new ArrayList<>(branchNodeByName.values());
	}

	/**
	 * Blank input gives null, and each line feed becomes a space, so "a\nb" gives "a b".
	 */
	private static String prettify(String value) {
		if (StringUtils.isBlank(value)) {
			return null;
		} else {
			return value.replaceAll("\n", " ");
		}
	}

	/**
	 * A branch is the list of its PD queries plus a name, and the name is the key in
	 * branchNodeMap.
	 */
	public static class BranchNode extends ArrayList<RmsPDQuery> {
		private String name;

		public BranchNode(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)//
					.append("name", name)//
					.append("queries", StringUtils.join(this, ","))//
					.toString();
		}
	}
}
