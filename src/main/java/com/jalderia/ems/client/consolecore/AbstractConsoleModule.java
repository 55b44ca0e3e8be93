/*
 * Base for console modules: a module is named after its class, and init with both server handles
 * must succeed before execute may run. Module output goes to streams that discard everything until
 * execute supplies real ones. The public execute reads the --verbose flag, installs the streams
 * and then calls the subclass's execute. getArguments builds the argument list on first use,
 * putting -v/--verbose ahead of whatever the subclass adds.
 */
package com.jalderia.ems.client.consolecore;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.ems.client.args4modules.ArgumentRequirement;
import com.jalderia.ems.client.args4modules.ArgumentType;
import com.jalderia.ems.client.modules.ConsoleModuleInterface;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.specsys.rmi.SpecSystemRMIServerInterface;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Vector;

public abstract class AbstractConsoleModule implements ConsoleModuleInterface
{
	private boolean initialized = false;
	private boolean verbose = false;
	private Collection<Argument> moduleArguments = null;
	private final Object moduleArgumentsLock = new Object();
	private EMServiceInterface emsServer = null;
	private SpecSystemRMIServerInterface specsysServer = null;
	/**
	 * A PrintStream over an OutputStream whose write does nothing, so output printed before
	 * execute, or when a null stream is passed, is silently dropped.
	 */
	private PrintStream outStream = createDummyStream();
	private PrintStream errStream = createDummyStream();;
	
	@Override
	public String getModuleName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public boolean isThatYou(String name)
	{
		// Accepts either the fully qualified or the simple class name, while getModuleName reports
		// only the simple one; for example, a class a.b.Foo matches both "a.b.Foo" and "Foo".
		return !Helper.isStrEmpty(name) && (name.equals(this.getClass().getCanonicalName()) || name.equals(this.getClass().getSimpleName()));
	}

	public EMServiceInterface getEmsServer() {
		return emsServer;
	}

	public SpecSystemRMIServerInterface getSpecsysServer() {
		return specsysServer;
	}

	public boolean isInitialized() {
		return initialized;
	}

	protected PrintStream getOutStream() {
		return outStream;
	}

	private void setOutStream(PrintStream outStream) {
		// A null stream is replaced by a discarding one, so getOutStream never returns null.
		if(outStream == null)
			this.outStream = createDummyStream();
		else
			this.outStream = outStream;
	}

	protected PrintStream getErrStream() {
		return errStream;
	}

	private void setErrStream(PrintStream errStream) {
		if(errStream == null)
			this.errStream = createDummyStream();
		else
			this.errStream = errStream;
	}

	public boolean isVerbose() {
		return verbose;
	}

	protected void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
	
	protected void printVerboseLn(String text) {
		if(verbose)
			getOutStream().println(text);
	}
	
	protected void printVerbose(String text) {
		if(verbose)
			getOutStream().print(text);
	}
	
	private static PrintStream createDummyStream() {
		return new PrintStream(new OutputStream(){@Override
			public void write(int b) {}});
	}
	
	@Override
	public void init(EMServiceInterface emsServer, SpecSystemRMIServerInterface specsysServer) throws IllegalArgumentException
	{ //split this up into some methods, one for ems server, one for specsys server and one custom init method
		if(emsServer == null)
			throw new IllegalArgumentException("");
		if(specsysServer == null)
			throw new IllegalArgumentException("");
		this.emsServer = emsServer;
		this.specsysServer = specsysServer;
		// Set only after both handles are non-null and stored; execute refuses to run until this
		// flag is true.
		initialized = true;
	}
	
	@Override
	public void execute(Collection<Argument> args, PrintStream outStream, PrintStream errStream) throws IllegalStateException, IllegalArgumentException
	{
		if(!initialized)
			throw new IllegalStateException("Module '" + getModuleName() + "' not initialized! Execution not possible!");
		//verbose should be set in execute(Collection<Argument> args) but that's a bit complicated... so that's more pragmatic
		for(Argument arg : args)
		{
			// Matches on the long name only. When no present --verbose argument is found, the
			// earlier verbose setting is kept, including one left over from a previous call.
			if(arg.isPresent() && arg.getNameLong().equals("--verbose"))
				verbose = arg.getValueBoolean();
		}
		
		setOutStream(outStream);
		setErrStream(errStream);
		
		// Runs after the streams are installed, so the subclass and printVerbose write to the
		// caller's streams.
		execute(args);
	}
	
	protected abstract void execute(Collection<Argument> args) throws IllegalArgumentException;

	@Override
	public Collection<Argument> getArguments() {
		// Built when the field is still null; once it is set, later calls return that same
		// collection, so subclasses add to it through getArguments(Collection) rather than
		// replacing it.
		if(moduleArguments == null)
		{
			synchronized(moduleArgumentsLock)
			{
				moduleArguments = new Vector<Argument>();
				moduleArguments.add(new Argument("-v", "--verbose", "Prints verbose status messages.", ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL));
				getArguments(moduleArguments);
			}
		}
		return moduleArguments;
	}
	
	protected abstract void getArguments(Collection<Argument> moduleArgs);
}
