/*
 * Holds the execution comment, lot count and lot names of a request as a serializable value. The
 * copy constructor copies all three fields, equals compares all three, and toString joins them
 * with spaces, passing a comma to Helper as the separator between lot names.
 */
package com.jalderia.erfsa.serializables.erfspec;

import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * ErfRequest. Request Info is Details Information.
 * 
 * 
 */
public class ErfRequest implements Serializable {
	private static final long serialVersionUID = 1014147102722535673L;

	private String m_sRequestCommentForExec = "";
	private int m_iRequestLotCount = 1;
	private List<String> m_vecRequestLotList = new Vector<String>();; // initializing with empty is okay only if not changed !
	
	public ErfRequest() {
	}
	
	public ErfRequest(ErfRequest rhs) {
		this.m_sRequestCommentForExec = rhs.m_sRequestCommentForExec;
		this.m_iRequestLotCount = rhs.m_iRequestLotCount;
		// Copies the lot names into a new Vector, so adding or removing lots on the copy leaves
		// the source's list unchanged.
		this.m_vecRequestLotList = new Vector<String>(rhs.m_vecRequestLotList);
	}

	public String toString() {
		return m_sRequestCommentForExec + " " + m_iRequestLotCount + " " + Helper.vector2String(m_vecRequestLotList, ",");
	}
	
	public boolean equals(Object o) {
		if (o instanceof ErfRequest) {
			ErfRequest rhs = (ErfRequest) o;
			// The lot lists are compared element by element in order, so the same names in a
			// different order are unequal.
			if (!this.m_sRequestCommentForExec.equals(rhs.m_sRequestCommentForExec))
				return false;
			if (this.m_iRequestLotCount != rhs.m_iRequestLotCount)
				return false;
			if (!this.m_vecRequestLotList.equals(rhs.m_vecRequestLotList))
				return false;
			return true;
		} else {
			return false;
		}
	}

	public void setRequestCommentForExec(String s) {
		// A null comment is stored as empty so that equals and toString can use the field without
		// a null check.
		m_sRequestCommentForExec = ((s == null) ? "" : s);
	}

	public String getRequestCommentForExec() {
		return m_sRequestCommentForExec;
	}

	public void setRequestLotCount(int i) {
		m_iRequestLotCount = i;
	}

	public int getRequestLotCount() {
		return m_iRequestLotCount;
	}

	public void setRequestLotnames(List<String> v) {
		// Keeps the caller's list itself rather than a copy, so later changes through either
		// reference are shared.
		m_vecRequestLotList = v; // List should be modifiable
	}

	public List<String> getRequestLotnames() {
		return m_vecRequestLotList;
	}
}
