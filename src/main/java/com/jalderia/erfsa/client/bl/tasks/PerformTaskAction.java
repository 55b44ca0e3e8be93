/*
 * Drives one button of a human task in one of two modes fixed at construction: running the task's
 * default action directly, or claiming the task if needed and letting the user pick an action in a
 * modal dialog. The constructor picks the mode, the matching init method caches state, and
 * update() refreshes name, description and enabled state from that state before the inherited
 * update runs. On execution both modes open the task with a parameter map tagged with their
 * source, then complete it (through the dialog when a comment is required or a choice is needed)
 * and close it.
 */
package com.jalderia.erfsa.client.bl.tasks;

import com.jalderia.brms.client.interfaces.messaging.data.actions.CommentType;
import com.jalderia.erfsa.client.gui.Helper;
import com.jalderia.erfsa.client.gui.PanelErfsaService;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action for perform task actions. The action has two modes: executing a default action or execute other action.
 * In the second case a modal dialog is opened for selecting an action.
 * 
 */
public class PerformTaskAction extends AbstractTaskAction {
	// button names and descriptions for human task actions
	private static final String BUTTON_DESC_DEFAULT_TASK_ACTION = "Default task action";
	private static final String BUTTON_DESC_NO_DEFAULT_TASK_ACTION = "No default task action";
	private static final String BUTTON_TEXT_NO_DEFAULT = "no default";

	private static final String BUTTON_TEXT_CLAIMED = "Other Choices";
	private static final String BUTTON_TEXT_NOT_CLAIMED = "Execute";
	private static final String BUTTON_DESC_CLAIMED = "Open dialog with available actions";
	private static final String BUTTON_DESC_NOT_CLAIMED = "Open dialog with available actions";
	private Logger logger = LoggerFactory.getLogger(PerformTaskAction.class);
	/**
	 * Mode switch set once in the constructor; update and executeAction both branch on it.
	 */
	private boolean defaultAction = false;
	/**
	 * Display name of the default action captured at construction; null means the task had no
	 * default action then, which drives the "no default" label.
	 */
	private String defaultActionName = null;

	private ErfTask erfTask;
	private ErfTaskAction erfTaskAction;
	
	public PerformTaskAction(ErfTask task, PanelErfsaService panel) {
		this(task, panel, false);
	}

	public PerformTaskAction(ErfTask task, PanelErfsaService panel, boolean defaultAction) {
		super(panel, task);
		this.erfTask = task;
		this.defaultAction = defaultAction;
		if (defaultAction)
			initDefaultAction();
		else
			initOtherChoices();
		// Called after the init method so the mode-specific update sees the cached default action
		// and its name.
		update();
	}
    private void initDefaultAction(){
    	this.setType(TaskActionType.DO_DEFAULT);
	    // Cached once here; executeDefaultAction fetches the default action again instead of
	    // reading this field.
	    erfTaskAction = getDefaultTaskAction();
		defaultActionName = erfTaskAction != null ? erfTaskAction.getDisplayName() : null;
		setInvalid(defaultActionName == null);   	
    }
    private void initOtherChoices(){
		this.setType(TaskActionType.DO_TASK);
		// Re-evaluates the label when the claim changes, e.g. switching from "Execute" to "Other
		// Choices" once the task is claimed.
		erfTask.addPropertyChangeListener("PROPERTY_CLAIM_INFO", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				update();
			}
		});
		// Invalid if the only action is the default action.
		setInvalid(erfTask.getHumanTaskActions().size() == 1 && getDefaultTaskAction() != null);
    	
    } 
	/**
	 * Update default task actions and other choices.
	 */
	@Override
	protected void update() {
        
		if(defaultAction)
	      updateDefaultAction();
		else
	      updateOtherChoices();
        super.update();
   }
		
	private void updateDefaultAction() {
		setName(defaultActionName != null ? defaultActionName : BUTTON_TEXT_NO_DEFAULT);
		setDescription(defaultActionName != null ? BUTTON_DESC_DEFAULT_TASK_ACTION : BUTTON_DESC_NO_DEFAULT_TASK_ACTION);
		// A default action whose comment type is anything but NotAllowed is not offered as a
		// one-click default: the button shows the "no default" text and is disabled regardless of
		// the claim.
		if(erfTaskAction != null && erfTaskAction.getCommentType() != CommentType.NotAllowed) {
			setName(BUTTON_TEXT_NO_DEFAULT);
			setDescription(BUTTON_DESC_NO_DEFAULT_TASK_ACTION);
			setEnabled(false);		
		}
		else
			setEnabled(!isClaimedByOtherUser() && defaultActionName != null);
	}
	private void updateOtherChoices() {
		boolean claimed = erfTask.getClaimInfo() != null;
		setName(claimed ? BUTTON_TEXT_CLAIMED : BUTTON_TEXT_NOT_CLAIMED);
		setDescription(claimed ? BUTTON_DESC_CLAIMED : BUTTON_DESC_NOT_CLAIMED);
		// Enabled only when at least one human task action exists and another user does not hold
		// the claim; an unclaimed task still enables it, because execution claims first.
		setEnabled(!isClaimedByOtherUser() && erfTask.getHumanTaskActions().size() > 0);
		
	}
	
	@Override
	protected void executeAction(ActionEvent e) throws Exception {
		if (defaultAction)
			executeDefaultAction();
		else
			executeOtherChoices();
	}

	private void executeDefaultAction() throws Exception {
		ErfTaskAction dialogAction = getDefaultTaskAction();
		// Looked up again rather than using erfTaskAction, so a task without a default, or one
		// whose action lacks an underlying human task action, only logs an error.
		if (dialogAction == null || dialogAction.getHtAction() == null){
			logger.error("Task does not have a default action");
			return;
		}
		
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(TaskConstants.PARAM_ACTION_SOURCE, TaskConstants.SOURCE_DEFAULT_ACTION);
		Map<String, Object> params = openTask(parameters);
		
		// openTask returns the map that the later steps read and extend; when TaskUtils.hasNoError
		// rejects it, nothing is completed or closed.
		if (TaskUtils.hasNoError(params)) {
			params.put(TaskConstants.PARAM_ACTION_STATE, dialogAction.getHtAction().getState());
			// An empty comment is supplied when openTask left none, so completion always finds the
			// comment key.
			if (!params.containsKey(TaskConstants.PARAM_ACTION_COMMENT)) {
				params.put(TaskConstants.PARAM_ACTION_COMMENT, "");
			}
			Object param = params.get(TaskConstants.PARAM_COMMENT_REQUIRED);
			// Only a Boolean true counts; a missing key or a value of any other type completes
			// directly without asking the user.
			if (param instanceof Boolean && (Boolean) param) {
				params = completeWithDialog(params);
			}
			else
				params = completeTask(params);
		    // Close runs after either completion branch, also when the dialog returned no action
		    // and nothing was completed.
		    params = closeTask(params);
		}
	}


	private void executeOtherChoices() throws Exception {
        logger.info("autoClaim");
		// An unclaimed task is claimed first; claimTask(true) may still leave the claim empty,
		// hence the second check below.
		if (erfTask.getClaimInfo() == null) {
			claimTask(true);
		}
		
		if (erfTask.getClaimInfo() != null){
			logger.debug("Task is claimed, showing modal dialog");
			HashMap<String, Object> parameters = new HashMap<String,Object>();
			parameters.put(TaskConstants.PARAM_ACTION_SOURCE, TaskConstants.SOURCE_OTHER_CHOICES);
			Map<String, Object> params = openTask(parameters);
			
			if (TaskUtils.hasNoError(params)) {
                params = completeWithDialog(params);
			    params = closeTask(params);
			}
		}
		else
		{
			logger.warn("Task is not claimed.");
		}
	}
	
	/**
	 * Hides the progress indicator while the modal dialog is open and shows it again afterwards. A
	 * null result returns params unchanged without completing; an action without an underlying
	 * human task action shows an error message; otherwise the chosen state and comment overwrite
	 * the map entries before completeTask.
	 */
	private Map<String, Object> completeWithDialog(Map<String, Object> params) throws Exception {
		getPanel().hideProgress();
		ErfTaskAction action = getDialogActionResult(erfTask, params);
		getPanel().displayProgress("Performing task action");
		
		if (action != null) {
			if (action.getHtAction() == null) {
				getPanel().showMessage("Complete task failed: no valid action was submitted.", "Complete failed", new String[]{"Ok"});
			}
			else {
				params.put(TaskConstants.PARAM_ACTION_STATE, action.getHtAction().getState());
				params.put(TaskConstants.PARAM_ACTION_COMMENT, action.getComment());
				params = completeTask(params);
			}
		}
		return params;
	}
	
	private ErfTaskAction getDialogActionResult(ErfTask performErfTask, Map<String, Object> params) {
		Frame frame = Helper.findFrame(getPanel());
		ModalTaskDialog dialog = new ModalTaskDialog(frame);
		dialog.setErfTask(performErfTask);
		
		// The comment-required flag and the caption come from the map returned by openTask; a
		// blank or non-string caption keeps the dialog's own label.
		Object param = params.get(TaskConstants.PARAM_COMMENT_REQUIRED);
		if (param instanceof Boolean && (Boolean)param) {
			dialog.setCommentRequired(true);
		}
		param = params.get(TaskConstants.PARAM_ACTION_COMMENT_CAPTION);
		if (param instanceof String && StringUtils.isNotBlank((String)param)) {
			dialog.setCommentLabel((String)param);
			
		}
		// setVisible blocks until the modal dialog closes, after which the chosen action is read
		// and the dialog disposed.
		dialog.setVisible(true);
		ErfTaskAction result = dialog.getDialogActionResult();
		dialog.dispose();
		return result;
	}

}
