/*
 * Serializable wrapper for the consistency-check results of an SM transaction. The list is set
 * once, checked for nothing and returned as given, so it may be null or empty, just as the caller
 * supplied it.
 */
package com.jalderia.ems.mux.struct;

import com.ibm.siview.workflow.connector.siviewproxy.client.BrObjectConsistencyCheckResult_struct;
import java.io.Serializable;
import java.util.List;

/**
 * The violations the consistency check of an SM transaction found.
 */
public class MuxObjectInfoConsistencyCheckResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<BrObjectConsistencyCheckResult_struct> consistencyCheckSequence;

	public MuxObjectInfoConsistencyCheckResult(List<BrObjectConsistencyCheckResult_struct> consistencyCheckSequence) {
		this.consistencyCheckSequence = consistencyCheckSequence;
	}

	public List<BrObjectConsistencyCheckResult_struct> getConsistencyCheckSequence() {
		return consistencyCheckSequence;
	}
}
