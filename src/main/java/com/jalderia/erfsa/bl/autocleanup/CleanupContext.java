/*
 * Carries the state of one cleanup run: the erf spec, session user and cleanup mode fixed at build
 * time, a mux service attached afterwards, and four result holders for compilation, validation,
 * execution and recovery. It can only be created through the nested Builder, because the
 * constructor is private. The result holders start empty and have no setters, so later stages fill
 * them in place through their getters.
 */
package com.jalderia.erfsa.bl.autocleanup;

import com.jalderia.erfsa.bl.mux.MuxService;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.serializables.SessionUser;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class CleanupContext implements Serializable{

	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = -8836197127946008820L;

	/**
	 * Full is the default both here and in the Builder; UnusedObjects is the only other choice.
	 */
	public enum CleanupMode {
    	
    	/**
    	 * Performs a comprehensive cleanup with route detach 
    	 */
    	Full,
    	/**
    	 * Cleans up only unused objects
    	 */
    	UnusedObjects
    }
	
	/**
	 * The mux service used for the cleanup; not serialized
	 */
	private transient MuxService muxService;
	
	private SerializableErfSpec erfSpec;
	
	private SessionUser sessionUser;
	
	private CleanupMode cleanupMode = CleanupMode.Full;
	
	private CleanupCompilationResult cleanupCompilationResult = new CleanupCompilationResult();
	
	private List<ValidationResultItem> cleanupValidationResults = new ArrayList<ValidationResultItem>();
	
	private CleanupExecutionResult cleanupExecutionResult = new CleanupExecutionResult();
	
	private CleanupRecoveryResult cleanupRecoveryResult = new CleanupRecoveryResult();
	
	
	/**
	 * Copies the three builder values. The builder's mode overwrites the field default, so
	 * building with cleanupMode(null) gives a null mode.
	 */
	private CleanupContext(Builder builder){
		erfSpec = builder.erfSpec;
		sessionUser = builder.sessionUser;
		cleanupMode = builder.cleanupMode;
	}
	

	public SerializableErfSpec getErfSpec() {
		return erfSpec;
	}


	public SessionUser getSessionUser() {
		return sessionUser;
	}


	/**
	 * Because the field is transient, this returns null after deserialization until setMuxService
	 * is called again.
	 */
	public MuxService getMuxService() {
		return muxService;
	}

	public void setMuxService(MuxService muxService) {
		this.muxService = muxService;
	}


	public CleanupMode getCleanupMode() {
		return cleanupMode;
	}


	public void setCleanupMode(CleanupMode cleanupMode) {
		this.cleanupMode = cleanupMode;
	}

	public CleanupCompilationResult getCleanupCompilationResult() {
		return cleanupCompilationResult;
	}

	public List<ValidationResultItem> getCleanupValidationResults() {
		return cleanupValidationResults;
	}

	public CleanupExecutionResult getCleanupExecutionResult() {
		return cleanupExecutionResult;
	}

	public CleanupRecoveryResult getCleanupRecoveryResult() {
		return cleanupRecoveryResult;
	}
	
	
	/**
	 * Leaves out muxService; the nested results print through their own toString.
	 */
	@Override
	public String toString(){
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("erfSpec",erfSpec)
				.append("sessionUser",sessionUser)
				.append("cleanupMode",cleanupMode)
				.append("cleanupCompilationResult",cleanupCompilationResult)
				.append("cleanupValidationResults",cleanupValidationResults)
				.append("cleanupExecutionResult",cleanupExecutionResult)
				.append("cleanupRecoveryResult",cleanupRecoveryResult)
				.toString();
	}
	
	/**
	 * Each setter returns the builder for chaining. Values left unset stay null, except the mode,
	 * which stays Full. build can be called more than once and gives a fresh context each time,
	 * with every context sharing the same spec and user objects.
	 */
	public static class Builder {
		
		private SerializableErfSpec erfSpec;
		
		private SessionUser sessionUser;
		
		private CleanupMode cleanupMode = CleanupMode.Full;
		
		public Builder(){
			
		}
		
		public Builder erfSpec(SerializableErfSpec value){
			erfSpec=value;
			return this;
		}
		
		public Builder sessionUser(SessionUser value){
			sessionUser=value;
			return this;
		}
		
		public Builder cleanupMode(CleanupMode value){
			cleanupMode=value;
			return this;
		}
		
		public CleanupContext build(){
			return new CleanupContext(this);
		}
	}

}
