package com.jalderia.erfsa.serializables;

import com.jalderia.erfsa.util.SortOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * This class holds the info of a workflow activity to be
 * piped to client (browser)
 * 
 * 
 */
public class WfActivityShort implements Serializable {
	private static final long serialVersionUID = -800769177414139027L;
	
	
	/**
	 * Distinguishes activities already performed from those still pending.
	 */
	public enum WFActivityType {HISTORY, NEXT};
	
	private int id = 0;

	private String category = "";

	private String specId = "";
	private String specRev = "";
	private String state = "";
	private String taskname = "";
	private List<String> group = new ArrayList<String>();
	private List<String> user = new ArrayList<String>();
	private String date = "";
	private String comment = "";

	private WfActivityShort.WFActivityType type;

	@Override
	public String toString() {
		return "ID = " + this.id + " Category =" + this.category + " SPECID = " + this.specId
				+ " SPECREV = " + this.specRev + " STATE = " + this.state
				+ " TASK = " + this.taskname + " GROUP = " + this.group
				+ " USER = " + this.user + " DATE = " + this.date
				+ " COMMENT = " + this.comment;
	}

	
	public WfActivityShort(WFActivityType type) {
		this.type = type;
	}
	
	public WfActivityShort(WFActivityType type, String category) {
		this(type);
		this.category = category;
	}
	
	/**
	 * Category stays empty with this constructor; group and user lists start empty.
	 */
	public WfActivityShort(WFActivityType type, String specId, String specRev, String task) {
		this(type);
		this.specId = specId;
		this.specRev = specRev;
		this.taskname = task;
	}

	/**
	 * @return the activity type
	 */
	public WFActivityType getType() {
		return type;
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the activityType
	 */
	public String getActivityType() {
		// The activity type string is stored in the category field, the same one set by the
		// two-argument constructor.
		return category;
	}

	/**
	 * @param activityType
	 *            the activityType to set
	 */
	public void setActivityType(String activityType) {
		this.category = activityType;
	}

	/**
	 * @return the specid
	 */
	public String getSpedId() {
		return specId;
	}

	/**
	 * @param specId
	 *            the specid to set
	 */
	public void setSpecId(String specId) {
		this.specId = specId;
	}

	/**
	 * @return the specRev
	 */
	public String getSpecRev() {
		return specRev;
	}

	/**
	 * @param specRev
	 *            the specRev to set
	 */
	public void setSpecRev(String specRev) {
		this.specRev = specRev;
	}
	
	/**
	 * @return the SpecID/Rev
	 */
	public String getSpecId_Rev() {
		// Empty parts are skipped, so "A12" with rev "3" gives "A12/3", id alone gives "A12", and
		// rev alone gives "/3". Both fields must be non-null or length() fails.
		String specId_Rev = "";
		if (specId.length() > 0)
			specId_Rev += specId;
		if (specRev.length() > 0)
			specId_Rev += ("/" + specRev);
		
		return specId_Rev;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * @return the task
	 */
	public String getTask() {
		return taskname;
	}

	/**
	 * @param task
	 *            the task to set
	 */
	public void setTask(String task) {
		this.taskname = task;
	}

	/**
	 * @return the group
	 */
	public List<String> getGroup() {
		// Callers get a read-only view that still reflects later addGroup calls; adding must go
		// through addGroup.
		return Collections.unmodifiableList(group);
	}

	/**
	 * @param groupName
	 *            the group to add
	 */
	public void addGroup(String groupName) {
		group.add(groupName);
	}

	/**
	 * @return the user
	 */
	public List<String> getUser() {
		// Read-only view backed by the live list, so later addUser calls show through it.
		return Collections.unmodifiableList(user);
	}

	/**
	 * @param user
	 *            the user to add
	 */
	public void addUser(String user) {
		this.user.add(user);
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	
	/**
	 * Sorts the given list in place by id. Any order other than ASCENDING or DESCENDING, including
	 * null, leaves the list unchanged.
	 */
	public static void sortWfActivities(List<WfActivityShort> erfs, SortOrder order) {
		if (order == SortOrder.ASCENDING) {
			// sort by ascending id
			  Collections.sort(erfs, new Comparator<WfActivityShort>(){
				  public int compare(WfActivityShort o1, WfActivityShort o2) {
					   // Subtracting ids gives the sign of the comparison only while the
					   // difference fits in an int; ids far apart, such as large positive against
					   // large negative, wrap around and invert the order.
					   return (o1.getId() - o2.getId());
				  }
			   });
		} else if (order == SortOrder.DESCENDING) {
			// sort by descending id
			  Collections.sort(erfs, new Comparator<WfActivityShort>(){
				  public int compare(WfActivityShort o1, WfActivityShort o2) {
					   return (o2.getId() - o1.getId());
				  }
			   });
		}
	}
}
