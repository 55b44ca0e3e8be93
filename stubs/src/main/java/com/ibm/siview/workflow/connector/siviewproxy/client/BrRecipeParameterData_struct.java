// Stand-in for the SiView setup-manager proxy data struct BrRecipeParameterData_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrRecipeParameterData_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String dataType;
	private String defaultValue;
	private String lowerLimit;
	private String name;
	private String tag;
	private String upperLimit;
	private boolean useCurrentValueFlag;

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getLowerLimit() {
		return lowerLimit;
	}

	public void setLowerLimit(String lowerLimit) {
		this.lowerLimit = lowerLimit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getUpperLimit() {
		return upperLimit;
	}

	public void setUpperLimit(String upperLimit) {
		this.upperLimit = upperLimit;
	}

	public boolean isUseCurrentValueFlag() {
		return useCurrentValueFlag;
	}

	public void setUseCurrentValueFlag(boolean useCurrentValueFlag) {
		this.useCurrentValueFlag = useCurrentValueFlag;
	}
}
