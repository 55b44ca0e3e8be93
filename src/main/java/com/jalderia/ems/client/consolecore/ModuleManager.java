/*
 * Keeps the console modules that ServiceLoader finds on the class path as one shared list sorted
 * by module name, and offers lookup, initialization and execution of them. init must run before
 * any lookup, because the list is null until then. Lookups by name go through getModule, which
 * picks the first module whose isThatYou accepts the name. The output streams default to
 * System.out and System.err and reach modules only through the two-argument executeModule.
 */
package com.jalderia.ems.client.consolecore;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.ems.client.exceptions.ModuleNotFoundException;
import com.jalderia.ems.client.modules.ConsoleModuleInterface;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.specsys.rmi.SpecSystemRMIServerInterface;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Vector;

public class ModuleManager {
    
    private ModuleManager(){ }
    
    public static ModuleManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Holder idiom: INSTANCE is created when this nested class is first loaded, on the first
     * getInstance call, and JVM class initialization guarantees that this happens only once.
     */
    private static class SingletonHolder {
        public static final ModuleManager INSTANCE = new ModuleManager();
    }
    
    private boolean initialized = false;
	private String moduleCodeBase = null;
	private List<ConsoleModuleInterface> modules = null;
	
	private PrintStream outStream = System.out;
	private PrintStream errStream = System.err;

	public boolean isInitialized() {
		return initialized;
	}

	public String getModuleCodeBase() {
		return moduleCodeBase;
	}

	public PrintStream getOutStream() {
		return outStream;
	}

	public void setOutStream(PrintStream outStream) {
		this.outStream = outStream;
	}

	public PrintStream getErrStream() {
		return errStream;
	}

	public void setErrStream(PrintStream errStream) {
		this.errStream = errStream;
	}

	public void init() {
		// Each call replaces the list with the providers of a new ServiceLoader, so modules that
		// were initialized earlier are dropped along with the old list.
		modules = new Vector<ConsoleModuleInterface>();
		
		ServiceLoader<ConsoleModuleInterface> loader = ServiceLoader.load(ConsoleModuleInterface.class);
		for (ConsoleModuleInterface consoleModuleInterface : loader)
		{
			modules.add(consoleModuleInterface);
		}
		
		Collections.sort(modules, new Comparator<ConsoleModuleInterface>() {
			@Override
			public int compare(ConsoleModuleInterface o1, ConsoleModuleInterface o2) {
				// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because
				// uppercase letters have lower code points.
				return o1.getModuleName().compareTo(o2.getModuleName());
			}
		});
		
		initialized = true;
	}
	
	public ConsoleModuleInterface getModule(String name) throws IllegalArgumentException, ModuleNotFoundException {
		if(Helper.isStrEmpty(name))
			throw new IllegalArgumentException("Can't find a module without a module name!");
		// Searches in sorted order, so if two modules accept the same name, the one whose name
		// sorts first wins.
		for(ConsoleModuleInterface m : modules) {
			if(m.isThatYou(name)) {
				return m;
			}
		}
		throw new ModuleNotFoundException(name, "Module '" + name + "' not found!");
	}
	
	public List<ConsoleModuleInterface> getModules() {
		// Read-only view: callers cannot add or remove entries, but the elements are the live
		// module instances.
		return Collections.unmodifiableList(modules);
	}
	
	/**
	 * Initializes a module.
	 * @param emsServer
	 * @param specsysServer
	 * @param name
	 * @throws IllegalArgumentException
	 * @throws ModuleNotFoundException
	 */
	public void initModule(EMServiceInterface emsServer, SpecSystemRMIServerInterface specsysServer, String name) throws IllegalArgumentException, ModuleNotFoundException {
		getModule(name).init(emsServer, specsysServer);
	}
	
	public void initModules(EMServiceInterface emsServer, SpecSystemRMIServerInterface specsysServer) throws IllegalArgumentException {
		for(ConsoleModuleInterface m : modules) {
			// Stops at the first module whose init throws, which leaves the later modules
			// uninitialized.
			m.init(emsServer, specsysServer);
		}
	}
	
	/**
	 * Executes a module with the given output and error streams.
	 * @param args
	 * @param outStream
	 * @param errStream
	 * @param name
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 * @throws ModuleNotFoundException
	 */
	public void executeModule(Collection<Argument> args, PrintStream outStream, PrintStream errStream, String name) throws IllegalStateException, IllegalArgumentException, ModuleNotFoundException {
		getModule(name).execute(args, outStream, errStream);
	}
	
	public void executeModule(Collection<Argument> args, String name) throws IllegalStateException, IllegalArgumentException, ModuleNotFoundException {
		// Uses the manager's own streams, which are System.out and System.err unless they were
		// changed through the setters.
		getModule(name).execute(args, outStream, errStream);
	}
}
