/*
 * Builds a client-side view of one human task from a HumanTaskInfo and the session user. The
 * constructor copies the id, the name with version info replaced, and the claim info. It parses
 * the "excludedOwner" variable into a set of user names, reads the module variable and collects
 * the groups. The status becomes BUDDYCHECK_REQUIRED when the current user is excluded, and
 * INVALID when the variables are missing or unreadable. Setters report changes through
 * PropertyChangeSupport, task actions are linked back to this task as their parent, and execution
 * listeners can rewrite parameter maps before and after execution.
 */
package com.jalderia.erfsa.client.bl.tasks;

import com.jalderia.brms.client.interfaces.messaging.data.ClaimInfo;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskVariable;
import com.jalderia.brms.client.interfaces.messaging.data.actions.IHumanTaskAction;
import com.jalderia.ems.api.EMServiceBRMSConst;
import com.jalderia.erfsa.serializables.SessionUser;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfTask {

	/** this is the separator used for group names concatenation (makes it more readable) */
	private static final String GROUPNAME_SEPARATOR = ", ";

	/** Property: task name changed */
	public final static String PROPERTY_NAME = "PROPERTY_NAME";

	/** Property: module changed */
	public final static String PROPERTY_MODULE = "PROPERTY_MODULE";
	
	/** Property: claimInfo changed */
	public final static String PROPERTY_CLAIM_INFO = "PROPERTY_CLAIM_INFO";
	
	/** Property: erfStatus info changed */
	public final static String PROPERTY_ERF_STATUS = "PROPERTY_ERF_STATUS";

	/** Property: action add */
	public final static String PROPERTY_TASK_ACTION_ADDED = "PROPERTY_TASK_ACTION_ADDED";
	/** Property: action remove */
	public final static String PROPERTY_TASK_ACTION_REMOVED = "PROPERTY_TASK_ACTION_REMOVED";
	
	private static final char EXCLUDED_OWNER_SEPARATOR = ',';
	
	private Logger logger = LoggerFactory.getLogger(ErfTask.class);
	
	private long id;

	private String name = null;
	private List<String> groupNames = new ArrayList<String>();

	private String module = null;

	/** Holds information about the current claim state */
	private ClaimInfo claimInfo = null;

	/** The status of ERF */
	private ErfTaskStatus erfStatus = ErfTaskStatus.UNKNOWN;

	/** Holds the action which operates on this task object */
	private List<AbstractTaskAction> taskActions = new ArrayList<AbstractTaskAction>();

	private HumanTaskInfo htInfo;

	private String specRev;

	private String specId;

	/**
	 * Constructor
	 * @param specId
	 * @param specRev
	 * @param htInfo
	 * @param currentUser
	 */
	public ErfTask(String specId, String specRev, HumanTaskInfo htInfo, SessionUser currentUser) {
		
		this.specId = specId;
		this.specRev = specRev;
		
		this.htInfo = htInfo;
		// htInfo must be non-null here, because it is dereferenced before any check;
		// getHTVariables later tolerates null, but construction does not.
		this.id = htInfo.getTaskId();
		// All field initializers, including propertyChangeSupport, run before this body. setName
		// therefore works, but no listener can be registered yet, so the event reaches nobody.
		this.setName(TaskUtils.replaceVersionInfo(htInfo.getTaskName()));
		
		//set claim info 
		this.setClaimInfo(htInfo.getClaimInfo());
		
		//find excluded users list
		Map<String, HumanTaskVariable> htVariables = htInfo.getHTVariables();
		
		if (htVariables != null) {

			if (htVariables.containsKey("excludedOwner")
							&& htVariables.get("excludedOwner") != null) {
				try {
					// A single-valued variable holds one string, while a multi-valued one holds an
					// array whose elements may each be comma-separated.
					if(htVariables.get("excludedOwner").isSingleValue()) {
						//single object string
						String usernameString = htVariables.get("excludedOwner").getValueString();
						// Commons-lang split drops empty tokens, so "a,,b" gives ["a","b"], but it
						// does not trim: "a, b" gives "a" and " b". A null string yields null, the
						// loop then throws, and the catch below marks the task INVALID.
						String[] split = StringUtils.split(usernameString, EXCLUDED_OWNER_SEPARATOR);
						for (String username : split) {
							if (!StringUtils.isEmpty(username)) {
								// excludedUsers is declared further down, but it is already
								// initialized because field initializers run before the
								// constructor body.
								excludedUsers.add(username);
							}
						}
					}
					else {
						String[] excludedOwnersArray = htVariables.get("excludedOwner").getValue();
						for (String usernameString : excludedOwnersArray) {
							String[] split = StringUtils.split(usernameString, EXCLUDED_OWNER_SEPARATOR);
							for (String username : split) {
								if (!StringUtils.isEmpty(username)) {
									excludedUsers.add(username);
								}
							}
						}
					}
					
	
					//do we have an excluded owner?
					if (excludedUsers.contains(currentUser.getUserPrincipalName())) {
						erfStatus = ErfTaskStatus.BUDDYCHECK_REQUIRED;
					}
				} catch (Exception e) {
					// Any failure while reading excluded owners marks the task INVALID, and
					// setErfStatus will then refuse every later change.
					erfStatus = ErfTaskStatus.INVALID;
					
					logger.error("Could not get the user id of the excluded owner", e);
				}
			}
			
			// add the module info if available
			try {
				// An absent or null module variable leaves module null, so hasModule stays false.
				if (htVariables.containsKey(EMServiceBRMSConst.MODULENAME) &&
						htInfo.getHTVariables().get(EMServiceBRMSConst.MODULENAME) != null) {
					this.setModule(htVariables.get(EMServiceBRMSConst.MODULENAME).getValueString());
				}
			} catch (Exception e) {
				erfStatus = ErfTaskStatus.INVALID;
				logger.error("Get module from human task info failed", e);
			}
		} else {
			// Without variables there are no excluded users and no module, and the task is marked
			// INVALID.
			erfStatus = ErfTaskStatus.INVALID;
			logger.error("HumanTask Variables map is not set!");
		}

		//get groups belonging to task
		try {
			// A failure here is only logged and does not mark the task INVALID; groupNames then
			// stays empty. A null list also lands here, because addAll throws on it.
			List<String> groups = htInfo.getGroups();
			groupNames.addAll(groups);
		} catch (Exception e) {
			logger.error("Get group from human task info failed", e);
		}
		
	}

	public String getSpecId() {
		return specId;
	}

	public String getSpecRev() {
 		return specRev;
	}
	
	// ////////////////////////////////////////////////////
	/**
	 * Getter
	 */
	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	/**
	 * Setter
	 * @param name
	 */
	public void setName(String name) {
		String oldName = this.name;
		
		this.name = name;
		
		firePropertyChange(PROPERTY_NAME, oldName, name);
	}

	public List<String> getGroupNames() {
		// The returned list is a read-only view, so callers see later changes but cannot modify
		// the list.
		return Collections.unmodifiableList(groupNames);
	}

	/**
	 * Groups ["A","B"] give "(A, B)", and no groups give "()".
	 */
	public String getGroupNamesAsString() {
		StringBuilder sb = new StringBuilder();
		sb.append('(');
		for (String groupName : getGroupNames()) {
			sb.append(groupName);
			sb.append(GROUPNAME_SEPARATOR);
		}
		if (!groupNames.isEmpty()) {
			// Removes the trailing ", " left after the last group; it is skipped when the list is
			// empty, so the opening bracket is kept.
			sb.setLength(sb.length() - GROUPNAME_SEPARATOR.length());
		}
		sb.append(')');
		return sb.toString();
	}
	
	public boolean hasModule() {
		// Returns true only for a non-null, non-empty module, so "" counts as no module.
		return module != null && module.length() > 0;
	}
	
	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		String oldModule = this.module;
		
		this.module = module;
	
		firePropertyChange(PROPERTY_MODULE, oldModule, module);
	}

	public ClaimInfo getClaimInfo() {
		return claimInfo;
	}

	public void setClaimInfo(ClaimInfo claimInfo) {
		ClaimInfo oldClaimInfo = this.claimInfo;
		
		this.claimInfo = claimInfo;
		
		firePropertyChange(PROPERTY_CLAIM_INFO, oldClaimInfo, claimInfo);
	}

	public ErfTaskStatus getErfTaskStatus() {
		return erfStatus;
	}

	public void setErfStatus(ErfTaskStatus erfStatus) throws Exception {
		ErfTaskStatus oldStatus = this.erfStatus;
		
		// INVALID is terminal: the exception is thrown before any event, so listeners never see a
		// transition out of INVALID.
		if(oldStatus == ErfTaskStatus.INVALID) {
			throw new Exception("Cannot change the status of an invalid erf task");
		}
		else {
			this.erfStatus = erfStatus;		
		}
		
		// Setting the same non-null status again fires nothing, because of the equality check in
		// firePropertyChange.
		firePropertyChange(PROPERTY_ERF_STATUS, oldStatus, this.erfStatus);
	}
	
	/**
	 * Access the HT Variables of the ERF task
	 * @return
	 */
	public Map<String, HumanTaskVariable> getHTVariables()
	{
		// With no htInfo a new empty map is returned, so entries put into it are not kept.
		return (htInfo!=null ? htInfo.getHTVariables() : new HashMap<>());
	}
	
	public Collection<ErfTaskAction> getHumanTaskActions() 
	{
		List<ErfTaskAction> list = new ArrayList<ErfTaskAction>();
		// New ErfTaskAction wrappers are created on each call, so comments set on one result do
		// not show up in another call's list.
		for( IHumanTaskAction htAction: htInfo.getHTActions() ) {
			list.add(new ErfTaskAction(htAction));
		}
		return list;
	}
	
	
	/**
	 * Getter
	 * @return {@link #taskActions}
	 */
	public List<AbstractTaskAction> getTaskActions() {
		return Collections.unmodifiableList(taskActions);
	}
	/**
	 * Adds the given {@link AbstractTaskAction} to this task.<br>
	 * Note: the action must not have a parent to work!
	 * 
	 * @param action The given action
	 * @return {@code true} if the action is added to the parent; {@code false} if not
	 */
	public boolean addTaskAction(AbstractTaskAction action) {
		boolean result = false;
		
		// A null action is ignored and false is returned, without an exception.
		if (action != null) {
			// This also throws when the parent is already this task, so the same action cannot be
			// added twice through this method.
			if (action.getParent() != null) {
				throw new IllegalStateException("The given action has already a parent!");
			}
			else {
				// The parent is set before the list insert, so listeners receiving the added event
				// see an action already linked to this task.
				action.setParent(this);
				result = this.taskActions.add(action);
				
				if (result) {
					firePropertyChange(PROPERTY_TASK_ACTION_ADDED, null, action);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Removes the given {@link AbstractTaskAction} from this task and clears its parent.
	 * 
	 * @param action The given action
	 * @return {@code true} if the action is removed from the parent; {@code false} if not
	 */
	public boolean removeTaskAction(AbstractTaskAction action) {
		boolean result = false;
		
		result = this.taskActions.remove(action);
		// The parent of any non-null action is cleared, even when the action was not in this list
		// and nothing was removed.
		if (action != null) {
			action.setParent(null);
		}
		
		if (result) {
			// The removed action is sent as the new value with a null old value, so the event
			// always passes the equality check.
			firePropertyChange(PROPERTY_TASK_ACTION_REMOVED, null, action);
		}
		
		return result;
	}
	
	//------------------------------------------------------------
	// Buddy check related
	//------------------------------------------------------------
	private Set<String> excludedUsers = new HashSet<>();

	public boolean hasExcludedUsers() {
		return excludedUsers != null && !excludedUsers.isEmpty();
	}

	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	
	/**
	 * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(PropertyChangeListener)
	 */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
    	// Null listeners are silently ignored here and in the other registration methods.
    	if (listener != null) {
    		propertyChangeSupport.addPropertyChangeListener(listener);
    	}
    }
    
	/**
	 * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(PropertyChangeListener)
	 */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
    	if (listener != null) {
    		propertyChangeSupport.removePropertyChangeListener(listener);
    	}
    }
    
	/**
	 * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(String, PropertyChangeListener)
	 */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    	if (listener != null) {
    		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    	}
    }
    
	/**
	 * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(String, PropertyChangeListener)
	 */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    	if (listener != null) {
    		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    	}
    }
    
	/**
	 * Calls the PropertyChangeSupport to notify listeners about changes
	 * @param propertyName
	 * @param oldValue
	 * @param newValue
	 */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    	// Suppresses events when both values are non-null and equal, for example when a name "X"
    	// is replaced by "X". A change from null to null still reaches PropertyChangeSupport.
    	if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
    		return;
    	}
    	propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

	@Override
	public String toString() {
		
		String claimText;
		// For example, id 42, module "M" and claim user "u" give "Task 42 for M is claimed by u".
		claimText = (getClaimInfo() != null ? "claimed by " + getClaimInfo().getClaimUser() : "not claimed");

		String moduleText = (((getModule() != null) && (getModule().length() > 0)) ? " for " + getModule() : "");
		
		return "Task " + getId() + moduleText + " is " + claimText;
	}
	
	/**
	 * Because this is a HashSet, duplicate registrations collapse into one and the notification
	 * order is unspecified. All access locks on the set itself.
	 */
	private final Collection<ErfTaskExecutionListener> taskExecutionListeners = new HashSet<ErfTaskExecutionListener>();
	
	public void addErfTaskExecutionListener( ErfTaskExecutionListener listener ) {
		synchronized ( taskExecutionListeners ) {
			taskExecutionListeners.add(listener);
		}
	}
	public void removeErfTaskExecutionListener( ErfTaskExecutionListener listener ) {
		synchronized (taskExecutionListeners) {
			taskExecutionListeners.remove(listener);
		}
	}
	
	/**
	 * With no listeners, the input map is returned unchanged. Otherwise every listener receives
	 * the same original parameter map, not the previous listener's output, and their results are
	 * combined by TaskUtils.mergeParams starting from null. The callbacks run while the lock is
	 * held.
	 */
	protected Map<String,Object> fireBeforeExecution( Map<String,Object> parameter ) {
		synchronized (taskExecutionListeners) {
			if( taskExecutionListeners.isEmpty() ) {
				return parameter;
			}
			
			Map<String,Object> result = null;
			logger.info("fireBeforeExecution "+parameter);
			for( ErfTaskExecutionListener l: taskExecutionListeners ) {
				
				result = TaskUtils.mergeParams(result, l.beforeExecution(parameter));
			}
			return result;
		}
	}
	
	/**
	 * Works like fireBeforeExecution, but calls afterExecution on each listener.
	 */
	protected Map<String,Object> fireAfterExecution( Map<String,Object> parameter ) {
		synchronized (taskExecutionListeners) {
			if( taskExecutionListeners.isEmpty() ) {
				return parameter;
			}
			
			Map<String,Object> result = null;
			logger.info("fireAfterExecution "+parameter);
			for( ErfTaskExecutionListener l: taskExecutionListeners ) {
				result = TaskUtils.mergeParams(result, l.afterExecution(parameter));
			}
			return result;
		}
	}
}
