// Stand-in for the SiView inquiry of the user (script) parameters of an object, e.g. a lot.
package com.jalderia.fabgui.mes.siview.transaction;

import com.jalderia.fabgui.mes.siview.transaction.data.SiViewUser;
import com.jalderia.fabgui.mes.siview.transaction.data.UserParameterValue;
import com.jalderia.fabgui.mes.transaction.RMT;

public class TxUserParameterValueInq extends RMT
{
	private static final long serialVersionUID = 1L;

	private final String parameterClass;
	private final String identifier;
	private UserParameterValue[] parameters = new UserParameterValue[0];

	public TxUserParameterValueInq(SiViewUser user, String parameterClass, String identifier)
	{
		super(user);
		this.parameterClass = parameterClass;
		this.identifier = identifier;
	}

	public String getParameterClass() { return parameterClass; }
	public String getIdentifier() { return identifier; }
	public UserParameterValue[] getParameters() { return parameters; }
	public void setParameters(UserParameterValue[] parameters) { this.parameters = parameters; }
}
