/*
 * Table model for a workflow activity list. setData rebuilds the rows from an approval history and
 * a list of pending human tasks, and getValueAt maps each row's fields to fixed column indices.
 * Rows come in two sections, each opened by a label row: a "History" row followed by one row per
 * history entry, then a "Next" section with one row per pending task, or a single row reporting no
 * tasks or a fetch error. The first column's header shows the ERF id and revision of the loaded
 * data and reverts to the blank header when the data is cleared.
 */
package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.erfsa.client.bl.tasks.TaskUtils;
import com.jalderia.erfsa.serializables.WfActivityShort;
import com.jalderia.erfsa.serializables.WfActivityShort.WFActivityType;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.specsys.serializables.VecSpecApprovalHistory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The data model of the Workflow Activitiy List Table
 */
public class WfActivityListModel extends AbstractTableModel {

	private static final String GROUPNAME_SEPARATOR = ", ";
	private static final String USERNAME_SEPARATOR = ", ";

	/**
	 * For serialization
	 */
	private static final long serialVersionUID = -1008026269249218296L;

	public static final String NO_ERF_ID_PLACEHOLDER = "N/A";
	public static final String NO_COLUMN_HEADER = "???";

	public static final int ACTYTYPE_IDX = 0;
	public static final String ACTYTYPE_HEADER = "        ";
	public static final int ERFID_IDX = -1;
	public static final String ERFID_HEADER = "ErfId/Rev";
	public static final int STATE_IDX = 1;
	public static final String STATE_HEADER = "State";
	public static final int TASK_IDX = 2;
	public static final String TASK_HEADER = "Task";
	public static final int GROUP_IDX = 3;
	public static final String GROUP_HEADER = "Group";
	public static final int USER_IDX = 4;
	public static final String USER_HEADER = "User";
	public static final int DATE_IDX = 5;
	public static final String DATE_HEADER = "Date";
	public static final int COMMENT_IDX = 6;
	public static final String COMMENT_HEADER = "Comment";
	public static final int COL_COUNT = 7;

	private Logger logger = LoggerFactory.getLogger(WfActivityListModel.class);

	private List<WfActivityShort> activityList = new ArrayList<WfActivityShort>();
	/**
	 * Replaced by "specid/specrev" in setData and reset to the blank header in clearData.
	 */
	private String dynamicActyTypeHeader = ACTYTYPE_HEADER;

	@Override
	public int getColumnCount() {
		return COL_COUNT;
	}

	@Override
	public String getColumnName(int colIdx) {
		switch (colIdx) {
		case ERFID_IDX:
			return ERFID_HEADER;
		case ACTYTYPE_IDX:
			return dynamicActyTypeHeader;
		case STATE_IDX:
			return STATE_HEADER;
		case TASK_IDX:
			return TASK_HEADER;
		case GROUP_IDX:
			return GROUP_HEADER;
		case USER_IDX:
			return USER_HEADER;
		case DATE_IDX:
			return DATE_HEADER;
		case COMMENT_IDX:
			return COMMENT_HEADER;
		default:
			return NO_COLUMN_HEADER;
		}
	}

	@Override
	public int getRowCount() {
		return activityList.size();
	}

	/**
	 * Returns the raw row object without the bounds check of the two-argument version, so an
	 * out-of-range index throws.
	 */
	public WfActivityShort getValueAt(int rowIdx) {
		return activityList.get(rowIdx);
	}

	@Override
	public Object getValueAt(int rowIdx, int colIdx) {
		Object value = "";
		// Out-of-range indices and null rows yield an empty string instead of throwing.
		if ((rowIdx >= activityList.size()) || (rowIdx < 0) || (colIdx >= COL_COUNT) || (colIdx < 0)) {
			return value;
		}
		WfActivityShort act = activityList.get(rowIdx);

		if (null == act) {
			return value;
		}

		switch (colIdx) {
		case ERFID_IDX:
			String id = act.getSpecId_Rev();
			value = (StringUtils.isBlank(id)) ? NO_ERF_ID_PLACEHOLDER: id;
			break;
		case ACTYTYPE_IDX:
			value = act.getActivityType();
			break;
		case STATE_IDX:
			value = act.getState();
			break;
		case TASK_IDX:
			value = act.getTask();
			break;
		case GROUP_IDX:
			// Several groups or users are joined into one cell, separated by a comma and a space.
			value = Helper.join(act.getGroup().toArray(), GROUPNAME_SEPARATOR, false);
			break;
		case USER_IDX:
			value = Helper.join(act.getUser().toArray(), USERNAME_SEPARATOR, false);
			break;
		case DATE_IDX:
			value = act.getDate();
			break;
		case COMMENT_IDX:
			value = act.getComment();
			break;
		default:
			// Do not set value
			break;
		}
		return value;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	public void clearData() {
		dynamicActyTypeHeader = ACTYTYPE_HEADER;
		activityList.clear();
		fireTableDataChanged();
	}

	public void setData(String specid, String specrev, VecSpecApprovalHistory vh, HumanTaskListResult tl) {
		// For example, specid "E1" and specrev "2" give the header "E1/2".
		dynamicActyTypeHeader = specid + '/' + specrev;
		activityList.clear();
		// History rows are appended before next-task rows to the list cleared above. For example,
		// two history entries and three pending tasks give 1 + 2 + 1 + 3 = 7 rows.
		addHistoryData(vh);
		addNextData(specid, specrev, tl);

		fireTableDataChanged();
	}

	private void addHistoryData(VecSpecApprovalHistory vh) {

		// The label row is added even when vh is null, so the History heading is always present.
		WfActivityShort activity = new WfActivityShort(WFActivityType.HISTORY, "History");
		activityList.add(activity);

		if (null == vh) {
			return;
		}

		for (int i = 0; i < vh.size(); i++) {

			activity = new WfActivityShort(WFActivityType.HISTORY);
			List<?> le = vh.getListEntry(i);
			// Fields are read by position as the inline labels show; any position past 7 only logs
			// a warning, and shorter entries leave the remaining fields unset.
			for (int j = 0; j < le.size(); j++) {
				Object o = le.get(j);
				switch (j) {
				case 0: //INDEX_SUBSPECID:
					activity.setSpecId(o.toString());
					break;
				case 1: //INDEX_SUBSPECREV:
					activity.setSpecRev(o.toString());
					break;
				case 2: //INDEX_STATUS:
					activity.setState(o.toString());
					break;
				case 3: //INDEX_TASKNAME:
					activity.setTask(o.toString());
					break;
				case 4: //INDEX_USERNAME:
					activity.addUser(o.toString());
					break;
				case 5: //INDEX_DATE:
					activity.setDate(o.toString());
					break;
				case 6: //INDEX_GROUPNAME:
					activity.addGroup(o.toString());
					break;
				case 7: //INDEX_COMMENT:
					activity.setComment(o.toString());
					break;
				default:
					logger.warn("Invalid index while adding history data.");
					break;
				}
			}
			activityList.add(activity);
		}
	}

	private void addNextData(String specid, String specrev, HumanTaskListResult tl) {
		if (null != tl) {
			// With at least one task, a "Next" label row comes before one row per task; an empty
			// list yields a single no-pending-tasks row instead.
			if (tl.getHumanTaskInfo().size() > 0) {
				WfActivityShort activity = new WfActivityShort(WFActivityType.NEXT, "Next");
				activityList.add(activity);
				for (HumanTaskInfo taskInfo : tl.getHumanTaskInfo()) {
					// Version info is stripped from task names in the same way as in the task
					// tree's grouping.
					String taskName = TaskUtils.replaceVersionInfo(taskInfo.getTaskName());
					activity = new WfActivityShort(WFActivityType.NEXT, specid, specrev, taskName);

					for (String group : taskInfo.getGroups()) {
						activity.addGroup(group);
					}
					for (String user : taskInfo.getUsers()) {
						activity.addUser(user);
					}
					activityList.add(activity);
				}
			} else {
				activityList.add(new WfActivityShort(WFActivityType.NEXT, "Next: no pending tasks"));
			}
		} else {
			// A null result is treated as a failed lookup and shown as an error row, rather than
			// leaving the Next section empty.
			activityList.add(new WfActivityShort(WFActivityType.NEXT, "Next: Error getting next tasks from BRMS"));
		}
	}

}
