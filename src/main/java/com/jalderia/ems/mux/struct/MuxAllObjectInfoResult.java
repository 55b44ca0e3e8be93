/*
 * Serializable wrapper around the object records an SM search returned; the list is stored as
 * given at construction and handed back uncopied by its getter.
 */
package com.jalderia.ems.mux.struct;

import com.ibm.siview.workflow.connector.siviewproxy.client.BrObjectInfo_struct;
import java.io.Serializable;
import java.util.List;

/**
 * Objects found by an SM search.
 */
public class MuxAllObjectInfoResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<BrObjectInfo_struct> objectInfoSequence;

	public MuxAllObjectInfoResult(List<BrObjectInfo_struct> objectInfoSequence) {
		this.objectInfoSequence = objectInfoSequence;
	}

	public List<BrObjectInfo_struct> getObjectInfoSequence() {
		return objectInfoSequence;
	}
}
