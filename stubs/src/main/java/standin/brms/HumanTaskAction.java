// Stand-in for the BRMS engine's action of a human task (an outcome offered by the task form).
package standin.brms;

import com.jalderia.brms.client.interfaces.messaging.data.actions.CommentType;
import com.jalderia.brms.client.interfaces.messaging.data.actions.IHumanTaskAction;

public class HumanTaskAction implements IHumanTaskAction
{
	private static final long serialVersionUID = 1L;

	private final String displayName;
	private final String state;
	private final CommentType commentType;
	private final boolean defaultAction;

	public HumanTaskAction(String displayName, String state, CommentType commentType, boolean defaultAction)
	{
		this.displayName = displayName;
		this.state = state;
		this.commentType = commentType;
		this.defaultAction = defaultAction;
	}

	@Override
	public String getState()
	{
		return state;
	}

	@Override
	public String getDisplayName()
	{
		return displayName;
	}

	@Override
	public CommentType getCommentType()
	{
		return commentType;
	}

	@Override
	public boolean isDefaultAction()
	{
		return defaultAction;
	}

	@Override
	public String toString()
	{
		return displayName + "=" + state;
	}
}
