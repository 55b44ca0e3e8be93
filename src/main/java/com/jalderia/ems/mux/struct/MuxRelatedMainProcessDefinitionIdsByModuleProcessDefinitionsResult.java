/*
 * Serializable pair of lists of main-PD records that use given module PDs: one list for released
 * main PDs and one for their mirrors, both with the same element type. Each list is stored at
 * construction and returned without copying.
 */
package com.jalderia.ems.mux.struct;

import com.ibm.siview.workflow.connector.siviewproxy.client.BrRelatedMainProcessDefinitionData_struct;
import java.io.Serializable;
import java.util.List;

/**
 * Main PDs that use the given module PDs: released ones and checked-out working copies (mirrors).
 */
public class MuxRelatedMainProcessDefinitionIdsByModuleProcessDefinitionsResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitions;
	private final List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitionMirrors;

	/**
	 * Both parameters have the same type, so only the argument order decides which list counts as
	 * released and which as mirrors; a swap still compiles.
	 */
	public MuxRelatedMainProcessDefinitionIdsByModuleProcessDefinitionsResult(List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitions, List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitionMirrors) {
		this.relatedMainProcessDefinitions = relatedMainProcessDefinitions;
		this.relatedMainProcessDefinitionMirrors = relatedMainProcessDefinitionMirrors;
	}

	public List<BrRelatedMainProcessDefinitionData_struct> getRelatedMainProcessDefinitions() {
		return relatedMainProcessDefinitions;
	}

	public List<BrRelatedMainProcessDefinitionData_struct> getRelatedMainProcessDefinitionMirrors() {
		return relatedMainProcessDefinitionMirrors;
	}
}
