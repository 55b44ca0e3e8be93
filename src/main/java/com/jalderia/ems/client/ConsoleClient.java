/*
 * Command-line client that connects over RMI to the EMS and SpecSys services and runs the console
 * modules named with -m. main loads modules, parses the command line against the main arguments
 * and those modules, applies the main arguments, looks up both services, then initializes and
 * executes each requested module in turn. All state sits in static fields written by earlier steps
 * and read by later ones. Setup errors end the JVM with exit code 1 (module loading), 3
 * (arguments) or 2 (RMI lookup); help, version and an empty module list exit with 0.
 */
package com.jalderia.ems.client;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.ems.client.args4modules.ArgumentRequirement;
import com.jalderia.ems.client.args4modules.ArgumentType;
import com.jalderia.ems.client.args4modules.ModuleArgsParser;
import com.jalderia.ems.client.consolecore.ModuleManager;
import com.jalderia.ems.client.exceptions.ArgumentFormatException;
import com.jalderia.ems.client.exceptions.MissingArgumentException;
import com.jalderia.ems.client.exceptions.UnsupportedArgumentException;
import com.jalderia.ems.client.modules.ConsoleModuleInterface;
import com.jalderia.erfsa.EFSAConstants2;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.specsys.rmi.SpecSystemRMIServerInterface;

import java.io.PrintStream;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.util.Collection;
import java.util.Hashtable;

public class ConsoleClient {

    // app ///////////////////////////////////////////
    private static final String clientVersion = EFSAConstants2.ERFSA_VERSION;
    // services //////////////////////////////////////

    private static String emsServiceAddress = "//localhost:15011/ErfSaServer";
    /**
     * Default RMI names for both services; applyMainArgs replaces each one only when its flag is
     * present on the command line.
     */
    private static String specsysServiceAddress = "//localhost:15011/SpecSysERFServer";

    // state /////////////////////////////////////////

    private static boolean verbose = false;
    /**
     * Read by printEx: 1 adds the exception's toString, 2 prints its stack trace, and any other
     * value prints only the message.
     */
    private static int debugLevel = 0;
    private static ModuleManager mManager = null;
    /**
     * Module names returned by the parser; callModules runs them in the order given.
     */
    private static Collection<String> requestedModules = null;
    private static ModuleArgsParser argParser = null;

    // main program arguments, created lazily
    private static Hashtable<String, Argument> mainArguments = null;

    /**
     * Stays null until initRmiServices succeeds. A failed lookup exits the JVM, so modules are
     * only initialized with non-null servers.
     */
    private static EMServiceInterface emsServer = null;

    private static SpecSystemRMIServerInterface specsysServer = null;

    /**
     * The steps depend on each other, so their order must be kept. Parsing needs the modules
     * loaded by initModuleManager, applyMainArgs needs the parsed module list and argument values,
     * and modules need the RMI stubs; reordering would pass nulls onward.
     */
    public static void main(String[] args) {
        initModuleManager();

        // tries to print error text and exit immediately if something wrong
        parseAndcheckCmdArgs(args);

        // apply command line args to main app
        applyMainArgs();

        // connect to RMI services
        initRmiServices(emsServiceAddress, specsysServiceAddress);

        // call modules
        callModules();

        // print exit message
        cleanUp();
    }

    // -- INITIALIZATION

    private static void initModuleManager() {
        // loading modules
        mManager = ModuleManager.getInstance();
        // Module output goes to the same standard streams as the client's own messages.
        mManager.setOutStream(System.out);
        mManager.setErrStream(System.err);

        try {
            mManager.init();
        } catch (Exception ex) {
            // debugLevel is still 0 here because arguments are not parsed yet, so only the
            // exception message is printed.
            printEx(ex);
            System.exit(1);
        }
    }

    private static void initRmiServices(String emsServerName, String specsysServerName) {
        RMISecurityManager myRMISecureMgr = new RMISecurityManager();
        // Installs an RMI security manager for the whole JVM before any lookup. From here on, the
        // JVM's security policy governs what the client may do.
        System.setSecurityManager(myRMISecureMgr);
        // connecting to service
        try {
            printVerboseLn("Connecting to EMS service at " + emsServerName);
            // Naming.lookup returns a remote stub. Any failure, such as a bad name or an
            // unreachable registry, prints the reason and ends the program with exit code 2.
            emsServer = (EMServiceInterface) Naming.lookup(emsServerName);
        } catch (Exception e) {
            System.err.println("Can't connect to EMS service at " + emsServerName);
            printEx(e);
            System.exit(2);
        }

        // connect to SpecSys service
        try {
            printVerboseLn("Connecting to SpecSys service at " + specsysServerName);
            // The SpecSys lookup is only tried after the EMS lookup has succeeded.
            specsysServer = (SpecSystemRMIServerInterface) Naming.lookup(specsysServerName);
        } catch (Exception e) {
            System.err.println("Can't connect to SpecSys service at " + specsysServerName);
            printEx(e);
            System.exit(2);
        }

    }

    // -- CALL MODULES
    private static void callModules() {
        for (String moduleName : requestedModules) {
            try {
                // Get module instance and requested arguments
                ConsoleModuleInterface module = mManager.getModule(moduleName);
                Collection<Argument> moduleArguments = argParser.getModuleArguments(moduleName);

                // print initializing status
                printVerbose("Preparing module '" + module.getModuleName() + "' with args '");
                for (Argument argument : moduleArguments) {
                    // Only arguments given on the command line are echoed. Boolean flags show just
                    // their long name; other arguments show their name followed by the value.
                    if (argument.isPresent()) {
                        printVerbose(argument.getNameLong() + " "
                                + (argument.getType() != ArgumentType.BOOLEAN ? argument.getValue() + " " : ""));
                    }
                }
                printVerboseLn("'...");

                // init module
                printVerboseLn("Initializing module...");
                // Each module receives both server stubs before it runs.
                module.init(emsServer, specsysServer);

                // Try call the module
                printVerboseLn("Executing module...");

                // execute the module
                printVerboseLn("----------------------------- BEGIN MODULE OUTPUT -----------------------------");
                // The manager executes the module by name with that module's parsed arguments.
                mManager.executeModule(moduleArguments, moduleName);
                printVerboseLn("------------------------------ END MODULE OUTPUT ------------------------------");
            } catch (Exception e) {
                // A failure in one module is printed and the loop moves on to the next requested
                // module; it does not change the exit code.
                printEx("Can't execute module: ", e);
            }
        }
    }

    // -- CALL END
    private static void cleanUp() {
        printVerboseLn("Exiting EMS ConsoleClient... bye.");
    }

    // -- COMMAND LINE ARGUMENTS

    private static void parseAndcheckCmdArgs(String[] args) {
        try {
            // The parser receives the main arguments, the --module argument that starts each
            // module section and all loaded modules, so it can check module names and their
            // arguments.
            argParser = new ModuleArgsParser(args, getArguments().values(), getModuleArgument(), mManager.getModules());
            requestedModules = argParser.parse();
        } catch (UnsupportedArgumentException e) {
            printEx("Unsupported argument: ", e);
            // All three kinds of argument error end with exit code 3.
            System.exit(3);
        } catch (MissingArgumentException e) {
            printEx("Missing argument: ", e);
            System.exit(3);
        } catch (ArgumentFormatException e) {
            printEx("Illegal argument format: ", e);
            System.exit(3);
        }

    }

    private static void applyMainArgs() {
        // Reads the same Argument instances that were given to the parser, so these calls see the
        // command-line values.
        verbose = getArguments().get("--verbose").getValueBoolean();
        debugLevel = getArguments().get("--debug-level").getValueInt();
        emsServiceAddress = getArguments().get("--ems-service").isPresent() ? getArguments().get("--ems-service").getValue() : emsServiceAddress;
        specsysServiceAddress = getArguments().get("--specsys-service").isPresent() ? getArguments().get("--specsys-service").getValue()
                : specsysServiceAddress;

        // --help is checked before --version, and both before the empty-module check. For example,
        // "-V -m X" prints the version and exits without running X.
        if (getArguments().get("--help").getValueBoolean()) {
            printVersion(System.out);
            printUsage(System.out);
            System.exit(0);
        }

        if (getArguments().get("--version").getValueBoolean()) {
            printVersion(System.out);
            System.exit(0);
        }

        // With no -m given, the client prints the version and the module names and exits with 0
        // without connecting to any service.
        if (requestedModules.size() == 0) {
            printVersion(System.out);
            printModulesList(System.out);
            System.exit(0);
        }
    }

    // -- PRINT TEXT
    private static void printUsage(PrintStream stream) {
        if (stream == null) {
            return;
        }
        printVersion(stream);
        stream.println("");
        // Usage syntax: main options, then any number of -m ModuleName, each optionally followed
        // by its own arguments inside braces.
        stream.println("Arguments : [ProgramArguments] { -m ModuleName [ \"{\" [ModuleArguments] \"}\" ] }");
        printArguments(getArguments().values(), stream);
        stream.println("");
        stream.println("Available modules:");
        stream.println("");
        if (mManager.isInitialized()) {
            for (ConsoleModuleInterface mod : mManager.getModules()) {
                stream.println("  Module: " + mod.getModuleName());
                stream.println("  Module arguments:");
                printArguments(mod.getArguments(), stream);
                stream.println("");
            }
        } else {
            stream.println("  Module manager is not initialized!!!");
        }
    }

    private static void printModulesList(PrintStream stream) {
        if (mManager.isInitialized()) {
            stream.println("Available modules:");
            for (ConsoleModuleInterface mod : mManager.getModules()) {
                stream.println("  " + mod.getModuleName());
            }
        } else {
            stream.println("  Module manager is not initialized!!!");
        }
    }

    private static void printVersion(PrintStream stream) {
        if (stream == null) {
            return;
        }
        stream.println("This is EMS ConsoleClient. Version: " + clientVersion);
    }

    /**
     * Public so other code can print argument tables in the same format; each argument takes three
     * lines.
     */
    public static void printArguments(Collection<Argument> args, PrintStream stream) {
        for (Argument argument : args) {
            stream.println("    " + argument.getNameShort() + " | " + argument.getNameLong());
            stream.println("      Description : " + argument.getDescription());
            stream.println("      Type: " + argument.getType().toString() + " / Requirement : " + argument.getRequirement().toString());
        }
    }

    // -- ARGUMENTS

    private static Hashtable<String, Argument> getArguments() {
        // Built once on first use and cached. Later calls return the same table, so values set on
        // these Argument objects persist between calls.
        if (mainArguments != null) {
            return mainArguments;
        }
        mainArguments = new Hashtable<String, Argument>();
        Argument arg = new Argument(HELP_SHORT, HELP_LONG, "Prints the program help.", ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
        // Keyed by long name, which is the key applyMainArgs and getModuleArgument use for lookup.
        mainArguments.put(arg.getNameLong(), arg);

        arg = new Argument(VERSION_SHORT, VERSION_LONG, "Prints the program's version.", ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
        mainArguments.put(arg.getNameLong(), arg);

        arg = new Argument(VERBOSE_SHORT, VERBOSE_LONG, "Enables verbose non-error output of the main program. This has no impact on module output.",
                ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
        mainArguments.put(arg.getNameLong(), arg);

        arg = new Argument(DEBUG_SHORT, DEBUG_LONG, "Sets the debug level. 0 turns debug messages off. This has no impact on module output.",
                ArgumentType.INT, ArgumentRequirement.OPTIONAL);
        mainArguments.put(arg.getNameLong(), arg);

        arg = new Argument(EMS_SERVICE_SHORT, EMS_SERVICE_LONG, "RMI endpoint of the EMS service.", ArgumentType.STRING, ArgumentRequirement.OPTIONAL);
        mainArguments.put(arg.getNameLong(), arg);

        arg = new Argument(SPECSYS_SERVICE_SHORT, SPECSYS_SERVICE_LONG, "RMI endpoint of the SpecSys service.", ArgumentType.STRING,
                ArgumentRequirement.OPTIONAL);
        mainArguments.put(arg.getNameLong(), arg);

        // Optional because running without any module is allowed and leads to the module listing.
        arg = new Argument(MODULE_SHORT, MODULE_LONG, "The name of a module to load and execute.", ArgumentType.STRING, ArgumentRequirement.OPTIONAL);
        mainArguments.put(arg.getNameLong(), arg);

        return mainArguments;
    }

    private static Argument getModuleArgument() {
        return getArguments().get(MODULE_LONG);
    }

    // argument names
    private static final String HELP_SHORT = "-?";
    /**
     * Constants used by getArguments. As compile-time constants they can be used even though they
     * are declared after that method.
     */
    private static final String HELP_LONG = "--help";

    private static final String VERSION_SHORT = "-V";
    private static final String VERSION_LONG = "--version";

    private static final String VERBOSE_SHORT = "-v";
    private static final String VERBOSE_LONG = "--verbose";

    private static final String DEBUG_SHORT = "-d";
    private static final String DEBUG_LONG = "--debug-level";

    private static final String EMS_SERVICE_SHORT = "-e";
    private static final String EMS_SERVICE_LONG = "--ems-service";

    private static final String SPECSYS_SERVICE_SHORT = "-s";
    private static final String SPECSYS_SERVICE_LONG = "--specsys-service";

    private static final String MODULE_SHORT = "-m";
    private static final String MODULE_LONG = "--module";

    // -- PRINTING HELPERS

    private static void printVerboseLn(String line) {
        // The verbose flag controls only the client's own progress messages, not module output.
        if (verbose) {
            System.out.println(line);
        }
    }

    private static void printVerbose(String text) {
        if (verbose) {
            System.out.print(text);
        }
    }

    private static void printEx(String prefix, Throwable ex) {
        if (!Helper.isStrEmpty(prefix)) {
            System.err.print(prefix);
        }
        // The message is always printed; debugLevel decides how much detail follows.
        System.err.println(ex.getMessage());
        if (debugLevel == 1) {
            System.err.println(ex);
        }

        if (debugLevel == 2) {
            ex.printStackTrace();
        }
    }

    private static void printEx(Exception ex) {
        // Delegates with no prefix.
        printEx(null, ex);

    }

}
