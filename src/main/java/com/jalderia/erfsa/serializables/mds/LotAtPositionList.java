/*
 * Keeps an ordered list of LotAtPosition entries and answers lookups over them. It can split the
 * list into sub-lists per split lot id, chosen by the ending of each main PD id, and caches each
 * sub-list by that id. Once marked invalid, the split lookup returns the whole list instead of
 * filtering.
 */
package com.jalderia.erfsa.serializables.mds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class LotAtPositionList implements Serializable {
	private static final long			serialVersionUID	= 4437081811645710648L;
	public static final String			ALL					= "All";
	private List<LotAtPosition>			elements			= new ArrayList<LotAtPosition>();
	/**
	 * Cache of sub-lists built by getElementsPerSplitlotid, keyed by the requested lot id.
	 */
	private HashMap<String, LotAtPositionList>	perLotId			= new HashMap<String, LotAtPositionList>();
	private String						nameMainPD			= ALL;
	private String						nameSplitLot		= ALL;
	private boolean						valid				= true;
	
	/**
	 * The main PD name starts empty here and is filled in only on sub-lists that match at least
	 * one entry. It replaces the "All" default.
	 */
	public LotAtPositionList(String nameSplitLot) {
		this.nameSplitLot = nameSplitLot;
		this.nameMainPD = "";

	}

	public LotAtPositionList() {
		this(ALL);
	}
	
	public String getNameMainPD() {
		return this.nameMainPD;
	}

	protected void setNameMainPD(String nameMainPD) {
		this.nameMainPD = nameMainPD;
		
	}
	
	public String getNameSplitLot() {
		return this.nameSplitLot;
	}
	
	public boolean isValid() {
		return valid;
	}
	
	public void setInValid() {
		valid=false;
	}

	public void add(LotAtPosition element) {
		elements.add(element);
	}
	
	public LotAtPosition get(int i) {
		return elements.get(i);
	}
	
	public List<LotAtPosition> getAllElements() {
		return elements;
	}
	
	public int size() {
		return elements.size();
	}
	
	public boolean isEmpty() {
		if (elements == null) return true;
		return elements.isEmpty();
	}
	
	/**
	 * An invalid list returns itself unfiltered. Otherwise an entry matches when its main PD id
	 * ends with lotid + ".01": for lotid "A", the id "X.A.01" matches. The sub-list is cached even
	 * when empty, so entries added after the first call for an id are not in its cached result.
	 */
	public LotAtPositionList getElementsPerSplitlotid(String lotid) {
		if (!isValid()) {
			return this;
		}
		
		LotAtPositionList result = perLotId.get(lotid);
		if (result != null) {
			return result;
		}
		String lastPart = lotid + ".01";
		result = new LotAtPositionList(lotid);
		for (LotAtPosition one : elements) {
			if (one.getMainPDid().endsWith(lastPart)) {
				result.add(one);
			}
		}
		if (!result.isEmpty()) {
			// The sub-list takes its main PD name from its first matching entry.
			result.setNameMainPD(result.get(0).getMainPDid());
		}
		perLotId.put(lotid, result);
		return result;
	}
	
	/**
	 * Returns each distinct operation number once. The HashSet does not keep list order.
	 */
	public Collection<String> getErOpeNos() {
		Collection<String> res = new HashSet<>();
		for (LotAtPosition lotAtPos : elements) {
			res.add(lotAtPos.getOpeNo());
		}
		return res;
	}

	/**
	 * Matches on a substring anywhere in the PD id, and returns true at the first hit.
	 */
	public boolean containsPDNamePart(String part) {
		for (LotAtPosition lotAtPos : elements) {
			if (lotAtPos.getPdid().indexOf(part) > -1) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Returns the PD id of the first entry with an equal operation number, or "" when none
	 * matches.
	 */
	public String getPDId(String opeNo) {
		for (LotAtPosition lotAtPos : elements) {
			if (lotAtPos.getOpeNo().equals(opeNo)) {
				return lotAtPos.getPdid();
			}
		}

		return "";
	}
}
