/*
 * Ordered list of operations, each with main PD, module PD id, PD, description, operation id and
 * sort number. The operations sit in a Vector, with a side set of PD ids for fast membership
 * tests. The six-argument add builds an Operation, appends it and records its PD. The index-based
 * getters read one field of the operation at a position. indexOf finds the first position for a
 * given main PD and operation id.
 */
package com.jalderia.erfsa.serializables;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class SerializableOperList extends Vector<SerializableOperList.Operation> implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Filled only by the six-argument add. Operations added through inherited Vector methods are
	 * not recorded, and removing an operation never drops its id from this set.
	 */
	private Set<String> knownPDIDs = new HashSet<String>();

	public static class Operation implements Serializable {

		private static final long serialVersionUID = 8131625963182561347L;
		public String mainPD;
		public String modPD_id;
		public String PD;
		public String PDDesc;
		public String OperId;
		public int sortnr;
		/**
		 * Not set by the constructor; starts empty and changes only by direct assignment to the
		 * public field.
		 */
		public String qtCriticality = "";

		public Operation(String mainPD, String modPD_id, String PD, String PDDesc, String OperId, int sortnr) {
			this.mainPD = mainPD;
			this.modPD_id = modPD_id;
			this.PD = PD;
			this.PDDesc = PDDesc;
			this.OperId = OperId;
			this.sortnr = sortnr;
		}


		public String getPD() {
			return PD;
		}

		public String getOperId() {
			return OperId;
		}

		public int getSortnr() {
			return sortnr;
		}

		public String toString() {
			return mainPD + " " + modPD_id + " " + PD + " " + PDDesc + " " + OperId + " " + sortnr;
		}
	}

	public SerializableOperList() {	
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Writes one line per operation, each ending with a newline; an empty list gives an empty
		// string.
		for(int i = 0; i < this.size(); i++) {
			sb.append(getOperation(i).toString()).append("\n");
		}
		return sb.toString();
	}

	public void add(String mainpd, String modpd_id, String pd, String pddesc, String operid, int sortnr) {
		Operation operation = new Operation(mainpd, modpd_id, pd, pddesc, operid, sortnr);
		this.add(operation);
		// A PD id added twice is stored once, so containsPDID keeps returning true for it.
		knownPDIDs.add(pd);
	}

	public Operation getOperation(int i) {
		// this needs to throw ArrayIndexOutOfBoundsException
		return super.get(i);
	}

	public boolean containsPDID(String PDID) {
		return knownPDIDs.contains(PDID);
	}

	public int size() {
		return super.size();
	}

	public String getPD(int i) {
		return getOperation(i).PD;
	}

	public String getPDDesc(int i) {
		return getOperation(i).PDDesc;
	}

	public String getOpId(int i) {
		return getOperation(i).OperId;
	}

	public int getSortNr(int i) {
		return getOperation(i).sortnr;
	}

	public String getMainPd(int i) {
		return getOperation(i).mainPD;
	}

	/**
	 * Linear scan that returns the first index where both main PD and operation id match, or -1
	 * when none does.
	 */
	public int indexOf(String mainpd, String operid) {
		for(int i = 0; i < this.size(); i++) {
			Operation o = getOperation(i);
			if(o.mainPD.equals(mainpd)) {
				if(o.OperId.equals(operid)) {
					return i;
				}
			}
		}
		return -1;
	}

}
