package com.jalderia.ems.client.modules;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.specsys.rmi.SpecSystemRMIServerInterface;

import java.io.PrintStream;
import java.util.Collection;

/**
 * Contract for a console module: it is initialised with its services, describes its arguments, and
 * runs against given output and error streams.
 */
public interface ConsoleModuleInterface
{

    public String getModuleName();

    /**
     * Tells whether the given name selects this module.
     */
    public boolean isThatYou(String name);

    /**
     * Initializes the module with the services it uses.
     *
     * @param emsService the EMS service
     * @param specSysSrv the spec system RMI server
     * @throws IllegalArgumentException if the arguments are not usable
     */
    public void init(EMServiceInterface emsService,
            SpecSystemRMIServerInterface specSysSrv)
            throws IllegalArgumentException;

    public void execute(Collection<Argument> args, PrintStream outStream,
            PrintStream errStream)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * Returns the arguments the module accepts, used to parse the command line before execute.
     */
    public Collection<Argument> getArguments();

}
