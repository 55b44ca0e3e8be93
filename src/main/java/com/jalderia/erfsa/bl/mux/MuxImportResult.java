/*
 * Carries the outcome of an M-UX import: a map from setup import state to the object identifiers
 * in that state, plus an optional consistency-check exception. Both are set on the nested Builder,
 * and build() passes the builder to the private constructor, which takes over its fields.
 */
package com.jalderia.erfsa.bl.mux;

import com.jalderia.ems.mux.MuxConsistencyCheckException;
import com.jalderia.erfsa.bl.autosetup.SetupContext;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MuxImportResult implements Serializable {
	
	private static final long serialVersionUID = -6830978450726683334L;

	private Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> importMap= new HashMap<SetupContext.SetupImportState, List<ObjectIdentifier_struct>>();
	private MuxConsistencyCheckException consistencyCheckException;
	
	private MuxImportResult(Builder builder) {
		// The builder's map reference is taken over, not copied, so the builder's map and the map
		// returned by getImportMap are the same object.
		importMap = builder.importMap;
		consistencyCheckException = builder.consistencyCheckException;
	}

	public Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> getImportMap() {
		return importMap;
	}
	
	public MuxConsistencyCheckException getConsistencyCheckException() {
		return consistencyCheckException;
	}

	public static class Builder {
		/**
		 * Starts empty, so build() without importMap() gives an empty map rather than null; an
		 * explicit importMap(null) still yields null.
		 */
		private Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> importMap= new HashMap<SetupContext.SetupImportState, List<ObjectIdentifier_struct>>();
		private MuxConsistencyCheckException consistencyCheckException;
		
		public Builder importMap(Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> value) {
			importMap = value;
			return this;
		}
				
		public Builder consistencyCheckException(MuxConsistencyCheckException value) {
			consistencyCheckException = value;
			return this;
		}
		
		public MuxImportResult build() {
			return new MuxImportResult(this);
		}
	}
}
