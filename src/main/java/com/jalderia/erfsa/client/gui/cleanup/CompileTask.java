/*
 * Runs the compile step of the cleanup in the background. It copies the selected mode into the
 * shared context and sends the context to the server's autoCleanupSMCompile. It then stores the
 * returned context in the binding so the result card sees it. Failures are logged and rethrown,
 * wrapped, and the task reports itself repeatable.
 */
package com.jalderia.erfsa.client.gui.cleanup;

import com.jalderia.erfsa.bl.autocleanup.CleanupContext;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.workerwizard.AbstractBackgroundTask;

import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * Background task - Compile the deletion task
 *
 */
public class CompileTask extends AbstractBackgroundTask {

	public CompileTask(){
		setShortDescription("Examining the existing SiView setup");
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
		CleanupContext.CleanupMode cleanupMode = (CleanupContext.CleanupMode) binding.get(CleanupWizard.CLEANUP_MODE);
		// The mode must be set before the server call because the server receives this context; if
		// the binding holds no mode, null is set.
		cleanupContext.setCleanupMode(cleanupMode);
		try {
			cleanupContext = erfsaService.getServerInterface().autoCleanupSMCompile(cleanupContext);
			// Replacing the binding entry is how CompilationResultCard gets the server's result.
			binding.put(CleanupWizard.CLEANUP_CONTEXT, cleanupContext);
		}
		catch(Exception ex){
			LoggerFactory.getLogger(CompileTask.class).error("onExecute:" + ex.toString(), ex);
			// The cause is kept and a prefix is added to its message; since the put comes after
			// the call, a failure leaves the earlier context in the binding.
			throw new Exception("Error while perfoming the compilation task: " + ex.getMessage(), ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalderia.erfsa.client.gui.workerwizard.WizardTask#isRepeatable()
	 */
	@Override
	public boolean isRepeatable() {
		// this task is repeatable
		return true;
	}
}
