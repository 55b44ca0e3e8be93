package com.jalderia.erfsa.bl.mux;

import com.jalderia.ems.mux.MuxConfiguration;
import com.jalderia.erfsa.bl.autocleanup.CleanupContext;
import com.jalderia.erfsa.bl.autosetup.SetupContext;
import com.jalderia.erfsa.serializables.siview.setup.MainPD;
import com.jalderia.erfsa.util.SVHelper;
import com.jalderia.erfsa.util.ScriptProxy;
import com.jalderia.erfsa.util.ValidationResultUtils;
import com.jalderia.erfsa.util.VersionedID;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for smart matrix setup, cleanup and main PD queries against the configured M-UX.
 */
public class MuxMgr implements Serializable {

	private static final long serialVersionUID = -4645514663724120831L;

	/**
	 * Static, so it is not part of the serialized state and is available after deserialization;
	 * the serialized state is only the configuration.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MuxMgr.class);

	private MuxConfiguration muxConfiguration;
	private transient MuxService defaultMuxService;

	/**
	 * set mux configuration.
	 * 
	 * @param muxConfiugration mux configuration
	 */
	public void setConfiguration(MuxConfiguration muxConfiugration) {
		this.muxConfiguration = muxConfiugration;
		// Drops the cached default service so the next query builds one from the new
		// configuration.
		this.defaultMuxService = null;
	}
	
	public String getMuxSmDefaultUser() {
		return muxConfiguration.getSmDefaultUser();
	}

	/**
	 * Perform an auto setup process based on the setup context.
	 * The process calls the compile part of smart matrix. 
	 * 
	 * @param context the setup context
	 * @return the updated setup context
	 */
	public SetupContext autoSetupSMCompile(SetupContext context) {
		// Each run gets its own service for the session user; the finally block logs that user off
		// even when the script throws.
		MuxService muxService = MuxUtils.createMuxService(muxConfiguration, context.getSessionUser());
		context.setMuxService(muxService);
		try {
			SetupContext result = ScriptProxy.autoSetupSMCompile(context);
			return result;
		} finally {
			muxService.getMuxSmProxy().txLogoff(muxService.getMuxSmUser());	
		}
	}

	/**
	 * Perform an auto setup process based on the setup context.
	 * The process calls the validate part of smart matrix. 
	 * 
	 * @param context the setup context
	 * @return the updated setup context
	 */
	public SetupContext autoSetupSMValidate(SetupContext context) {
		MuxService muxService = MuxUtils.createMuxService(muxConfiguration, context.getSessionUser());
		context.setMuxService(muxService);
		try {
			SetupContext result = ScriptProxy.autoSetupSMValidate(context);
			return result;
		} finally {
			muxService.getMuxSmProxy().txLogoff(muxService.getMuxSmUser());	
		}
	}
	
	/**
	 * Perform an auto setup process based on the setup context.
	 * The process calls the execute part of smart matrix. 
	 * 
	 * @param context the setup context
	 * @param executionPhases that should be performed
	 * @return the updated setup context
	 */
	public SetupContext autoSetupSMExecute(SetupContext context, Set<SetupContext.SetupExecutionPhase> executionPhases) {
		MuxService muxService = MuxUtils.createMuxService(muxConfiguration, context.getSessionUser());
		context.setMuxService(muxService);
		try {
			// Only a set holding exactly Attachment takes the attachment-only path; any other set,
			// including one with Attachment plus other phases, goes through the general execute
			// script.
			if (EnumSet.of(SetupContext.SetupExecutionPhase.Attachment).equals(executionPhases)) {
				SetupContext result = ScriptProxy.autoSetupSMExecuteAttachment(context);
				return result;
			} else {
				SetupContext result = ScriptProxy.autoSetupSMExecute(context, executionPhases);
				return result;
			}
		} finally {
			muxService.getMuxSmProxy().txLogoff(muxService.getMuxSmUser());	
		}
	}
	
	/**
	 * Perform an auto setup process based on the setup context.
	 * The process calls the verify part of smart matrix. 
	 * 
	 * @param context the setup context
	 * @return the updated setup context
	 */	
	public SetupContext autoSetupSMVerify(SetupContext context, Set<SetupContext.SetupExecutionPhase> executionPhases) {
		MuxService muxService = MuxUtils.createMuxService(muxConfiguration, context.getSessionUser());
		context.setMuxService(muxService);
		try {		
			SetupContext result  = ScriptProxy.autoSetupSMVerify(context, executionPhases);
			// When Attachment is requested the attachment verify result replaces the general
			// verify result, which is then discarded; both scripts still run on the same context.
			if (executionPhases.contains(SetupContext.SetupExecutionPhase.Attachment)) {
				result = ScriptProxy.autoSetupSMVerifyAttachment(context);
			}
			return result;
		} finally {
			muxService.getMuxSmProxy().txLogoff(muxService.getMuxSmUser());	
		}
	}
	
	/**
	 * Perform an auto cleanup process based on the given cleanup context.
	 * The process calls the compile part of smart matrix. 
	 * 
	 * @param context the cleanup context
	 * @return the new cleanup context
	 */
	public CleanupContext autoCleanupSMCompile(CleanupContext context) {
		MuxService muxService = MuxUtils.createMuxService(muxConfiguration, context.getSessionUser());
		context.setMuxService(muxService);
		try {
			CleanupContext result = ScriptProxy.autoCleanupCompile(context);
			return result;
		} finally {
			muxService.getMuxSmProxy().txLogoff(muxService.getMuxSmUser());	
		}
	}

	/**
	 * Perform an auto cleanup process based on the given cleanup context.
	 * The process calls the validate part of smart matrix. 
	 * 
	 * @param context the cleanup context
	 * @return the new cleanup context
	 */
	public CleanupContext autoCleanupSMValidate(CleanupContext context) {
		MuxService muxService = MuxUtils.createMuxService(muxConfiguration, context.getSessionUser());
		context.setMuxService(muxService);
		try {
			CleanupContext result = ScriptProxy.autoCleanupValidate(context);
			return result;
		} finally {
			muxService.getMuxSmProxy().txLogoff(muxService.getMuxSmUser());	
		}
	}	

	/**
	 * Perform an auto cleanup process based on the given cleanup context.
	 * The process calls the execute part of smart matrix. 
	 * 
	 * @param context the cleanup context
	 * @return the new cleanup context
	 */
	public CleanupContext autoCleanupSMExecute(CleanupContext context) {
		// Refuses to execute while validation reported errors, before any M-UX session is opened.
		if (ValidationResultUtils.hasErrors(context.getCleanupValidationResults())) {
			throw new IllegalArgumentException("The cleanup context contains validation errors: " + ValidationResultUtils.toErrorString(context.getCleanupValidationResults()));
		}
		MuxService muxService = MuxUtils.createMuxService(muxConfiguration, context.getSessionUser());
		context.setMuxService(muxService);
		try {
			CleanupContext result = ScriptProxy.autoCleanupExecute(context);
			return result;
		} finally {
			muxService.getMuxSmProxy().txLogoff(muxService.getMuxSmUser());	
		}
	}
	
	/**
	 * Perform an auto cleanup process based on the given cleanup context.
	 * The process calls the recover part of smart matrix. 
	 * 
	 * @param context the cleanup context
	 * @return the new context
	 */
	public CleanupContext autoCleanupSMRecover(CleanupContext context) {
		// Recovery needs the execution results, so execute must have run first.
		if (context.getCleanupExecutionResult() == null) {
			throw new IllegalArgumentException("The cleanup context is missing the execution results");
		}
		// Nothing to recover without production main PDs; returns the same context without opening
		// a session.
		if (context.getCleanupExecutionResult().getProductionMainPDs().isEmpty()) {
			return context;
		}
		MuxService muxService = MuxUtils.createMuxService(muxConfiguration, context.getSessionUser());
		context.setMuxService(muxService);
		try {
			CleanupContext result = ScriptProxy.autoCleanupRecover(context);
			return result;
		} finally {
			muxService.getMuxSmProxy().txLogoff(muxService.getMuxSmUser());	
		}
	}
	
	/**
	 * Returns the main PDs for the given spec id and version, marking the obsolete ones.
	 * 
	 * @param specId the main PD id
	 * @param specVersion the main PD version, or null for all versions
	 * @return the found main PDs
	 */
	public List<MainPD> getMainPDIds(String specId, String specVersion) {

		List<MainPD> ids = new ArrayList<MainPD>();
		// Check all Main PDs
		MuxService muxService = getDefaultMuxService();
		// Uses the cached default service, not a per-user one, and never logs it off.
		List<ObjectIdentifier_struct> info = MuxQueryUtils.getMainPDInfo(muxService, specId, specVersion);
		for (ObjectIdentifier_struct elem : info) {
			String ident = elem.identifier;
			// Identifiers containing "##" are left out of the result.
			boolean considerVersion = !ident.contains("##");
			if (considerVersion) {
				ids.add(new MainPD(ident));
			}
		}
		
		// Obsolete entries only flag PDs already collected above; an obsolete ID not found in the
		// list is ignored.
		List<ObjectIdentifier_struct> infoObsolete = MuxQueryUtils.getMainPDInfoBeingObsolete(muxService, specId, specVersion);
		for (ObjectIdentifier_struct elem : infoObsolete) {
			MainPD obs = SVHelper.findVersIdInMainPDList(ids, new VersionedID(elem.getIdentifier()));
			if (obs != null) {
				obs.setObsolete(true);
			}
		}
		
		return ids;
	}

    /**
     * Lazily creates and caches the service; no synchronization, so two concurrent callers may
     * each create one.
     */
    private MuxService getDefaultMuxService() {
		MuxService muxService = defaultMuxService;
		if (muxService == null) {
			logger.debug("Initialize the default M-UX service with " + muxConfiguration);
			muxService = MuxUtils.createMuxService(muxConfiguration);
			defaultMuxService = muxService;
		}
		return muxService;
	}
}
