// Stand-in for the SiView setup-manager proxy data struct BrFlowBatchControlData__101 (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrFlowBatchControlData__101 implements Serializable {
	private static final long serialVersionUID = 1L;

	private double flowBatchingOffsetTime;
	private int maxBatchSize;
	private int minBatchSize;
	private int minWaferCount;
	private String name;
	private String sectionControlCategory;
	private boolean targetOperationFlag;

	public double getFlowBatchingOffsetTime() {
		return flowBatchingOffsetTime;
	}

	public void setFlowBatchingOffsetTime(double flowBatchingOffsetTime) {
		this.flowBatchingOffsetTime = flowBatchingOffsetTime;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSectionControlCategory() {
		return sectionControlCategory;
	}

	public void setSectionControlCategory(String sectionControlCategory) {
		this.sectionControlCategory = sectionControlCategory;
	}

	public boolean isTargetOperationFlag() {
		return targetOperationFlag;
	}

	public void setTargetOperationFlag(boolean targetOperationFlag) {
		this.targetOperationFlag = targetOperationFlag;
	}
}
