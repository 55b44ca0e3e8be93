/*
 * Serializable wrapper for the main-object records of an SM search, told apart from the general
 * object result by its element type; the list is stored and returned as given, without copying.
 */
package com.jalderia.ems.mux.struct;

import com.ibm.siview.workflow.connector.siviewproxy.client.BrMainObjectInfo_struct;
import java.io.Serializable;
import java.util.List;

/**
 * Main objects (main PDs) found by an SM search.
 */
public class MuxAllMainObjectInfoResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<BrMainObjectInfo_struct> objectInfoSequence;

	public MuxAllMainObjectInfoResult(List<BrMainObjectInfo_struct> objectInfoSequence) {
		this.objectInfoSequence = objectInfoSequence;
	}

	public List<BrMainObjectInfo_struct> getObjectInfoSequence() {
		return objectInfoSequence;
	}
}
