/*
 * Collects the outcome of repairing a spec: the resulting spec, a list of repair items and a list
 * of PD values that could not be repaired. Callers add entries one at a time and read them back
 * through read-only views.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class RepairErfResult implements Serializable {

	private static final long serialVersionUID = -6788024635887432120L;
	
	private SerializableErfSpec erfSpec;
	private List<RepairErfItem> repairItemList;
	private List<PD> unrepairablePDList;
	
	public RepairErfResult() {
		repairItemList = new ArrayList<RepairErfItem>();
		unrepairablePDList = new ArrayList<PD>();
	}
	
	/**
	 * True when either list has at least one entry; for example, no repair items but one
	 * unrepairable PD still counts as a change.
	 */
	public boolean hasChanges() {
		return !repairItemList.isEmpty() || !unrepairablePDList.isEmpty();
	}
	
	public SerializableErfSpec getErfSpec() {
		return erfSpec;
	}

	public void setErfSpec(SerializableErfSpec erfSpec) {
		this.erfSpec = erfSpec;
	}

	/**
	 * The view is unmodifiable but live: items added later through addRepairItem show up in a list
	 * obtained earlier.
	 */
	public List<RepairErfItem> getRepairItemList() {
		return Collections.unmodifiableList(repairItemList);
	}

	public void addRepairItem(RepairErfItem repairItem) {
		this.repairItemList.add(repairItem);
	}

	/**
	 * Same live, read-only view as getRepairItemList; new entries go in through addUnrepairablePD.
	 */
	public List<PD> getUnrepairablePDList() {
		return Collections.unmodifiableList(unrepairablePDList);
	}

	public void addUnrepairablePD(PD pd) {
		this.unrepairablePDList.add(pd);
	}
	
	
	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("erfSpec",erfSpec)
				.append("repairItemList",repairItemList)
				.append("unrepairablePDList",unrepairablePDList)
				.toString();
	}

}
