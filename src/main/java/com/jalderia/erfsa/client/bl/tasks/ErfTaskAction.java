package com.jalderia.erfsa.client.bl.tasks;

import com.jalderia.brms.client.interfaces.messaging.data.actions.CommentType;
import com.jalderia.brms.client.interfaces.messaging.data.actions.IHumanTaskAction;

/**
 * Client side wrapper of one action (outcome) of a human task, holding the comment the user gives
 * with it.
 */
public class ErfTaskAction {

	private final IHumanTaskAction htAction;
	/**
	 * The only mutable state. It is null until setComment is called.
	 */
	private String comment;

	/**
	 * Display name, comment type and default flag are read from the wrapped action on every call.
	 */
	public ErfTaskAction(IHumanTaskAction htAction) {
		this.htAction = htAction;
	}

	public String getDisplayName() {
		return htAction.getDisplayName();
	}

	public CommentType getCommentType() {
		return htAction.getCommentType();
	}

	public IHumanTaskAction getHtAction() {
		return htAction;
	}

	public boolean isDefaultAction() {
		return htAction.isDefaultAction();
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
