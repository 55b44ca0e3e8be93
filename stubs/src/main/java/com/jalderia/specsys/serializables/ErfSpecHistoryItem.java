// Stand-in for the spec system's ERF spec history item (maker's SpecSys, not available): one
// approval-history row of an ERF spec or one of its sub-specs.
package com.jalderia.specsys.serializables;

import java.io.Serializable;
import java.util.Date;

public class ErfSpecHistoryItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String specType;
	private final Long historyIndex;
	private final Date timestamp;
	private final String specRevisionState;
	private final String specApprovalState;

	public ErfSpecHistoryItem(String specType, Long historyIndex, Date timestamp, String specRevisionState,
			String specApprovalState) {
		this.specType = specType;
		this.historyIndex = historyIndex;
		this.timestamp = timestamp;
		this.specRevisionState = specRevisionState;
		this.specApprovalState = specApprovalState;
	}

	public String getSpecType() {
		return specType;
	}

	public Long getHistoryIndex() {
		return historyIndex;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getSpecRevisionState() {
		return specRevisionState;
	}

	public String getSpecApprovalState() {
		return specApprovalState;
	}

	@Override
	public String toString() {
		return "ErfSpecHistoryItem[" + specType + " #" + historyIndex + ", " + timestamp + ", revstate="
				+ specRevisionState + ", approvalstate=" + specApprovalState + "]";
	}
}
