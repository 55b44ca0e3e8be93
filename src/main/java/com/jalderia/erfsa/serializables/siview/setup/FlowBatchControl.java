/*
 * Flow batch settings of one PD operation: a section control category, a batch name, a
 * target-operation flag, an offset time, and batch size and wafer count limits. The owning
 * operation is fixed at construction because there is no setter. The numeric fields start at zero
 * and the name at an empty string, while sectionControlCategory starts null. No check relates
 * minBatchSize to maxBatchSize.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class FlowBatchControl implements Serializable
{
	private static final long serialVersionUID = 1742500883378845928L;
	
	private AbstractPDOperation parent = null;
	private String sectionControlCategory;
	private String flowBatchName = "";
	private boolean targetOperation = false;
	private double offsetTime = 0;
	private int maxBatchSize = 0;
	private int minBatchSize = 0;
	private int minWaferCount = 0;
	
	public FlowBatchControl(AbstractPDOperation parent)
	{
		this.parent = parent;
	}

	public AbstractPDOperation getParent() 
	{
		return parent;
	}

	public String getSectionControlCategory() {
		return sectionControlCategory;
	}

	public void setSectionControlCategory(String sectionControlCategory) {
		this.sectionControlCategory = sectionControlCategory;
	}

	public String getFlowBatchName() {
		return flowBatchName;
	}

	public void setFlowBatchName(String flowBatchName) {
		this.flowBatchName = flowBatchName;
	}

	public boolean isTargetOperation() {
		return targetOperation;
	}

	public void setTargetOperation(boolean targetOperation) {
		this.targetOperation = targetOperation;
	}

	public double getOffsetTime() {
		return offsetTime;
	}

	public void setOffsetTime(double offsetTime) {
		this.offsetTime = offsetTime;
	}

	public int getMaxBatchSize() {
		return maxBatchSize;
	}

	public void setMaxBatchSize(int maxBatchSize) {
		this.maxBatchSize = maxBatchSize;
	}

	public int getMinBatchSize() {
		return minBatchSize;
	}

	public void setMinBatchSize(int minBatchSize) {
		this.minBatchSize = minBatchSize;
	}

	public int getMinWaferCount() {
		return minWaferCount;
	}

	public void setMinWaferCount(int minWaferCount) {
		this.minWaferCount = minWaferCount;
	}
	
	
	public String toString()
	{
		// With a non-null parent this reads parent.getPd().getSourcePD().getOperId(), so the
		// parent needs an ExportPD that was built from a source PD.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).
				append("parent", parent==null ? "null" : this.getClass().getSimpleName()+" "+parent.getPd().getSourcePD().getOperId()).
				append("sectionControlCategory",sectionControlCategory).
				append("flowBatchName",flowBatchName).
				append("targetOperation", targetOperation).
				append("offsetTime",offsetTime).
				append("maxBatchSize",maxBatchSize).
				append("minBatchSize",minBatchSize).
				append("minWaferCount",minWaferCount).
				toString();
	}
}
