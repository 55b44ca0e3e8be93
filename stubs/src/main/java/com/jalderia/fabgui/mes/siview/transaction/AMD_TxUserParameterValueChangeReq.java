// Stand-in for the SiView transaction that adds, changes or deletes user (script) parameters of an object.
package com.jalderia.fabgui.mes.siview.transaction;

import com.jalderia.fabgui.mes.siview.transaction.data.SiViewUser;
import com.jalderia.fabgui.mes.siview.transaction.data.UserParameterValue;
import com.jalderia.fabgui.mes.transaction.RMT;

public class AMD_TxUserParameterValueChangeReq extends RMT
{
	private static final long serialVersionUID = 1L;

	private final String parameterClass;
	private final String identifier;
	private final UserParameterValue[] parameters;

	public AMD_TxUserParameterValueChangeReq(SiViewUser user, String parameterClass, String identifier,
		UserParameterValue[] parameters)
	{
		super(user);
		this.parameterClass = parameterClass;
		this.identifier = identifier;
		this.parameters = parameters;
	}

	public String getParameterClass() { return parameterClass; }
	public String getIdentifier() { return identifier; }
	public UserParameterValue[] getParameters() { return parameters; }
}
