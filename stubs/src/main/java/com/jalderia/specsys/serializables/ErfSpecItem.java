// Stand-in for the spec system's ERF spec item (maker's SpecSys, not available): one ERF spec
// revision with its current revision state, its EMS ERF id and its workflow process instance.
package com.jalderia.specsys.serializables;

import java.io.Serializable;

public class ErfSpecItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int erfId;
	private final Long processInstance;
	private final String specId;
	private final String specRevision;
	private final String specRevisionState;

	public ErfSpecItem(int erfId, Long processInstance, String specId, String specRevision, String specRevisionState) {
		this.erfId = erfId;
		this.processInstance = processInstance;
		this.specId = specId;
		this.specRevision = specRevision;
		this.specRevisionState = specRevisionState;
	}

	public int getErfId() {
		return erfId;
	}

	public Long getProcessInstance() {
		return processInstance;
	}

	public String getSpecId() {
		return specId;
	}

	public String getSpecRevision() {
		return specRevision;
	}

	public String getSpecRevisionState() {
		return specRevisionState;
	}

	@Override
	public String toString() {
		return "ErfSpecItem[" + specId + "/" + specRevision + ", state=" + specRevisionState + ", erfId=" + erfId
				+ ", processInstance=" + processInstance + "]";
	}
}
