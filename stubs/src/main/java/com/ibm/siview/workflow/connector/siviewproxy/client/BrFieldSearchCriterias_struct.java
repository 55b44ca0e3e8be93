// Stand-in for the SiView setup-manager proxy data struct BrFieldSearchCriterias_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrFieldSearchCriterias_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fieldName;
	private String[] values;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String[] getValues() {
		return values;
	}

	public void setValues(String[] values) {
		this.values = values;
	}
}
