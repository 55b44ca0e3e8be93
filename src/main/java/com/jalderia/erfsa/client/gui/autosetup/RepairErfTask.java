/*
 * Background task that sends the ERF spec from the binding map to the server for automatic repair
 * and stores the returned result under "RepairErfResult". When the result reports changes, the
 * repaired spec replaces "SerializableErfSpec" in the binding, so the later cards and tasks that
 * read that key work on the repaired data. Any failure is logged and rethrown, wrapped with a
 * message that keeps the cause.
 */
package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.workerwizard.AbstractBackgroundTask;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setup.RepairErfResult;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepairErfTask extends AbstractBackgroundTask
{
    private Logger logger = LoggerFactory.getLogger(RepairErfTask.class);
    
    public RepairErfTask()
    {
        super();
        setShortDescription("Examining and repairing the ERF data");
        setInitialized(true);
    }

    @Override
    protected void onExecute(final Map<String, Object> binding) throws Exception
    {
        logger.info("onExecute");
        final ErfsaService erfsaService = (ErfsaService)binding.get("ErfsaInterface");
        SerializableErfSpec spec = (SerializableErfSpec)binding.get("SerializableErfSpec");

        try
        {
            RepairErfResult repairResult = erfsaService.getServerInterface().repairErf(spec);
            binding.put("RepairErfResult", repairResult);
            
            // Without changes the original spec stays in place, and RepairErfResultCard skips
            // itself.
            if (repairResult.hasChanges())
            {
                binding.put("SerializableErfSpec", repairResult.getErfSpec());
            }
        }
        catch (Exception ex)
        {
            logger.error("onExecute:" + ex.toString(), ex);
            throw new Exception("Error while repairing the ERF spec: " + ex.getMessage(), ex);
        }
    }

    @Override
    public boolean isRepeatable()
    {
        return true;
    }
}
