// Stand-in for the SiView setup-manager proxy data struct BrSearchCriteria_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrSearchCriteria_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private int maxResults;
	private BrFieldSearchCriterias_struct[] fieldSearchCriterias;

	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	public BrFieldSearchCriterias_struct[] getFieldSearchCriterias() {
		return fieldSearchCriterias;
	}

	public void setFieldSearchCriterias(BrFieldSearchCriterias_struct[] fieldSearchCriterias) {
		this.fieldSearchCriterias = fieldSearchCriterias;
	}
}
