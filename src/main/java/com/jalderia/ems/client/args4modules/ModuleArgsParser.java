package com.jalderia.ems.client.args4modules;

import com.jalderia.ems.client.exceptions.ArgumentFormatException;
import com.jalderia.ems.client.exceptions.MissingArgumentException;
import com.jalderia.ems.client.exceptions.UnsupportedArgumentException;
import com.jalderia.ems.client.modules.ConsoleModuleInterface;
import com.jalderia.erfsa.util.Helper;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

public class ModuleArgsParser
{
	public static final String OPENING_BRACES = "{";
	public static final String CLOSING_BRACES = "}";
	
	private String[] rawArgs = null;
	private Argument modArg = null;
	private Collection<Argument> generalArgs = null;
	private Hashtable<String, Argument> generalArgumentsHash = new Hashtable<>();
	
	Collection<ConsoleModuleInterface> modules = null;
	private Hashtable<String, Hashtable<String, Argument>> moduleArgumentsHash = new Hashtable<>();
	
	/**
	 * Initializes the parser with all known arguments and all known modules.
	 * 
	 * @param args -> Raw command line arguments
	 * @param generalArgs -> All general arguments, can be used to print usage
	 * @param modArg -> One specific argument is needed to load the modules
	 * @param modules -> All known modules with all it's arguments
	 * @throws IllegalArgumentException 
	 */
	public ModuleArgsParser(String[] args, Collection<Argument> generalArgs, Argument modArg, Collection<ConsoleModuleInterface> modules) throws IllegalArgumentException
	{
		if(args == null)
			throw new IllegalArgumentException("An argument parser without any arguments doesn't make sense, does it?");
		if(modArg == null)
			throw new IllegalArgumentException("A module argument is required.");
		rawArgs = args;
		this.modArg = modArg;
		this.generalArgs = generalArgs;
		for(Argument a : generalArgs)
		{
			generalArgumentsHash.put(a.getNameShort(), a);
			generalArgumentsHash.put(a.getNameLong(), a);
		}
		this.modules = modules;
		for(ConsoleModuleInterface module : modules)
		{
			Hashtable<String, Argument> currentModArgs = new Hashtable<>();
			for(Argument a : module.getArguments())
			{
				currentModArgs.put(a.getNameShort(), a);
				currentModArgs.put(a.getNameLong(), a);
			}
			moduleArgumentsHash.put(module.getModuleName(), currentModArgs);
		}
	}
	
	public Collection<Argument> getGeneralArguments()
	{
		return generalArgs;
	}
	
	public Collection<Argument> getModuleArguments(String moduleName)
	{
		if(Helper.isStrEmpty(moduleName))
			throw new IllegalArgumentException("A module name is required.");
		for(ConsoleModuleInterface module : modules)
		{
			if(module.isThatYou(moduleName))
				return module.getArguments();
		}
		return null;
	}
	
	/**
	 * This method takes the arguments, searches in all known arguments for the values and returns a list of all loaded modules.
	 * Please make sure that you don't try to call this method twice on the same instance.
	 * 
	 * @return
	 * @throws UnsupportedArgumentException
	 * @throws MissingArgumentException
	 * @throws ArgumentFormatException
	 */
	public Collection<String> parse() throws UnsupportedArgumentException, MissingArgumentException, ArgumentFormatException
	{
		Collection<String> requestedModules = new Vector<>();
		
		for(int i = 0; i < rawArgs.length; i++)
		{
			String rawArg = rawArgs[i];
			Argument currentArg = generalArgumentsHash.get(rawArg);
			if(currentArg == null)
				throw new UnsupportedArgumentException(rawArg, "The argument '" + rawArg + "' is not supported.");
			
			// An argument counts as the module argument if either name matches modArg; empty
			// names are never compared.
			if((!Helper.isStrEmpty(currentArg.getNameShort()) && currentArg.getNameShort().equals(modArg.getNameShort())) || (!Helper.isStrEmpty(currentArg.getNameLong()) && currentArg.getNameLong().equals(modArg.getNameLong())))
			{
				if(rawArgs.length <= i + 1)
					throw new ArgumentFormatException(currentArg, "The argument '" + rawArg + "' is missing a value. You can't load a module without telling me the name.");
				String moduleName = rawArgs[i + 1];
				currentArg.setValue(moduleName);
				boolean moduleKnown = (moduleArgumentsHash.get(moduleName) != null);
				// Module arguments are only parsed when at least one token follows the module
				// name; otherwise i++ just skips the name.
				if(rawArgs.length > i + 2)
					i = parseModuleArgs(i + 2, moduleName, moduleKnown);
				else
					i++;
				// The mandatory check runs only for known modules, because unknown ones have no
				// argument table.
				if(moduleKnown)
					checkMandatoryArgumentsAndRaiseError(moduleArgumentsHash.get(moduleName).values(), moduleName);
				requestedModules.add(moduleName);
			}
			else
			{
				if(currentArg.getType() == ArgumentType.BOOLEAN)
				{
					currentArg.setValue("True"); //values are ignored for booleans, but I set it anyway...
				}
				else
				{
					// A non-boolean argument consumes the next token as its value, so i advances
					// by one more after a successful parse.
					if(rawArgs.length <= i + 1)
						throw new ArgumentFormatException(currentArg, "The argument '" + rawArg + "' is missing a value.");
					try {
					currentArg.setValue(rawArgs[i + 1]);
					i++;
					} catch(NumberFormatException nfe) {
						throw new ArgumentFormatException(currentArg, "The value of argument '" + rawArg + "' cannot be parsed to " + currentArg.getType().toString() + ".");
					} //could be a warning...
				}
			}
			currentArg.setPresent(true);
		}
		// General mandatory arguments are checked only after every token is consumed, since they
		// may appear in any order.
		checkMandatoryArgumentsAndRaiseError(generalArgumentsHash.values(), null);
		return requestedModules;
	}
	
	/**
	 * Returns the index of the last consumed token; the caller's loop then adds one. Without "{",
	 * it returns startIdx - 1, the module name, so the token after the name is parsed as a general
	 * argument. For ["-m","X","{","-a","1","}"], startIdx is 2 and the result is 5.
	 */
	private int parseModuleArgs(int startIdx, String moduleName, boolean moduleKnown) throws ArgumentFormatException, UnsupportedArgumentException
	{
		int endIdx = -1;
		if(!rawArgs[startIdx].equalsIgnoreCase(OPENING_BRACES))
			return startIdx - 1;
		// The matching "}" is found before any argument is read, so a missing or nested brace
		// fails before any module argument is marked present.
		for(int i = startIdx + 1; i < rawArgs.length; i++)
		{
			if(rawArgs[i].equalsIgnoreCase(OPENING_BRACES))
				throw new ArgumentFormatException(null, "Nested braces " + OPENING_BRACES + CLOSING_BRACES + " are not allowed. Check arguments for module: " + moduleName);
			if(rawArgs[i].equalsIgnoreCase(CLOSING_BRACES))
			{
				endIdx = i;
				break;
			}
		}
		if(endIdx < 0)
			throw new ArgumentFormatException(null, "Braces " + OPENING_BRACES + CLOSING_BRACES + " are not closed. Check arguments for module: " + moduleName);
		// An unknown module's braced block is skipped whole, and its contents are not validated.
		if(!moduleKnown)
			//just ignore that module but don't crash
			return endIdx;
		for(int i = startIdx + 1; i < endIdx; i++)
		{
			String rawArg = rawArgs[i];
			Argument currentArg = moduleArgumentsHash.get(moduleName).get(rawArg);
			if(currentArg == null)
				throw new UnsupportedArgumentException(rawArg, "The argument '" + rawArg + "' of module '" + moduleName + "' is not supported.");
			
			if(currentArg.getType() == ArgumentType.BOOLEAN)
			{
				currentArg.setValue("True"); //values are ignored for booleans, but I set it anyway...
			}
			else
			{
				// A value may not be the closing brace, so "-a }" counts as a missing value rather
				// than a value of "}".
				if(rawArgs.length <= i + 1 || endIdx == i + 1) //second condition could be a warning (value for module not needed but it is set thought) because this is allowed for booleans
					throw new ArgumentFormatException(currentArg, "The argument '" + rawArg + "' of module '" + moduleName + "' is missing a value.");
				try {
					currentArg.setValue(rawArgs[i + 1]);
					i++;
				} catch(NumberFormatException nfe) {
					throw new ArgumentFormatException(currentArg, "The value of argument '" + rawArg + "' of module '" + moduleName + "' cannot be parsed to " + currentArg.getType().toString() + ".");
				} //could be a warning...
			}
			currentArg.setPresent(true);
		}
		return endIdx;
	}
	
	private void checkMandatoryArgumentsAndRaiseError(Collection<Argument> argsToCheck, String moduleName) throws MissingArgumentException
	{
		for(Argument a : argsToCheck)
		{
			// Stops at the first missing mandatory argument in table order. Each argument appears
			// under both names, so it can be visited twice.
			if(a.getRequirement() == ArgumentRequirement.MANDATORY && !a.isPresent())
			{ //TODO: Throw a list of all missing arguments, not just the first
				if(Helper.isStrEmpty(moduleName))
					throw new MissingArgumentException(a, a.getNameShort() + " | " + a.getNameLong() + " is a mandatory argument!");
				else
					throw new MissingArgumentException(a, a.getNameShort() + " | " + a.getNameLong() + " is a mandatory argument of module '" + moduleName + "'!");
			}
		}
	}
}
