/*
 * Runs one server-side auto-termination request from console arguments. The four options are
 * copied into fields, turned into an AutoTerminationErfFilter, and checked with isValid() before
 * anything is sent. A valid filter is passed to the EMS server's performAutoTermination, and
 * progress or failure messages go to the module's output stream.
 */
package com.jalderia.ems.client.modules;

import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.ems.client.args4modules.ArgumentRequirement;
import com.jalderia.ems.client.args4modules.ArgumentType;
import com.jalderia.ems.client.consolecore.AbstractConsoleModule;
import com.jalderia.erfsa.bl.autotermination.AutoTerminationErfFilter;

import java.rmi.RemoteException;
import java.util.Collection;

public class AutoTermination extends AbstractConsoleModule {

    /**
     * Filter inputs read from the parsed arguments. Each keeps its prior value (null, or false for
     * dryRun) when its option is absent, including a value left by an earlier execute call on the
     * same instance.
     */
    private String specId;
    private String revisionState;
    private Integer batchSize;
    private boolean dryRun = false;

    @Override
    protected void execute(Collection<Argument> args) throws IllegalArgumentException {
        // Must run before the builder, which reads these fields directly.
        evaluateParameters(args);

        AutoTerminationErfFilter filter = new AutoTerminationErfFilter.Builder()
                .specId(specId)
                .revisionState(revisionState)
                .batchSize(batchSize)
                .dryRun(dryRun)
                .build();

        if (!filter.isValid()) {
            getOutStream().format("Required parameter is missing. Aborting %s.%n", getModuleName());
            return;
        }

        getOutStream().format("Running %s with %s%n", getModuleName(), filter);
        try {
            // asynchronous long-running task
            getEmsServer().performAutoTermination(filter);

            getOutStream().format("Completing %s as a server background task.%n", getModuleName());
        } catch (RemoteException e) {
            // A RemoteException ends the module without a retry, and its stack trace goes to the
            // normal output stream rather than the error stream.
            getOutStream().format("Failed to complete %s.%n", getModuleName());
            e.printStackTrace(getOutStream());
        }
    }

    /**
     * Options are matched by long name only. An option that is not present leaves its field
     * unchanged.
     */
    private void evaluateParameters(Collection<Argument> args) {
        for (Argument arg : args) {
            if (arg.getNameLong().equals("--spec-id") && arg.isPresent()) {
                specId = arg.getValue();
            }
            if (arg.getNameLong().equals("--rev-state") && arg.isPresent()) {
                revisionState = arg.getValue();
            }
            // If --batch-size is absent, batchSize stays null and the builder receives null.
            if (arg.getNameLong().equals("--batch-size") && arg.isPresent()) {
                batchSize = arg.getValueInt();
            }
            if (arg.getNameLong().equals("--dry-run") && arg.isPresent()) {
                dryRun = arg.getValueBoolean();
            }
        }
    }
    
    @Override
    protected void getArguments(Collection<Argument> argTargetCollection) {
        // All four options are optional to the argument parser, so a missing required value is
        // caught only by filter.isValid() in execute.
        argTargetCollection.add(new Argument("-s", "--spec-id", "Limit the termination run to this spec id (without revision).",
                ArgumentType.STRING, ArgumentRequirement.OPTIONAL));
        argTargetCollection.add(new Argument("-r", "--rev-state",
                "Limit the termination run to this revision state (ALL|SUBMITTED|REVIEW|IN APPROVAL BY MOD|IN APPROVAL BY SETUP|IN APPROVAL BY CE|APPROVED|DISAPPROVED|EFFECTIVE|CANCELED|IN TERMINATION).",
                ArgumentType.STRING, ArgumentRequirement.OPTIONAL));
        argTargetCollection.add(new Argument("-b", "--batch-size", "The batch size to override DBConfig settings.",
                ArgumentType.INT, ArgumentRequirement.OPTIONAL));
        argTargetCollection.add(new Argument("-d", "--dry-run", "Enable a test run.",
                ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL));
    }

}
