/*
 * Fetches the info text of the EMS service, the SpecSys service, or both, as chosen by boolean
 * flags. Each text is printed, and all texts are collected to be copied to a file when
 * --output-file is given. A failed fetch is reported on the error stream. Its message is collected
 * in place of the info, so the file records the failure. With neither flag set, nothing is fetched
 * and no file is written, because the buffer stays empty.
 */
package com.jalderia.ems.client.modules;

import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.ems.client.args4modules.ArgumentRequirement;
import com.jalderia.ems.client.args4modules.ArgumentType;
import com.jalderia.ems.client.consolecore.AbstractConsoleModule;
import com.jalderia.erfsa.util.Helper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Collection;

public class ServiceInfo extends AbstractConsoleModule
{

	@Override
	protected void execute(
			Collection<Argument> args)
			throws IllegalArgumentException
	{
		// Both flags default to false, so execute fetches nothing unless one is passed.
		boolean emsService = false;
		boolean specsysService = false;
		String outputFile = null;
		
		// Loop through all the arguments and decide what to do according to the
		// recognized arguments.
		for (Argument arg : args)
		{
			if (!arg.isPresent())
				continue;

			if (arg.getNameLong().equals("--ems-service"))
			{
				emsService = arg.getValueBoolean();
			}
			
			if (arg.getNameLong().equals("--specsys-service"))
			{
				specsysService = arg.getValueBoolean();
			}
			
			if (arg.getNameLong().equals("--output-file"))
			{
				outputFile = arg.getValue();
			}
		}
		
		GetInfo(emsService, specsysService, outputFile);
	}

	@Override
	protected void getArguments(
			Collection<Argument> argTargetCollection)
	{
		Argument arg = new Argument("-e", "--ems-service",
				"Request the info message the EMS service.",
				ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);
		
		arg = new Argument("-s", "--specsys-service",
				"Request the info message the SpecSys service.",
				ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);
		
		arg = new Argument("-o", "--output-file",
				"Copy the output this the specified file.",
				ArgumentType.STRING, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);
	}
	
	private void GetInfo(boolean emsService, boolean specsysService, String outputFile)
	{
		// Results are appended back to back with no separator, so with both flags the file holds
		// the EMS text immediately followed by the SpecSys text.
		StringBuilder buffer = new StringBuilder();
		
		if (emsService) {
			try
			{
				printVerboseLn("Fetching EMS/ERFSA service info...");
				String s = getEmsServer().getInfo();
				getOutStream().println(s);
				buffer.append(s);
			}
			catch (Exception e)
			{
				getErrStream().println(e.getMessage());
				e.printStackTrace(getErrStream());
				// Keeping the message in the buffer means the output file still shows why a fetch
				// failed.
				buffer.append(e.getMessage());
			}
		}
		
		if (specsysService) {
			try
			{
				printVerboseLn("Fetching SpecSys service info...");
				String s = getSpecsysServer().getInfo();
				getOutStream().println(s);
				buffer.append(s);
			}
			catch (Exception e)
			{
				getErrStream().println(e.getMessage());
				e.printStackTrace(getErrStream());
				buffer.append(e.getMessage());
			}
		}
		
		// Writing is skipped when no path is given or nothing was collected.
		if (!Helper.isStrEmpty(outputFile) && buffer.length() > 0) {
			WriteText(outputFile, buffer.toString());
		}
	}
	
	
	/**
	 * Validates the target before writing. A missing file is created, a directory or read-only
	 * file is rejected, and any existing content is overwritten in the platform default encoding.
	 * The IllegalArgumentExceptions thrown here are caught by the catch block below, so problems
	 * are only logged and never reach the caller.
	 */
	private void WriteText(String outputFile, String buffer)
	{
		Writer output = null;
		
		try
		{
			File outFile = new File(outputFile);
				
			if (!outFile.exists() && !outFile.createNewFile())
				throw new IllegalArgumentException("File cannot be created: "
						+ outFile);
			else if (!outFile.isFile())
				throw new IllegalArgumentException(
						"Should not be a directory: " + outFile);
			else if (!outFile.canWrite())
				throw new IllegalArgumentException(
						"File cannot be written: " + outFile);
			
			output = new BufferedWriter(new FileWriter(outFile));
			output.write(buffer);
		}
		catch (Exception e)
		{
			getErrStream().println(e.getMessage());
			e.printStackTrace(getErrStream());
		}
		finally
		{
			// output is still null when validation or opening failed, so there is nothing to close
			// in that case.
			if (output != null)
				try
				{
					output.close();
				}
				catch (Exception e)
				{
					getErrStream().print(e);
				}
		}
	}

}
