// Stand-in for the BRMS connector's human task action (one possible outcome of a task, sent back
// as the "result" of completeTask).
package com.jalderia.brms.client.interfaces.messaging.data.actions;

import java.io.Serializable;

public interface IHumanTaskAction extends Serializable
{
	/** the result value sent with completeTask */
	String getState();

	String getDisplayName();

	CommentType getCommentType();

	boolean isDefaultAction();
}
