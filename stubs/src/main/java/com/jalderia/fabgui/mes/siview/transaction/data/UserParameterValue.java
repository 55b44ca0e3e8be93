// Stand-in for one user (script) parameter value of a SiView object, used by inquiry and change transactions.
package com.jalderia.fabgui.mes.siview.transaction.data;

import java.io.Serializable;

public class UserParameterValue implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int changeTyp;
	private String parameterName;
	private String dataType;
	private String keyValue;
	private String value;
	private boolean valueFlag;

	public int getChangeTyp() { return changeTyp; }
	public void setChangeTyp(int changeTyp) { this.changeTyp = changeTyp; }
	public String getParameterName() { return parameterName; }
	public void setParameterName(String parameterName) { this.parameterName = parameterName; }
	public void setDataType(String dataType) { this.dataType = dataType; }
	public void setKeyValue(String keyValue) { this.keyValue = keyValue; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public void setValueFlag(boolean valueFlag) { this.valueFlag = valueFlag; }
}
