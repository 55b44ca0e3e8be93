/*
 * Serializable record of an SM import's outcome: five lists of class-object ids, one per outcome
 * named by its field, plus one list of consistency-check results. All six lists are fixed at
 * construction and returned by their getters without copying. The class checks nothing about them,
 * so an id appears in more than one list only if the caller put it there.
 */
package com.jalderia.ems.mux.struct;

import com.ibm.siview.workflow.connector.siviewproxy.client.BrClassObjectId_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrObjectConsistencyCheckResult_struct;
import java.io.Serializable;
import java.util.List;

/**
 * Outcome of an SM import per object, and the violations of the consistency check.
 */
public class MuxSaveObjectForImportResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The five id lists sort the imported objects as their names say: created, updated, created
	 * with warning, updated with warning, rejected.
	 */
	private final List<BrClassObjectId_struct> createClassObjectIds;
	private final List<BrClassObjectId_struct> updateClassObjectIds;
	private final List<BrClassObjectId_struct> createWarningClassObjectIds;
	private final List<BrClassObjectId_struct> updateWarningClassObjectIds;
	private final List<BrClassObjectId_struct> rejectClassObjectIds;
	/**
	 * Violations found by the consistency check, kept as check-result structs rather than as
	 * object ids.
	 */
	private final List<BrObjectConsistencyCheckResult_struct> classObjectConsistencyCheckResultSequence;

	/**
	 * Arguments fill the fields in declaration order. The five id lists share one type, so
	 * swapping two of them compiles without complaint and silently mislabels the outcome.
	 */
	public MuxSaveObjectForImportResult(List<BrClassObjectId_struct> createClassObjectIds, List<BrClassObjectId_struct> updateClassObjectIds, List<BrClassObjectId_struct> createWarningClassObjectIds, List<BrClassObjectId_struct> updateWarningClassObjectIds, List<BrClassObjectId_struct> rejectClassObjectIds, List<BrObjectConsistencyCheckResult_struct> classObjectConsistencyCheckResultSequence) {
		this.createClassObjectIds = createClassObjectIds;
		this.updateClassObjectIds = updateClassObjectIds;
		this.createWarningClassObjectIds = createWarningClassObjectIds;
		this.updateWarningClassObjectIds = updateWarningClassObjectIds;
		this.rejectClassObjectIds = rejectClassObjectIds;
		this.classObjectConsistencyCheckResultSequence = classObjectConsistencyCheckResultSequence;
	}

	public List<BrClassObjectId_struct> getCreateClassObjectIds() {
		return createClassObjectIds;
	}

	public List<BrClassObjectId_struct> getUpdateClassObjectIds() {
		return updateClassObjectIds;
	}

	public List<BrClassObjectId_struct> getCreateWarningClassObjectIds() {
		return createWarningClassObjectIds;
	}

	public List<BrClassObjectId_struct> getUpdateWarningClassObjectIds() {
		return updateWarningClassObjectIds;
	}

	public List<BrClassObjectId_struct> getRejectClassObjectIds() {
		return rejectClassObjectIds;
	}

	public List<BrObjectConsistencyCheckResult_struct> getClassObjectConsistencyCheckResultSequence() {
		return classObjectConsistencyCheckResultSequence;
	}
}
