/*
 * Caches the human tasks of one spec id and revision for a service panel, split into edit tasks
 * and setup tasks grouped by module, and reloads them from the server only when the cache is
 * marked dirty or a different spec is requested. Each loaded task is wrapped into an ErfTask
 * carrying its button actions and a status listener that marks the cache dirty when the task
 * completes. Registered ErfTaskListListeners are told to revalidate after every successful load
 * and after each completion. The two getters share one lock; the listener set is guarded by its
 * own monitor.
 */
package com.jalderia.erfsa.client.bl.tasks;

import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskVariable;
import com.jalderia.erfsa.client.gui.Helper;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.tasks.DialogTaskMember;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;

import org.apache.commons.lang.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskProxy {
    /**
     * Serialises the two getters, so a load and the reads of editTaskList and setupTasks never
     * interleave between them.
     */
    private final Object getTasksLockObject = new Object();

    private Logger logger = LoggerFactory.getLogger(TaskProxy.class);


    private PanelErfsaService parent;
    private PropertyChangeListener erfTaskPropertyListener;
    // list of erfTaskListListner's
    private final Collection<ErfTaskListListener> erfTaskListListeners = new HashSet<ErfTaskListListener>();
    /**
     * Rebuilt in place by loadTaskList; getEditErfTasks returns this same list object, so a
     * caller's reference sees the next reload's clear and refill.
     */
    private ArrayList<ErfTask> editTaskList = new ArrayList<ErfTask>();
    /**
     * Setup tasks keyed by module; tasks without a module sit under the empty string key.
     */
    private Map<String, List<ErfTask>> setupTasks = new HashMap<String, List<ErfTask>>();
    /**
     * Starts true so the first getter call always loads.
     */
    private boolean dirty = true;
    /**
     * Modules that getSetupTasks has been asked for by name; a request with a blank module returns
     * only tasks from modules not in this set.
     */
    private Set<String> knownModules = new HashSet<String>();
    private String formatSpecIdRev = "%s/%s";
    private String lastSpecId;
    private String lastSpecRev;
    
    public TaskProxy(final PanelErfsaService parent) {
        if (parent == null) {
            throw new IllegalArgumentException("Need a PanelErfsaService as parent to work with!");
        }
        this.parent = parent;
        // Registered on every built ErfTask; only a change to COMPLETED invalidates the cache and
        // triggers revalidation, other status changes are ignored.
        erfTaskPropertyListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getNewValue() instanceof ErfTaskStatus && evt.getNewValue() == ErfTaskStatus.COMPLETED) {
                    setDirty();
                    fireValidateAllTasks();
                }
            }
        };
    }
    
    public void setDirty() {
    	logger.info("TaskProxy list was set to dirty");
    	this.dirty = true;
    }
    
    public boolean isDirty() {
    	return dirty;
    }
    
    /**
     * Accepts only non-blank names not yet present and returns true when the name was added, e.g.
     * "m1" then "m1" again yields true then false.
     */
    public boolean addKnownModule(String moduleName) {
        if (moduleName != null 
                && moduleName.trim().length() > 0 
                && !knownModules.contains(moduleName)) {
            return knownModules.add(moduleName);
        }
        return false;
    }
    
    public void resetKnownModules() {
        knownModules.clear();
    }

    public List<ErfTask> getEditErfTasks(String specId, String specRev) {
        synchronized (getTasksLockObject) {
            boolean isOtherSpec = isOtherSpec(specId, specRev);
            logger.debug(MessageFormat.format("get edit tasks for spec {0}/{1}  -  isOtherSpec: {2}, isDirty: {3}", 
                    specId, specRev, Boolean.valueOf(isOtherSpec), Boolean.valueOf(isDirty())));
        	// Reloads on a dirty cache or a spec change; otherwise the cached list is returned
        	// untouched.
        	if (isDirty() || isOtherSpec) {
        		loadTaskList(specId, specRev);
        	}
            return this.editTaskList;
        }
    }

    private boolean isOtherSpec(String specId, String specRev) {
        // Both pairs are formatted as "id/rev" and compared, with null parts formatted as the text
        // "null". Example: last A/1 against requested A/2 differs, so the caller reloads.
        String last = String.format(formatSpecIdRev, lastSpecId, lastSpecRev);
        String current = String.format(formatSpecIdRev, specId, specRev);
        return ObjectUtils.compare(last, current) != 0;
    }
    
    public List<ErfTask> getSetupTasks(String specId, String specRev, String module) {
        synchronized (getTasksLockObject) {
            boolean isOtherSpec = isOtherSpec(specId, specRev);
            logger.debug(MessageFormat.format("get setup tasks for spec {0}/{1} for module \"{2}  -  isOtherSpec: {3}, isDirty: {4}"
                    , specId, specRev, module, Boolean.valueOf(isOtherSpec), Boolean.valueOf(isDirty())));
        	if (isDirty() || isOtherSpec) {
        		loadTaskList(specId, specRev);
        	}
        	// A null module is treated like a blank one.
        	if (module == null) {
        		module = "";
        	}
        	List<ErfTask> setupTaskList = new ArrayList<ErfTask>();
            // A named module is remembered as known and its own list is returned, or an empty list
            // if it has none. Example: after asking for "m1", a later blank request no longer
            // includes m1's tasks but still includes tasks under the empty key, since blank names
            // never enter knownModules.
            if (module.trim().length() > 0) {
                knownModules.add(module);
                // The list stored in setupTasks is returned itself, not a copy.
                setupTaskList = setupTasks.get(module);
                if (setupTaskList == null) {
                    setupTaskList = new ArrayList<ErfTask>();
                }
            } else {
                // Blank module: collects the tasks of every module not yet requested by name, in
                // the map's iteration order.
                for (Map.Entry<String, List<ErfTask>> moduleErfTaskEntry 
                        : setupTasks.entrySet()) {
                    if (!knownModules.contains(moduleErfTaskEntry.getKey())) {
                        setupTaskList.addAll(moduleErfTaskEntry.getValue());
                    }
                }
            }
        	return setupTaskList;
        }
    }
    
    /**
	 * Get the human task list for this specId and build ErfTask model objects for "edit" and "setup".
	 */
	protected void loadTaskList(String specId, String specRev) {
		logger.info(String.format("loadTaskList specId %s, specRev %s.", specId, specRev));

		HumanTaskListResult taskList = null;
		// Both caches are emptied before the server call, so a null spec id or a failed request
		// leaves them empty.
		editTaskList.clear();
		setupTasks.clear();
		// A null spec id returns without marking the cache clean or recording the spec, so the
		// next request tries again.
		if (specId == null)
			return;

		try {
			taskList = parent.getErfsaService().getServerInterface().getErfTaskListByErf(specId, specRev, true);
			// A null result still counts as a successful load: the caches stay empty and the cache
			// is marked clean below.
			if (taskList == null) {
				logger.info(String.format("Service responded no task list for specId %s, specRev %s.", specId, specRev));
			} else {
				logger.debug(String.format("Service responded %d human tasks for specId %s, specRev %s.", taskList.getHumanTaskInfo().size(), specId,
						specRev));

				// only edit tasks
				editTaskList.addAll(filterTaskList(specId, specRev, taskList, "edit"));
				// Edit tasks are ordered by their group names text; ObjectUtils.compare puts null
				// before any value.
				Collections.sort(editTaskList, new Comparator<ErfTask>() {
					@Override
					public int compare(ErfTask o1, ErfTask o2) {
						return ObjectUtils.compare(o1.getGroupNamesAsString(), o2.getGroupNamesAsString());
					}
				});

				// setup tasks by module
				buildModuleMap(filterTaskList(specId, specRev, taskList, "setup"), setupTasks);
			}
		} catch (Exception e) {
			// A failed load leaves the cache dirty, so the next request loads again.
			logger.error(String.format("Get human task list for specId %s, specRev %s failed.", specId, specRev), e);
			return;
		}
		// Reached only after a completed request; records the spec so isOtherSpec can spot a
		// switch, then notifies listeners, still inside the getters' lock when called from them.
		dirty = false;
		lastSpecId = specId;
		lastSpecRev = specRev;
		fireValidateAllTasks();
	}

	/**
	 * Groups tasks by module into the given map; a null list adds nothing.
	 */
	private void buildModuleMap(List<ErfTask> taskList, Map<String, List<ErfTask>> tasks) {
		if (taskList != null) {
			for (ErfTask erfTask : taskList) {
				String module = erfTask.getModule();
				if (module == null) {
					module = "";
				}
				if (tasks.containsKey(module)) {
					tasks.get(module).add(erfTask);
				} else {
					// modifiable list, further tasks of the same module are added later
					tasks.put(module, new ArrayList<ErfTask>(Arrays.asList(erfTask)));
				}
			}
		}
	}
    
	protected List<ErfTask> filterTaskList(String specId, String specRev, HumanTaskListResult taskList, String clientType) {
		List<ErfTask> erfTaskList = new ArrayList<ErfTask>();
		if (taskList != null) {
			for (HumanTaskInfo htInfo : taskList.getHumanTaskInfo()) {
				// Tasks without a clientType variable pass for every client type, so they appear
				// in both the edit and the setup lists, each time as a separately built ErfTask.
				// When reading the clientType value throws, the warning is logged and the task is
				// kept.
				if (htInfo.getHTVariables() != null && htInfo.getHTVariables().containsKey("clientType")) {
					try {
						if (!htInfo.getHTVariables().get("clientType").getValueString().equals(clientType))
							continue;
					} catch (Exception e) {
						logger.warn(String.format("Client type is not as expected a single value: %s.", htInfo.getHTVariables().get("clientType")), e);
					}
				}
				erfTaskList.add(buildErfTask(specId, specRev, htInfo));
			}
		}
		return erfTaskList;
	}


	private AbstractTaskAction createViewGroupMembersAction(final ErfTask task, PanelErfsaService parentPanel) {
        AbstractTaskAction viewGroupAction = new AbstractTaskAction(parentPanel, task) {
            @Override
            protected void executeAction(ActionEvent e) throws Exception {
                DialogTaskMember dialog = new DialogTaskMember(
                        getPanel().getErfsaService(), 
                        task.getGroupNames(), 
                        Helper.findFrame(getPanel()));
                dialog.setVisible(true);
            }
        };
        
        // Disabled when the task has no group names.
        viewGroupAction.setEnabled(!task.getGroupNames().isEmpty());
        
        String fileName = "email_group_16.png";
        // The icon is looked up relative to DialogTaskMember's package; a missing resource only
        // logs a warning and leaves the action without an icon.
        URL iconUrl = DialogTaskMember.class.getResource(fileName);
        if (iconUrl != null) {
            viewGroupAction.setIcon(new ImageIcon(iconUrl));
        } else {
            logger.warn("Can't find icon resource: " + fileName);
        }
          
        viewGroupAction.setDescription("Shows the members which can execute this task.");
        viewGroupAction.setType(TaskActionType.VIEW_TASK_MEMBERS);
        return viewGroupAction;
    }
    
    /**
     * Builds a ERF task with its task actions.
     * @param specId   an spec id
     * @param specRev  an spec revision
     * @param htInfo   the human task info
     * @return erfTask    the erf task
     */
    protected ErfTask buildErfTask(String specId, String specRev, HumanTaskInfo htInfo) {
        // Actions are added in a fixed order: view members, claim, the one-click default action,
        // then the other-choices action.
        ErfTask erfTask = new ErfTask(specId, specRev, htInfo, parent.getErfsaService().getSessionUser());
        
        AbstractTaskAction groupMembersAction = createViewGroupMembersAction(erfTask, parent);
        erfTask.addTaskAction(groupMembersAction);
        
        ClaimTaskAction claimTaskAction = new ClaimTaskAction(erfTask, parent);
        erfTask.addTaskAction(claimTaskAction);
        
        // if claimed, add default action
        if (erfTask.getClaimInfo() != null) {
            PerformTaskAction performTaskAction = new PerformTaskAction(erfTask, parent, true);
            erfTask.addTaskAction(performTaskAction);
        }
        
        PerformTaskAction dialogTaskAction = new PerformTaskAction(erfTask, parent);
        erfTask.addTaskAction(dialogTaskAction);
        
        // Links the task's status to the cache: completion marks it dirty and revalidates the
        // listeners.
        erfTask.addPropertyChangeListener("PROPERTY_ERF_STATUS", erfTaskPropertyListener);
        
        return erfTask;
    }
    
    /**
     * Add an erfTaskListListener to the notification list
     * @param listener   the ErfTaskListListener to add
     */
    public void addErfTaskListListener(ErfTaskListListener listener) {
        logger.info("addErfTaskListListener");
        synchronized (erfTaskListListeners) {
            // The set ignores duplicates, so the status is set only for a newly added listener.
            boolean added = erfTaskListListeners.add(listener);
            if (added) {
                listener.setStatus("was added");
            }
            logger.debug("Listener: " + listener);
        }
    }

    /**
     * Remove an erfTaskListListener from the notification list
     * @param listener   the ErfTaskListListener to remove
     */
    public void removeErfTaskListListener(ErfTaskListListener listener) {
        logger.info("removeErfTaskListListener");
        synchronized (erfTaskListListeners) {
            boolean removed = erfTaskListListeners.remove(listener);
            if (removed) {
                listener.setStatus("was removed");
            } 
            logger.debug("Listener: " + listener);
        }
    }

    protected void fireValidateAllTasks() {
        logger.info("fireValidateAllTasks");
        // Listeners run while the set's monitor is held, so adding or removing a listener from
        // another thread waits until the loop ends.
        synchronized (erfTaskListListeners) {
            for (ErfTaskListListener listener : erfTaskListListeners) {
                listener.validateAllTasks();
            }
        }
    }

    /**
     * Drops all listeners and known modules and forces the next getter call to reload; the cached
     * task lists stay as they are until then.
     */
    public void reset() {
        logger.info("Reset of TaskProxy");
        synchronized (erfTaskListListeners) {
            erfTaskListListeners.clear();
            resetKnownModules();
            setDirty();
        }
    }
    
   
}
