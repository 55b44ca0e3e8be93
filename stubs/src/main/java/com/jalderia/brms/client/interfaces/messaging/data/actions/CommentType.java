// Stand-in for the BRMS connector's comment rule of a human task action.
package com.jalderia.brms.client.interfaces.messaging.data.actions;

public enum CommentType
{
	NotAllowed, Required, RequiredAndNotEmpty
}
