/*
 * Models one operation inside a module process definition, holding its operation numbers and
 * mandatory flag plus a back-reference to the owning ExportModulePD. That back-reference drives
 * the inherited hooks. Sibling operations come from the parent's module operation list. The main
 * PD ID and the branch name are read by climbing the parent chain. Route data, meaning lag times
 * and scripts, can be moved onto a MainPDOperation.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ModulePDOperation extends AbstractPDOperation implements Serializable {
	private static final long serialVersionUID = 6199824497981766797L;
	private String operationNo;
	private String correspondingOpeNo;
	private String recycleSamplingOpeNo;
	private boolean mandatoryOperation;

	private ExportModulePD parent;

	public ModulePDOperation() {
		super();
		operationNo = "";
		correspondingOpeNo = "";
		recycleSamplingOpeNo = "";
		// New operations count as mandatory until setMandatoryOperation(false) is called.
		mandatoryOperation = true;
		parent = null;
	}

	/**
	 * Runs the no-arg constructor first for the defaults, then attaches the parent, the inherited
	 * pd and the operation number as given.
	 */
	public ModulePDOperation(final ExportModulePD parent, final ExportPD pd,
			final String operationNo) {
		this();
		this.parent = parent;
		this.pd = pd;
		this.operationNo = operationNo;
	}

	public ExportModulePD getParent() {
		return parent;
	}

	public void setParent(final ExportModulePD parent) {
		this.parent = parent;
	}

	public String getOperationNo() {
		return operationNo;
	}

	public void setOperationNo(final String operationNo) {
		// Unlike the constructor and the other string setters, this passes the value through
		// Helper.getStringEmpty before storing it.
		this.operationNo = Helper.getStringEmpty(operationNo);
	}

	public String getCorrespondingOpeNo() {
		return correspondingOpeNo;
	}

	public void setCorrespondingOpeNo(final String correspondingOpeNo) {
		this.correspondingOpeNo = correspondingOpeNo;
	}

	public String getRecycleSamplingOpeNo() {
		return recycleSamplingOpeNo;
	}

	public void setRecycleSamplingOpeNo(final String recycleSamplingOpeNo) {
		this.recycleSamplingOpeNo = recycleSamplingOpeNo;
	}

	public boolean getMandatoryOperation() {
		return mandatoryOperation;
	}

	public void setMandatoryOperation(final boolean mandatoryOperation) {
		this.mandatoryOperation = mandatoryOperation;
	}

	@Override
	public List<? extends AbstractPDOperation> getMyList() {
		// Needs parent set; returns the parent's own list of module operations, that is, this
		// operation's siblings.
		return parent.getModulePDOperations();
	}

	@Override
	public String getErfMainPDID() {
		// Climbs four levels up from the parent ExportModulePD and reads getMainPD there, so every
		// level must be present.
		return parent.getParent().getParent().getParent().getMainPD();
	}

	@Override
	public String toString() {
		// Writes only the parent's id, not the whole parent, and prints the text null when no
		// parent is set.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("parent", parent == null ? "null" : parent.getId())
				.append("super", super.toString())
				.append("operationNo", operationNo)
				.append("correspondingOpeNo", correspondingOpeNo)
				.append("recycleSamplingOpeNo", recycleSamplingOpeNo)
				.append("mandatoryOperation", mandatoryOperation)
				.toString();
	}

	public void migrateRouteDataTo(final MainPDOperation mainPDOperation) {
		// Lag times are moved before scripts; both helpers come from AbstractPDOperation and take
		// the target operation.
		moveLagtimes(mainPDOperation);
		moveScripts(mainPDOperation);
	}

	@Override
	public String getBranchName() {
		// Returns the identifier of the id two levels above the parent; any null link along the
		// way yields null instead of throwing.
		return parent != null && parent.getParent() != null && parent.getParent().getParent() != null &&
				parent.getParent().getParent().getId() != null ?
						parent.getParent().getParent().getId().getIdentifier() : null;
	}
}
