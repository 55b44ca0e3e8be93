package com.jalderia.erfsa.client.gui.cleanup;

import com.jalderia.erfsa.bl.autocleanup.CleanupContext;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.workerwizard.AbstractBackgroundTask;

import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * Background task - Execute the actions from the delete list
 *
 */
public class ExecutionTask extends AbstractBackgroundTask {

	/**
	 * Constructor
	 */
	public ExecutionTask(){
		setShortDescription("Perform the actions from the delete list ... This may take several minutes. Please be patient!");
		setInitialized(true);
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalderia.erfsa.client.gui.workerwizard.AbstractBackgroundTask#onExecute(java.util.Map)
	 */
	@Override
	protected void onExecute(Map<String, Object> binding) throws Exception {
		ErfsaService erfsaService = (ErfsaService) binding.get("ErfsaInterface");
	    CleanupContext cleanupContext = (CleanupContext) binding.get(CleanupWizard.CLEANUP_CONTEXT);
		try {
			// perform the execution
			cleanupContext = erfsaService.getServerInterface().autoCleanupSMExecute(cleanupContext);
			
			// try to recover production MainPDs that could not be checked in
			if(cleanupContext != null && cleanupContext.getCleanupExecutionResult().hasFailedProductionMainPDs()){
				cleanupContext = erfsaService.getServerInterface().autoCleanupSMRecover(cleanupContext);
			}
			// Stores the latest context, whether recovered or not, for ExecutionResultCard to
			// render.
			binding.put(CleanupWizard.CLEANUP_CONTEXT, cleanupContext);
		}
		catch(Exception ex){
			LoggerFactory.getLogger(ExecutionTask.class).error("onExecute:" + ex.toString(), ex);
			throw new Exception("Error while perfoming the execution task: " + ex.getMessage(), ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalderia.erfsa.client.gui.workerwizard.WizardTask#isRepeatable()
	 */
	@Override
	public boolean isRepeatable() {
		// this task is not repeatable
		return false;
	}
}
