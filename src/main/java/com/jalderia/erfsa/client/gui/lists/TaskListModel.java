/*
 * Builds a two-level tree of tasks for a tree table. setData derives a group key from each task's
 * version-stripped task name plus its group name, recreates one group node per distinct key, then
 * sorts a copy of the tasks and attaches each as a leaf under its group. It fires a single
 * structure change from the root once all leaves are in place. Group order follows first
 * appearance in the incoming list, while leaf order within a group follows the comparator.
 */
package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.client.bl.tasks.TaskUtils;
import com.jalderia.erfsa.serializables.ErfSpecTaskShort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Tree model of tasks, grouped by the task name (without version info) and the group name.
 */
public class TaskListModel extends AbstractErfListModel {

	public static final String TASK_NAME_GROUP_SEPARATOR = " ";

	private Comparator<ErfSpecTaskShort> comparator = null;

	public TaskListModel() {

		// The default order is descending by SPECID_REV because o2 is compared to o1, so a value
		// that sorts higher under its natural ordering comes first.
		comparator = new Comparator<ErfSpecTaskShort>() {
			@Override
			public int compare(ErfSpecTaskShort o1, ErfSpecTaskShort o2) {
				return o2.getSPECID_REV().compareTo(o1.getSPECID_REV());
			}
		};
	}

	/**
	 * A null comparator skips sorting, so tasks keep their incoming order inside each group.
	 */
	public TaskListModel(Comparator<ErfSpecTaskShort> comparator) {
		this.comparator = comparator;
	}

	public void setData(List<ErfSpecTaskShort> newData) {
		// Build up list of task groups
		createTaskGroupNodes(newData);
		if (null != newData) {
			// Sorting a fresh copy leaves the caller's list in its original order.
			List<ErfSpecTaskShort> tasksToAdd = new ArrayList<ErfSpecTaskShort>(newData);
			if (null != comparator) {
				Collections.sort(tasksToAdd, comparator);
			}
			// Add
			for (ErfSpecTaskShort erfTask : tasksToAdd) {
				String taskGroupName = getTaskGroupName(erfTask);
				GroupNode gNode = getGroupNode(taskGroupName);
				ErfNode erfNode = new ErfNode(erfTask);
				gNode.add(erfNode);

			}
		}
		// Now everything has been added
		fireTreeStructureChanged(this, new Object[]{getRoot()}, null, null);
	}

	private void createTaskGroupNodes(List<ErfSpecTaskShort> data) {
		List<String> taskGroups = new LinkedList<String>();
		if (null != data) {
			for (ErfSpecTaskShort erfTask : data) {
				String name = getTaskGroupName(erfTask);
				if (!taskGroups.contains(name)) {
					taskGroups.add(name);
				}
			}
		}
		// Existing group nodes are removed before the new ones are created, so groups from an
		// earlier load never linger; a null list leaves the tree with no groups.
		removeAllGroupNodes();
		for (String taskGroup : taskGroups) {
			createGroupNode(taskGroup);
		}
	}

	/**
	 * A task whose name reduces to X under replaceVersionInfo, with group G, gets the key "X G";
	 * tasks with equal keys share one group node, and a null task gets the defaultString value
	 * instead of throwing.
	 */
	private String getTaskGroupName(ErfSpecTaskShort erfSpecTaskShort) {
		return erfSpecTaskShort != null ?
				(TaskUtils.replaceVersionInfo(erfSpecTaskShort.getTASKNAME())
						+ TASK_NAME_GROUP_SEPARATOR + erfSpecTaskShort.getGROUPNAME()) : StringUtils.defaultString(null);
	}

}
