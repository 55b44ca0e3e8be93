/*
 * Background wizard task that sends the binding's "CleanupContext" to the server's
 * autoCleanupSMValidate and stores the returned context under the same key, where
 * ValidationResultCard reads its results. Failures are logged and rethrown, wrapped with the
 * task's class name.
 */
package com.jalderia.erfsa.client.gui.cleanup;

import com.jalderia.erfsa.bl.autocleanup.CleanupContext;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.workerwizard.AbstractBackgroundTask;

import java.util.Map;

import org.slf4j.LoggerFactory;

public class ValidationTask extends
        AbstractBackgroundTask
{

    public ValidationTask()
    {
        this.setShortDescription("Validate the delete list ... This may take a while");

        // No initialization required prior to launch task execution from GUI
        this.setInitialized(true);
    }

    @Override
    protected void onExecute(Map<String, Object> binding)
            throws Exception
    {

        ErfsaService erfsaService = (ErfsaService) binding.get("ErfsaInterface");
        CleanupContext cleanupContext = (CleanupContext) binding.get("CleanupContext");

        try
        {
            cleanupContext = erfsaService.getServerInterface().autoCleanupSMValidate(cleanupContext);
            // The returned context replaces the one that was sent. Writing it back to the binding
            // ensures later readers see the validated object, not the earlier one.
            binding.put("CleanupContext", cleanupContext);
        }
        catch (Exception ex)
        {
            LoggerFactory.getLogger(ValidationTask.class).error("onExecute:" + ex.toString(), ex);
            throw new Exception("Error while perfoming the " + this.getClass().getSimpleName(), ex);
        }
    }

    @Override
    public boolean isRepeatable()
    {
        // Returning true allows this task to be executed more than once.
        return true;
    }
}
