package com.jalderia.erfsa.client.bl.tasks;

import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.tasks.ITaskValidator;
import com.jalderia.erfsa.client.gui.util.PanelProgressUtil;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AbstractTaskAction implements TaskActionListener with functionality.<br>
 * <br>
 *
 * Common functionalities from the standard implementations are put into this abstract class.<br>
 * AbstractTaskAction should be further extended to provide an executeAction method
 * implementation, which is called when the action is triggered.<br>
 * PropertyChangeEvents are triggered, if propertys changed.<br>
 *
 * AbstractTaskAction is an ActionListener which is intended to be attached to an AbstractButton.
 *
 */
public abstract class AbstractTaskAction implements TaskActionListener {

    public static final String PERFORMING_TASK_ACTION = "Performing task action";
    public static final String NOTIFICATION_COMPLETE_TASK = "Complete HumanTask";
    public static final String NOTIFICATION_CLAIM = "Claim HumanTask";
    public static final String NOTIFICATION_RELEASE = "Release HumanTask";
    
    protected static final String BUTTON_TEXT_NOT_AVAILABLE =
            "Not available";
    protected static final String BUTTON_DESC_BUDDY_CHECK =
            "Task must be done by another person.";
    protected static final String BUTTON_DESC_NOT_IN_ROLE =
            "Insufficient privileges to perform task operation";
    /**
     * Property change event type to name a property.
     */
    public static final String PROPERTY_NAME = "PROPERTY_NAME";
    /**
     * Property change event type to name a property.
     */
    public static final String PROPERTY_ICON = "PROPERTY_ICON";
    /**
     * Property change event type to name a property.
     */
    public static final String PROPERTY_DESCRIPTION = "PROPERTY_DESCRIPTION";
    /**
     * Property change event type to name a property.
     */
    public static final String PROPERTY_ENABLED = "PROPERTY_ENABLED";
    /**
     * Property change event type to name a property.
     */
    public static final String PROPERTY_INVALID = "PROPERTY_INVALID";
    /**
     * Property change event type to name a property.
     */
    public static final String PROPERTY_TYPE = "PROPERTY_TYPE";



    /**
     * SLF4J Logger for this class. <br>
     * initialized with
     * {@link org.slf4j.LoggerFactory#getLogger(java.lang.Class) getLogger}
     * <code>(AbstractTaskAction.class)</code><br>
     */
    private Logger logger = LoggerFactory.getLogger(AbstractTaskAction.class);
    // Properties Start
    private String name = null;
    private Icon icon;
    private String description = null;
    private boolean enabled = true;
    private TaskActionType type = TaskActionType.UNSPECIFIED;
    private boolean invalid = false;
    private ErfTask parent = null;
    // Properties End
    // Task the action belongs to
    private ErfTask erfTask = null;
    // gui panel that can be used, for example to visualize blocking task is performing
    private PanelErfsaService panel = null;

    /**
     * Creates a new instance. Description is not be filled.
     *
     * @param panel gui panel that can be used, for example to visualize blocking task is performing
     * @param task associated task
     */
    public AbstractTaskAction(PanelErfsaService panel, ErfTask task) {
        this.panel = panel;
        erfTask = task;
    }

    /**
     * Implement the task tasks to execute.
     *
     * @param e event
     * @throws Exception Exception
     */
    abstract protected void executeAction(ActionEvent e) throws Exception;

    /**
     * Override this function to dynamically adapt action state.<br>
     * Use PropertyChangeEvents to inform observers about changes.
     */
    protected void update() {
        // A task waiting for a buddy check must be done by another person, so the action is shown
        // as not available.
        boolean buddyCheck = ErfTaskStatus.BUDDYCHECK_REQUIRED.equals(erfTask.getErfTaskStatus());
        if (buddyCheck) {
            setName(BUTTON_TEXT_NOT_AVAILABLE);
            setDescription(BUTTON_DESC_BUDDY_CHECK);
        }
        // The role check runs after the buddy check, so when both fail its description is the one
        // left on the button.
        boolean inTaskRole = isInTaskRole();
        if (!inTaskRole) {
            setName(BUTTON_TEXT_NOT_AVAILABLE);
            setDescription(BUTTON_DESC_NOT_IN_ROLE);
        }
        // Only ever narrows: an action already disabled or invalid stays disabled, and buddy check
        // or missing role can only switch it off, never on.
        setEnabled(enabled && !buddyCheck && inTaskRole);
    }

    /**
     * Check if user can execute the task. The user's roles must contain all group names
     * assigned to the task.
     *
     * @return true, if the user can execute the task
     */
    private boolean isInTaskRole() {
        boolean result = false;
        if (erfTask != null) {
            // Assumes a panel is present whenever a task is set; a null panel here ends in a
            // NullPointerException.
            Vector<String> roles = panel.getErfsaService().getPermissionManager().getSessionUser().getRoles();
            List<String> groupNames = new ArrayList<>(erfTask.getGroupNames());
            // Subset test: every group name of the task must be among the user's roles. Example:
            // groups [A, B], roles [A, C] leaves [B], so the user is not in role; a task with no
            // groups always passes.
            groupNames.removeAll(roles);
            result = groupNames.isEmpty();
        }
        return result;
    }

    // ActionListener

    /**
     * Handling of actionPerformed events. Executes the action in the background and shows a
     * message if it failed.
     *
     * @see AbstractTaskAction#executeAction(ActionEvent)
     * @param e event
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        logger.info("actionPerformed");
        // Checked before the worker starts so a missing task fails at once on the calling thread
        // instead of inside the background job.
        if (erfTask == null) {
            throw new NullPointerException("The action needs a task to inform all execution listeners before and after execution.");
        }
        final ActionEvent event = e;
        // The action runs off the event thread so the GUI stays responsive; done() runs back on
        // the event thread and reports failures.
        SwingWorker<Boolean, Void> sw = new SwingWorker<Boolean, Void>() {

            @Override
            protected Boolean doInBackground() throws Exception {
                boolean success = false;
                try {
                    if (hasPanel()) {
                        getPanel().displayProgress("Performing task action");
                    }
                    logger.info("Performing task action: " + getName());
                    executeAction(event);
                    logger.info("Perform task action finished: " + getName());
                    success = true;
                } finally {
                    if (hasPanel()) {
                        getPanel().hideProgress();
                    }
                }
                return success;
            }

            @Override
            protected void done() {
                Boolean success = false;
                Throwable cause = null;
                try {
                    // get() rethrows a failure from doInBackground wrapped in an
                    // ExecutionException, so the real error is that exception's cause.
                    success = get();
                } catch (InterruptedException ex) {
                    success = false;
                    cause = ex;
                } catch (ExecutionException ex) {
                    success = false;
                    cause = ex;
                } catch (Exception ex) {
                    success = false;
                    cause = ex;
                }
                if (!success) {
                    // Show message about Exception and cause in GUI
                    StringBuilder sb = new StringBuilder();
                    sb.append("Failed to perform task operation ");
                    sb.append(erfTask.getName());
                    // For a wrapped failure the inner message is shown, since the wrapper's own
                    // message is usually just the cause's class and text.
                    if (cause != null && cause.getCause() != null) {
                        sb.append("\n");
                        sb.append(cause.getCause().getMessage());
                        logger.error("Error performing task " + this.getClass().getSimpleName(), cause);
                    } else if (cause != null) {
                        sb.append("\n");
                        sb.append(cause.getMessage());
                        logger.error("Error performing task " + this.getClass().getSimpleName(), cause);
                    } else {
                        logger.error("Error performing task " + sb.toString());
                    }
                    // Falls back to a plain option dialog without a parent when no panel is
                    // available.
                    if (getPanel() != null) {
                        getPanel().showMessage(sb.toString(), "Task execution", new String[]{"Ok"}, true);
                    } else {
                        JOptionPane.showOptionDialog(null,
                                sb.toString(), "Task operation", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{"Ok"}, "Ok");
                    }
                }
                super.done();
            }
        };
        sw.execute();
    }

    /**
     * Returns the task action marked as default action, null otherwise.
     *
     * @return default task action
     */
    protected ErfTaskAction getDefaultTaskAction() {
        // The first action flagged as default wins; later flagged ones are ignored.
        if (erfTask != null && erfTask.getHumanTaskActions() != null) {
            for (ErfTaskAction dialogAction : erfTask.getHumanTaskActions()) {
                if (dialogAction.isDefaultAction()) {
                    return dialogAction;
                }
            }
        }
        return null;
    }

    /**
     * Get icon.
     *
     * @return icon.
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Set icon.
     *
     * @param icon icon to set.
     */
    public void setIcon(Icon icon) {
        Icon oldIcon = this.icon;
        this.icon = icon;
        firePropertyChange(PROPERTY_ICON, oldIcon, icon);
    }

    /**
     * Get name.
     *
     * @return name.
     */
    public String getName() {
        return name;
    }

    /**
     * Set name.
     *
     * @param name name to set.
     */
    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldName, name);
    }

    /**
     * Get description.
     *
     * @return description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set description.
     *
     * @param description description to set.
     */
    public void setDescription(String description) {
        String oldDescription = this.description;
        this.description = description;
        firePropertyChange(PROPERTY_DESCRIPTION, oldDescription, description);
    }

    /**
     * Get enabled.
     *
     * @return enabled.
     */
    public boolean isEnabled() {
        // An invalid action reads as disabled even when its enabled flag is true; the flag itself
        // is kept so clearing invalid restores it.
        return enabled && !invalid;
    }

    /**
     * Set enabled.
     *
     * @param enabled enabled to set.
     */
    public void setEnabled(boolean enabled) {
        boolean oldEnabled = this.enabled;
        this.enabled = enabled;
        firePropertyChange(PROPERTY_ENABLED, oldEnabled, enabled);
    }

    /**
     * Get invalid.
     *
     * @return invalid.
     */
    public boolean isInvalid() {
        return invalid;
    }

    /**
     * Set invalid.
     *
     * @param invalid invalid to set.
     */
    public void setInvalid(boolean invalid) {
        boolean oldInvalid = this.invalid;
        this.invalid = invalid;
        firePropertyChange(PROPERTY_INVALID, oldInvalid, invalid);
    }

    /**
     * Get type.
     *
     * @return type.
     */
    public TaskActionType getType() {
        return type;
    }

    /**
     * Set type.
     *
     * @param type type to set.
     */
    public void setType(TaskActionType type) {
        TaskActionType oldType = this.type;
        this.type = type;
        firePropertyChange(PROPERTY_TYPE, oldType, type);
    }

    /**
     * Get parent.
     *
     * @return parent.
     */
    public ErfTask getParent() {
        return parent;
    }

    /**
     * Set parent.
     *
     * @param parent parent to set.
     */
    public void setParent(ErfTask parent) {
        this.parent = parent;
    }

    protected PanelErfsaService getPanel() {
        return this.panel;
    }

    protected void setPanel(PanelErfsaService panel) {
        this.panel = panel;
    }

    protected boolean hasPanel() {
        return this.panel != null;
    }

    /**
     * Return single error message from cause or combine all error messages of cause and causes
     * causes.
     *
     * @param cause Exception to check
     * @return error message
     */
    protected String getExceptionText(Exception cause) {
        StringBuilder sb = new StringBuilder();
        // Example: A caused by B caused by C gives B's and C's messages, one per line; A's own
        // message is used only when it has no cause.
        Throwable t = cause.getCause();
        if (t != null) {
            while (t != null) {
                sb.append(t.getMessage());
                sb.append("\n");
                t = t.getCause();
            }
        } else {
            sb.append(cause.getMessage());
        }
        return sb.toString();
    }

    /**
     * Returns true if task is claimed, user other than current user.
     *
     * @return true, if task is claimed by other user
     */
    protected boolean isClaimedByOtherUser() {
        // A claim can only be judged as someone else's when a panel is present to supply the
        // session user; without a panel this returns false.
        boolean claimedByOther = this.erfTask.getClaimInfo() != null
                && hasPanel()
                && !getPanel().getErfsaService().getSessionUser().getUserPrincipalName().equals(this.erfTask.getClaimInfo().getClaimUser());
        if (claimedByOther) {
            // update name for claimed task
            setName("Claimed");
            // Changes the button's name and description as a side effect, so calling this is not a
            // pure query.
            setDescription("Task is claimed" + (this.erfTask.getClaimInfo() != null ? " by " + this.erfTask.getClaimInfo().getClaimUser() : ""));
        }
        return claimedByOther;
    }

    /**
     * Execute the actual claim or release. Listeners are informed about execution.
     *
     * @param doClaim if true claim, otherwise release activity
     * @throws Exception Exception
     */
    protected void claimTask(boolean doClaim) throws Exception {
        logger.info("claimTask " + (doClaim ? "do claim" : "do release"));
        Map<String, Object> resultActionMap = TaskUtils.insertBaseTaskData(null, erfTask);
        // The "before" listeners see which of claim or release is requested and can veto it by
        // setting the error flag.
        resultActionMap.put("PARAM_ACTION_STATE", doClaim ? "ClaimTask" : "ReleaseTask");
        resultActionMap.put("PARAM_ACTION_COMMENT", "");
        resultActionMap = erfTask.fireBeforeExecution(resultActionMap);
        if (TaskUtils.hasNoError(resultActionMap)) {
            logger.debug("execute action " + this.getClass().getSimpleName());
            // Runs only when no "before" listener set the error flag; the "after" listeners are
            // notified only once the claim call has returned.
            WorkflowCallHelper.claimTask(getPanel().getErfsaService(), erfTask, doClaim, true);
            logger.debug("action " + this.getClass().getSimpleName() + " executed");
            resultActionMap = erfTask.fireAfterExecution(resultActionMap);
            if (TaskUtils.hasError(resultActionMap)) {
                logger.info("After action executed. Execution listener returned error flag for task: " + erfTask);
            }
        } else {
            logger.info(this.getClass().getSimpleName() + " NOT executed! Before action executed. Execution listener returned error flag for task: " + erfTask);
        }
        // done
        logger.debug("claimDone " + (doClaim ? "claimed" : "released"));
        // Refreshes the button either way, since the claim state may or may not have changed.
        update();
    }

    /**
     * Execute the actual complete activity. Perform validator check if there is such an object
     * available in parameters Map. Listeners are informed about execution.
     *
     * @param params parameter Map
     * @return result parameter Map
     * @throws Exception Exception
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> completeTask(Map<String, Object> params) throws Exception {
        logger.info("completeTask params: " + params);
        boolean success = false;
        params = TaskUtils.insertBaseTaskData(params, erfTask);
        // The error flag is reset first so a flag left over from an earlier run cannot block this
        // completion.
        params = TaskUtils.insertErrorFlag(params, false);
        String resultState = StringUtils.defaultString((String) params.get("PARAM_ACTION_STATE"));
        String comment = StringUtils.defaultString((String) params.get("PARAM_ACTION_COMMENT"));
        // execute listeners
        Map<String, Object> result = erfTask.fireBeforeExecution(params);
        if (TaskUtils.hasNoError(result)) {
            Map<String, String> taskformTemplateStateNames = panel.getErfsaService().getConfigManager().getTaskformTemplateStateNames();
            String rejectSetup = taskformTemplateStateNames.get("EFSA.WF.Task.SetupExecute.Reject.State");
            String rejectBuddy = taskformTemplateStateNames.get("EFSA.WF.Task.SetupBuddyCheck.Reject.State");
            // execute validator only if result state is other than reject
            if (!StringUtils.equals(resultState, rejectSetup) && !StringUtils.equals(resultState, rejectBuddy)) {
                boolean containsValidator = params.containsKey("PARAM_ACTION_VALIDATOR");
                if (containsValidator) {
                    Object object = params.get("PARAM_ACTION_VALIDATOR");
                    logger.debug("Validator in parameter map: " + object);
                    if (!(object instanceof ITaskValidator)) {
                        logger.error("Unsupported validator type: " + object);
                        JOptionPane.showMessageDialog(panel, "Unsupported validator for task: " + erfTask.getName(), "Task validation", JOptionPane.ERROR_MESSAGE);
                        // A validator of the wrong type aborts without completing, and the
                        // unchanged params are returned instead of the listener result.
                        return params;
                    }
                    ITaskValidator validator = (ITaskValidator) object;
                    // Progress is only switched on and off here when it was not already running,
                    // so a caller's progress is not ended early.
                    boolean initializing = PanelProgressUtil.getInstance().isInitializing();
                    // if not already initializing, setup progress dialog
                    if (!initializing) {
                        PanelProgressUtil.getInstance().setInitializing(true, "panelSetupPrep");
                    }
                    // execute validator check
                    boolean valid = false;
                    try {
                        valid = validator.validate(params);
                    } catch (Exception ex) {
                        logger.error("Error calling validator: " + ex.getMessage());
                    }
                    // cleanup progress dialog if it was not already initializing
                    if (!initializing) {
                        PanelProgressUtil.getInstance().setInitializing(false, "panelSetupPrep");
                    }
                    // error flag handling
                    params = TaskUtils.insertErrorFlag(params, !valid);
                    // done
                    logger.debug("Validator check returned: " + (valid ? "valid" : "invalid"));
                    if (!valid) {
                        return params;
                    }
                } else {
                    logger.debug("No validator in parameter map.");
                }
            } else {
                logger.debug("No validation required for result state: " + resultState);
            }
            // no comment set by parent but in params?
            boolean hasNewComment = StringUtils.isEmpty(comment)
                    && params.containsKey("PARAM_ACTION_COMMENT")
                    && StringUtils.isNotBlank((String) params.get("PARAM_ACTION_COMMENT"));
            if (hasNewComment) {
                comment = (String) params.get("PARAM_ACTION_COMMENT");
            }

            // comment build with prefix?
            Object commentReq = params.get("PARAM_COMMENT_REQUIRED");
            if (commentReq instanceof Boolean && ((Boolean) commentReq).booleanValue()) {

                Map<String, String> prefixMap = (Map<String, String>) params.get("PARAM_REQUIRED_COMMENT_PREFIXES");

                if (prefixMap != null) {
                    // is there a prefix for the given result state
                    String prefix = prefixMap.get(resultState);
                    // prefix available for given result state?
                    if (StringUtils.isNotBlank(prefix)) {
                        logger.debug("comment required, prefix given:" + prefix);
                        // Example: prefix "REJ: " and comment "bad data" give "REJ: bad data"; the
                        // prefix is only added when a comment is required and a prefix exists for
                        // the result state.
                        comment = prefix + comment;
                    } else {
                        logger.debug("comment required, no prefix given.");
                    }
                }
            }
            // do complete task
            logger.debug("execute complete action");
            // Completes the parent task, not this action's own task; the return value is only
            // logged.
            success = WorkflowCallHelper.complete(panel.getErfsaService(), getParent(), resultState, comment);
            logger.debug("action completed");
            // Execute listener
            result = erfTask.fireAfterExecution(params);
            // error handling
            if (TaskUtils.hasError(result)) {
                logger.info("After action executed. Execution listener returned error flag for task: " + erfTask);
            }
        } else {
            logger.info(this.getClass().getSimpleName() + " NOT executed! Before action executed. Execution listener returned error flag for task: " + erfTask);
        }
        logger.debug(MessageFormat.format("Complete task with action: \"{0}\" and comment: \"{1}\" returned: {2}", resultState, comment, success));
        // result
        return result;
    }

    /**
     * Execute tasks required when opening a task dialog. Listeners are informed about execution.
     *
     * @param parameters parameters Map
     * @return result parameter Map
     */
    protected Map<String, Object> openTask(Map<String, Object> parameters) {
        parameters = TaskUtils.insertBaseTaskData(parameters, erfTask);
        parameters = TaskUtils.insertErrorFlag(parameters, false);
        // Opening and closing a dialog both use the same action state, so listeners can tell them
        // apart only by whether they are called before or after execution.
        parameters.put("PARAM_ACTION_STATE", "TaskExecution");
        // execute listeners
        Map<String, Object> result = erfTask.fireBeforeExecution(parameters);
        // error handling
        if (TaskUtils.hasError(result)) {
            logger.info("Before task executed. Execution listener returned error flag for task: " + erfTask);
        }
        // result
        return result;
    }

    /**
     * Execute tasks required when closing a task dialog. Listeners are informed about execution.
     *
     * @param parameters parameters Map
     * @return result parameter Map
     */
    protected Map<String, Object> closeTask(Map<String, Object> parameters) {
        parameters = TaskUtils.insertBaseTaskData(parameters, erfTask);
        parameters = TaskUtils.insertErrorFlag(parameters, false);
        parameters.put("PARAM_ACTION_STATE", "TaskExecution");
        // execute listeners
        Map<String, Object> result = erfTask.fireAfterExecution(parameters);
        // error handling
        if (TaskUtils.hasError(result)) {
            logger.info("After task executed. Execution listener returned error flag for task: " + erfTask);
        }
        // result
        return result;
    }

    // Property change support
    private java.beans.PropertyChangeSupport propertyChangeSupport = new java.beans.PropertyChangeSupport(this);

    /**
     * Add PropertyChangeListener.
     *
     * @param listener listener.
     */
    public void addPropertyChangeListener(
            java.beans.PropertyChangeListener listener) {
        if (listener != null) {
            propertyChangeSupport.addPropertyChangeListener(listener);
        }
    }

    /**
     * Remove PropertyChangeListener.
     *
     * @param listener listener.
     */
    public void removePropertyChangeListener(
            java.beans.PropertyChangeListener listener) {
        if (listener != null) {
            propertyChangeSupport.removePropertyChangeListener(listener);
        }
    }

    /**
     * Add PropertyChangeListener for a specific property.
     *
     * @param propertyName The name of the property to listen on.
     * @param listener listener.
     */
    public void addPropertyChangeListener(String propertyName,
            java.beans.PropertyChangeListener listener) {
        if (listener != null) {
            propertyChangeSupport.addPropertyChangeListener(propertyName,
                    listener);
        }
    }

    /**
     * Remove PropertyChangeListener for a specific property.
     *
     * @param propertyName The name of the property that was listened on.
     * @param listener listener.
     */
    public void removePropertyChangeListener(String propertyName,
            java.beans.PropertyChangeListener listener) {
        if (listener != null) {
            propertyChangeSupport.removePropertyChangeListener(propertyName,
                    listener);
        }
    }

    /**
     * Fire PropertyChangeEvent.
     *
     * @param propertyName property name.
     * @param oldValue old value.
     * @param newValue new value.
     */
    protected void firePropertyChange(String propertyName, Object oldValue,
            Object newValue) {
        // Equal non-null values fire nothing; PropertyChangeSupport also skips the event when both
        // values are null.
        if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
            return;
        }
        propertyChangeSupport.firePropertyChange(propertyName, oldValue,
                newValue);
    }
}
