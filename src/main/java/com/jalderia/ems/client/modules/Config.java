/*
 * Lets the console user show usage text, set one runtime parameter on the server, or list all
 * runtime parameters. evaluateArgs first turns the parsed arguments into four fields, then execute
 * carries out exactly one action: help takes priority over set, and set over listing. Server calls
 * go through getEmsServer, and a RemoteException is reported as a fixed one-line message on the
 * out stream.
 */
package com.jalderia.ems.client.modules;

import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.ems.client.args4modules.ArgumentRequirement;
import com.jalderia.ems.client.args4modules.ArgumentType;
import com.jalderia.ems.client.consolecore.AbstractConsoleModule;

import java.rmi.RemoteException;
import java.util.Collection;

public class Config extends AbstractConsoleModule
{

    /**
     * Both strings stay null unless -p or -v is present, which the set branch checks before
     * contacting the server.
     */
    private String paramName;
    private String paramValue;
    /**
     * These flags and the two strings are only ever assigned and never reset, so on a reused
     * instance they keep the values from an earlier execute.
     */
    private boolean setParam = false;
    private boolean showHelp = false;

    @Override
    protected void execute(Collection<Argument> args)
            throws IllegalArgumentException
    {
        evaluateArgs(args);
        // Help is checked first, so "-? -s -p x -v y" prints usage and sets nothing.
        if (showHelp)
        {
            getOutStream().println("List Runtime parameters:");
            getOutStream().println("    consoleClient.sh -m Config");
            getOutStream().println();
            getOutStream().println("Set Runtime parameter:");
            getOutStream().println(
                    "    consoleClient.sh -m Config -s -p [PARAMETER] -v [VALUE]"
            );
        }
        else if (setParam)
        {
            // For example, "-s -p name" without -v leaves paramValue null, so only this message is
            // printed and the server is not called.
            if (paramName == null || paramValue == null)
            {
                getOutStream().println(
                        "The name and value of the Runtime parameter both have to be set."
                );
                return;
            }
            try
            {
                // The confirmation below is printed only if setRuntimeValue returns without
                // throwing.
                getEmsServer().setRuntimeValue(paramName, paramValue);
                getOutStream().format(
                        "Runtime parameter %s set to %s.%n",
                        paramName,
                        paramValue);
            }
            catch (RemoteException ex)
            {
                getOutStream().println("Failed to set Runtime parameter.");
            }

        }
        else
        {
            try
            {
                getOutStream().println(getEmsServer().listRuntimeValues());
            }
            catch (RemoteException ex)
            {
                getOutStream().println("Failed to list Runtime parameters");
            }
        }
    }

    @Override
    protected void getArguments(Collection<Argument> argTargetCollection)
    {
        argTargetCollection.add(new Argument(
                "-?",
                "--help",
                "Show help",
                ArgumentType.BOOLEAN,
                ArgumentRequirement.OPTIONAL));

        argTargetCollection.add(new Argument(
                "-s",
                "--set",
                "Set Runtime value",
                ArgumentType.BOOLEAN,
                ArgumentRequirement.OPTIONAL));

        argTargetCollection.add(new Argument(
                "-p",
                "--param",
                "Name of Runtime parameter",
                ArgumentType.STRING,
                ArgumentRequirement.OPTIONAL));

        argTargetCollection.add(new Argument(
                "-v",
                "--value",
                "Value of Runtime parameter",
                ArgumentType.STRING,
                ArgumentRequirement.OPTIONAL));
    }

    private void evaluateArgs(Collection<Argument> args)
    {
        for (Argument a : args)
        {
            // -? and -s count by presence alone: they set their flags to true without reading the
            // argument's value. Matching here uses short names only.
            if (!a.isPresent())
            {
                continue;
            }

            if (a.getNameShort().equals("-?"))
            {
                showHelp = true;
                continue;
            }

            if (a.getNameShort().equals("-s"))
            {
                setParam = true;
                continue;
            }

            if (a.getNameShort().equals("-p"))
            {
                paramName = a.getValue();
                continue;
            }

            if (a.getNameShort().equals("-v"))
            {
                paramValue = a.getValue();
            }
        }
    }

}
