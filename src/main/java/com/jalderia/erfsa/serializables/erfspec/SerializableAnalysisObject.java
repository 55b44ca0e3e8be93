/*
 * Pairs an analysis id with its description for a listing. equals and hashCode both use only these
 * two values, so equal objects give equal hashes.
 */
package com.jalderia.erfsa.serializables.erfspec;

import java.io.Serializable;

/**
 * LEGACY: used for analysis listing plangroup
 * 
 * 
 */
public class SerializableAnalysisObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String toString() {
		return "" + idAnalysis + " " + analysisDescription;
	}

	public int hashCode() {
		// Sums the id and the description's hash. For example, descriptions hashing to 5 and 4
		// with ids 2 and 3 both give 7, and equals then tells them apart.
		return idAnalysis + analysisDescription.hashCode();
	}

	public boolean equals(Object o) {
		SerializableAnalysisObject x = (SerializableAnalysisObject) o;
		if (idAnalysis != x.idAnalysis)
			return false;
		if (!analysisDescription.equals(x.analysisDescription))
			return false;
		return true;
	}

	private int idAnalysis = 0;
	private String analysisDescription = "";

	public SerializableAnalysisObject(int analysisId, String analysisDesc) {
		idAnalysis = analysisId;
		analysisDescription = analysisDesc;
		// A null description becomes empty so that hashCode and equals can call methods on it.
		if (analysisDescription == null)
			analysisDescription	= "";
	}

	public int getAnalysisId() {
		return this.idAnalysis;
	}

	public String getAnalysisDesc() {
		return this.analysisDescription;
	}

}
