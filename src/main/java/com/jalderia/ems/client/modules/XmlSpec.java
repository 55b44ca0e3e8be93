/*
 * Exports ERF specs from the EMS service as pretty-printed XML. execute parses the options into
 * fields, checkArgs rejects unusable paths, and writeXML does the work. writeXML fetches the full
 * ERF list, keeps IDs inside the optional inclusive range, sorts them, and passes each one to
 * processErf. processErf skips ERFs without a SPEC_ID unless --all is given. It converts the rest
 * with ErfSpecToXML, then optionally prints the XML, writes it to the output directory, and
 * validates it against an XSD. A failure in one ERF is logged and counts as failed, and exits the
 * JVM with -1 only when --halt-on-error is set. A failure while listing exits with -2.
 */
package com.jalderia.ems.client.modules;

import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.ems.client.args4modules.ArgumentRequirement;
import com.jalderia.ems.client.args4modules.ArgumentType;
import com.jalderia.ems.client.consolecore.AbstractConsoleModule;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.SortOrder;
import com.jalderia.erfsa.xml.ErfSpecToXML;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlSpec extends AbstractConsoleModule
{
	/**
	 * A negative bound means no limit on that side; both bounds are inclusive.
	 */
	private int erfIdLower = -1;
	private int erfIdUpper = -1;
	/**
	 * Set by --sort-ascending or --sort-descending whenever the flag is present, regardless of its
	 * value. If both are given, the later argument in the collection wins.
	 */
	private SortOrder erfSortOrder = SortOrder.NO_SORT;
	private boolean haltOnError = false;
	private boolean printAll = false;
	private boolean printXml = false;
	private boolean database = false;
	private String xsdFilePath = null;
	/**
	 * An empty string means no file output. Otherwise execute stores the trimmed path with a
	 * trailing separator, so "out" becomes "out/" on Unix.
	 */
	private String outputDir = "";
	
	/**
	 * Formats progress percentages with two decimals, for example 37.50.
	 */
	private final DecimalFormat numberFormat = new DecimalFormat("0.00");
	
	@Override
	protected void execute(
			Collection<Argument> args)
			throws IllegalArgumentException
	{
		// Loop through all the arguments and decide what to do according to the
		// recognized arguments.
		for (Argument arg : args)
		{
			if (!arg.isPresent())
				continue;

			if (arg.getNameLong().equals("--lower-erf-id"))
			{
				erfIdLower = arg.getValueInt();
			}
			else if (arg.getNameLong().equals("--upper-erf-id"))
			{
				erfIdUpper = arg.getValueInt();
			}
			else if (arg.getNameLong().equals("--sort-ascending"))
			{
				erfSortOrder = SortOrder.ASCENDING;
			}
			else if (arg.getNameLong().equals("--sort-descending"))
			{
				erfSortOrder = SortOrder.DESCENDING;
			}
			else if (arg.getNameLong().equals("--halt-on-error"))
			{
				haltOnError = arg.getValueBoolean();
			}
			else if (arg.getNameLong().equals("--all"))
			{
				printAll = arg.getValueBoolean();
			}
			else if (arg.getNameLong().equals("--print-xml"))
			{
				printXml = arg.getValueBoolean();
			}
			else if (arg.getNameLong().equals("--database-transfer"))
			{
				database = arg.getValueBoolean();
			}
			else if (arg.getNameLong().equals("--xsd-file"))
			{
				xsdFilePath = arg.getValue();
			}
			else if (arg.getNameLong().equals("--output-directory")) {
				outputDir = arg.getValue().trim();
				if (!outputDir.endsWith(File.separator)) {
					outputDir += File.separator;
				}
			}
		}
		
		// checkArgs runs only after every field has been set, because it reads them.
		if (!checkArgs()) {
			return;
		}
		
		// All state that writeXML and processErf use comes from the fields set above.
		writeXML();
	}

	@Override
	protected void getArguments(
			Collection<Argument> argTargetCollection)
	{
		Argument arg = new Argument("-e1", "--lower-erf-id",
				"A ERF ID used as lower boundary.",
				ArgumentType.INT, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);

		arg = new Argument("-e2", "--upper-erf-id",
				"A ERF ID used as upper boundary.",
				ArgumentType.INT, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);

		arg = new Argument("-sa", "--sort-ascending",
				"Processes ERFs in ascending order of their IDs.",
				ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);

		arg = new Argument("-sd", "--sort-descending",
				"Processes ERFs in descending order of their IDs.",
				ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);

		arg = new Argument("-h", "--halt-on-error",
				"The module quits whenever an error occurs.",
				ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);

		arg = new Argument("-a", "--all",
				"Processes all ERFs including those which haven't been"
						+ " submitted yet.",
				ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);

		arg = new Argument("-p", "--print-xml",
				"Prints all XML specs to stdout.", ArgumentType.BOOLEAN,
				ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);

		arg = new Argument("-d", "--database-transfer",
				"Writes the XML to the database using the EMS service insertErfXml method.",
				ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);

		arg = new Argument("-x", "--xsd-file",
				"Validates each spec XML using the given schema.",
				ArgumentType.STRING, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);

		arg = new Argument("-o", "--output-directory",
				"The directory which the specs will be written to.",
				ArgumentType.STRING, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);
	}
	
	/**
	 * Returns false, with an error message, when the output directory or XSD file is unusable.
	 * When all three outputs are disabled it only warns and still returns true.
	 */
	private boolean checkArgs() {
		if (Helper.isStrBlank(outputDir) &&
				Helper.isStrBlank(xsdFilePath) &&
				!database) {
			getOutStream().println(getClass().getSimpleName() +
					" WARNING: File output, XML validation and database transfer " +
					"are disabled. XML specs will be generated to no purpose.");
		}
		
		if (!Helper.isStrBlank(outputDir)) {
			try {
				// Probes writability by creating and then deleting a file named after the current
				// time in milliseconds. An IOException or SecurityException rejects the directory.
				File tmp = new File(outputDir, Long.toString(System.currentTimeMillis()));
				
				tmp.createNewFile();
				tmp.delete();
			}
			catch (IOException ioEcxeption) {
				getErrStream().println(getClass().getSimpleName() +
						" ERROR: Can't create file in directory '" + 
						outputDir + "': " + ioEcxeption.getMessage());
				return false;
			}
			catch (SecurityException securityException) {
				getErrStream().println(getClass().getSimpleName() +
						" ERROR: You don't have permission to write to directory '" + 
						outputDir + "': " + securityException.getMessage());
				return false;
			}
		}
		
		if (!Helper.isStrBlank(xsdFilePath)) {
			try {
				File tmp = new File(xsdFilePath);
				
				if (!tmp.isFile()) {
					getErrStream().println(getClass().getSimpleName() +
							" ERROR: XSD file path '" + xsdFilePath +
							"' does not point to a file!");
					return false;
				}
				if (!tmp.exists()) {
					getErrStream().println(getClass().getSimpleName() +
							" ERROR: File '" + xsdFilePath +
							"' does not exist!");
					return false;
				}
				if (!tmp.canRead()) {
					getErrStream().println(getClass().getSimpleName() +
							" ERROR: Can't read file '" + xsdFilePath + "'!");
					return false;
				}
			}
			catch (SecurityException securityException) {
				getErrStream().println(getClass().getSimpleName() +
						" ERROR: You don't have permission to read file/directory '" + 
						xsdFilePath + "': " + securityException.getMessage());
				return false;
			}
		}
		
		return true;
	}
	
	private void writeXML()
	{
		try
		{
			printVerboseLn("Retrieving all ERF IDs from EMS service...");
			// The list is filtered locally afterwards, so the range bounds are not part of this
			// request.
			List<ErfSpecShort> erfListOrig = getEmsServer().getSpecList(null, null, "all",
					"all", "all", "all", "all", "Erf", null);
			
			printVerboseLn("Number of ERFs found: " + erfListOrig.size());
			List<ErfSpecShort> erfList = new Vector<ErfSpecShort>(erfListOrig.size());
			
			for (Object obj : erfListOrig)
			{
				ErfSpecShort ess = (ErfSpecShort) obj;
				
				// Example with lower 100 and upper 200: ID 99 and ID 201 are skipped, while 100
				// and 200 are kept.
				if ((erfIdLower >= 0 && erfIdLower > ess.getID()) ||
							(erfIdUpper >= 0 && erfIdUpper < ess.getID())) {
					continue;
				}
				
				erfList.add(ess);
			}
			
			printVerboseLn("Number of ERFs to process: " + erfList.size());
			printVerboseLn("Sorting (" + erfSortOrder.toString() +
					") all ERFs...");
			ErfSpecShort.sortErfs(erfList, erfSortOrder);
			
			printVerboseLn("Processing all ERFs...");
			int counter = 0;
			
			for (ErfSpecShort erf : erfList) {
				
				// The progress line starts with a carriage return, so it overwrites itself in
				// place. It is shown only when neither verbose output nor XML printing would
				// scroll the terminal. The value is computed before the ERF is processed, so with
				// 8 ERFs it shows 37.50% while the fourth is running.
				if (!isVerbose() && !printXml)
					getOutStream().print("\rProgress: " + 
							numberFormat.format((float)(100 * counter) /
									(float)erfList.size()) + "%");
				
				// A skipped ERF returns true, so only real errors can trigger the halt below.
				boolean success = processErf(erf);
				
				// Exit code -1 marks a halt on a single ERF; -2 below marks a failure outside the
				// per-ERF handling.
				if (!success && haltOnError)
					System.exit(-1);
				
				counter++;
				printVerboseLn("" + counter + " of " + erfList.size() + " done (" +
						numberFormat.format((float)(100 * counter) /
								(float)erfList.size()) + "%).");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace(getErrStream());
			System.exit(-2);
		}
		
		// Pads DONE! to the terminal width so that it fully covers the last progress line.
		if (!isVerbose() && !printXml) {
			// Terminal width from the COLUMNS environment variable, 75 if unset or invalid.
			int cols = 75;
			String columns = System.getenv("COLUMNS");
			if (columns != null) {
				try {
					cols = Integer.parseInt(columns.trim());
				} catch (NumberFormatException e) {
					cols = 75;
				}
			}
			getOutStream().println("\r" + Helper.padRight("DONE!", cols));
		} else
			printVerboseLn("DONE!");
	}
	
	private boolean processErf(ErfSpecShort erfShort) {
		boolean result = true;
		int erfID = erfShort.getID();
		
		try
		{
			printVerboseLn("Retrieving SerializableSpecSystem with ID : " + erfID);
			SerializableSpecSystem specSystem = getEmsServer().getSpecSpecSystem(erfID);
			
			// Without --all, an ERF with no spec system or a blank SPEC_ID is skipped and still
			// reported as success.
			if (!printAll && (specSystem == null || Helper.isStrBlank(specSystem.getSPECID()))) {
				printVerboseLn("No SPEC_ID found. Skipping this ERF.");
				return true;
			}
			
			printVerboseLn("Retrieving SerializableErfSpec with ID : " + erfID);
			// A null result is turned into an exception, so the catch block logs it as a failed
			// ERF.
			SerializableErfSpec erf = getEmsServer().getSpec(erfID);
			
			if (erf == null) {
				throw new IllegalArgumentException("Cannot retrieve ERF with ID " +
						erfID + " from EMS service!");
			}
			
			printVerboseLn("Generating XML...");
			ErfSpecToXML converter = new ErfSpecToXML(erf);
			Element xml = converter.getXML();
			XMLOutputter outputter = new XMLOutputter();
			outputter.setFormat(Format.getPrettyFormat());
			
			// The XML string is built once and reused for printing, file output and validation.
			String xmlString = outputter.outputString(new Document(xml));
			
			if (printXml) {
				getOutStream().println(xmlString);
			}
			
			if (!Helper.isStrBlank(outputDir)) {
				// The ID is zero-padded to six digits. Example: ID 42 with SPEC_ID ABC and
				// revision B gives ERF_000042_ABC_REV_B.xml; the parts after the ID are added only
				// when non-blank.
				String path = "ERF_" + new DecimalFormat("000000").format(erfID);
				
				if (specSystem != null) {
					if (!Helper.isStrBlank(specSystem.getSPECID())) {
						path += "_" + specSystem.getSPECID();
					}
					
					if (!Helper.isStrBlank(specSystem.getSPECREV())) {
						path += "_REV_" + specSystem.getSPECREV();
					}
				}
				
				File file = new File(outputDir, path + ".xml");
				
				printVerboseLn("Writing file '" + file.getAbsolutePath() + "'...");
				// WriteText logs its own errors and returns normally, so a failed write does not
				// make this ERF count as failed.
				WriteText(file, xmlString);
			}
			
			// Validation runs after the file is written, so an invalid spec is still saved. The
			// resulting exception marks the ERF as failed. The schema is parsed again for every
			// ERF.
			if (!Helper.isStrBlank(xsdFilePath)) {
				printVerboseLn("Validating XML...");
				File xsdFile = new File(xsdFilePath);
				String schemaLang = "http://www.w3.org/2001/XMLSchema";
				SchemaFactory factory = SchemaFactory.newInstance(schemaLang);
			    Schema schema = factory.newSchema(new StreamSource(xsdFile));
			    Validator validator = schema.newValidator();
			    validator.validate(new StreamSource(new StringReader(xmlString)));
			}
			
			if (database) {
				printVerboseLn("Writing to database...");
				getOutStream().println("DB xmltype not implemented!!! Come back later...");
			}
		}
		catch (Throwable e)
		{
			getErrStream().println("Error while processing ERF " + erfID);
			e.printStackTrace(getErrStream());
			result = false;
		}
		return result;
	}
	
	/**
	 * Rejects directories and unwritable files, creates missing files, and overwrites existing
	 * content as UTF-8 so the encoding does not depend on the platform. Its own
	 * IllegalArgumentExceptions are caught and logged here.
	 */
	private void WriteText(File outFile, String buffer)
	{
		Writer output = null;
		
		try
		{	
			if (!outFile.exists() && !outFile.createNewFile())
				throw new IllegalArgumentException("File cannot be created: "
						+ outFile);
			else if (!outFile.isFile())
				throw new IllegalArgumentException(
						"Should not be a directory: " + outFile);
			else if (!outFile.canWrite())
				throw new IllegalArgumentException(
						"File cannot be written: " + outFile);
			
			output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8"));
			output.write(buffer);
		}
		catch (Exception e)
		{
			getErrStream().println(e.getMessage());
			e.printStackTrace(getErrStream());
		}
		finally
		{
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
