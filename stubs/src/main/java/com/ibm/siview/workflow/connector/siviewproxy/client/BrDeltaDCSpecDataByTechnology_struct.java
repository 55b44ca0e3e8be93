// Stand-in for the SiView setup-manager proxy data struct BrDeltaDCSpecDataByTechnology_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrDeltaDCSpecDataByTechnology_struct implements Serializable {
	private static final long serialVersionUID = 1L;
}
