/*
 * Triggers EMS server exports of ERF reports. It either exports one spec revision or every
 * non-terminated revision in the ERF spec list whose ID lies in an optional text-ordered range.
 * execute copies the options into fields and picks the path: a given --lonly-spec-id goes to
 * exportErfSpec, otherwise loadAndExportEffectiveErfs loads the list, filters it into a working
 * list and exports each entry. In non-verbose mode progress is one console line rewritten with
 * carriage returns and closed by DONE!; verbose mode prints a line per step instead.
 */
package com.jalderia.ems.client.modules;

import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.ems.client.args4modules.ArgumentRequirement;
import com.jalderia.ems.client.args4modules.ArgumentType;
import com.jalderia.ems.client.consolecore.AbstractConsoleModule;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.specsys.serializables.SpecListEntity;
import com.jalderia.specsys.serializables.SpecRevEntity;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.LinkedList;

/**
 * @category EMS-Client-Module
 * The exporter for ERF reports.<br>
 * This simply call the server for the spec list of a specific spec ID range.<br>
 * For each spec-rev, the server will be called to export the ERF report.
 */
public class ExportErfReport extends AbstractConsoleModule {

	/**
	 * Formats the progress percentage with two decimals, e.g. 37.5 becomes 37.50.
	 */
	private final DecimalFormat numberFormat = new DecimalFormat("0.00");

	/**
	 * Inclusive range bounds, used only when no single spec ID is given; null leaves that side
	 * open.
	 */
	private String specIdLower = null;
	private String specIdUpper = null;
	/**
	 * When set, the range bounds are ignored and only this spec at specRev is exported.
	 */
	private String specIdLonly = null;
	private String specRev     = null;

	@Override
	protected void execute(Collection<Argument> args) throws IllegalArgumentException {
		for (Argument arg : args) {
			if (!arg.isPresent()) { continue; }
			if (arg.getNameLong().equals("--lower-spec-id")) { specIdLower = arg.getValue(); }
			if (arg.getNameLong().equals("--upper-spec-id")) { specIdUpper = arg.getValue(); }
			if (arg.getNameLong().equals("--lonly-spec-id")) { specIdLonly = arg.getValue(); }
			if (arg.getNameLong().equals("--spec-rev"))        { specRev = arg.getValue(); }
		}

		// check if lonly spec ID is given
		if (specIdLonly != null) {
			// A single spec given without --spec-rev exports revision A.
			if (specRev == null) {
				specRev = "A";  // use initial rev. as default
			}
			exportErfSpec();			
		} else {
			loadAndExportEffectiveErfs();
		}
	}

	@Override
	protected void getArguments(Collection<Argument> argTargetCollection) {
		Argument arg = new Argument("-s1", "--lower-spec-id", "A spec ID used as lower boundary.", ArgumentType.STRING, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);  // 0

		arg = new Argument("-s2", "--upper-spec-id", "A spec ID used as upper boundary.", ArgumentType.STRING, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);  // 1

		arg = new Argument("-sL", "--lonly-spec-id", "A spec ID used lonly.", ArgumentType.STRING, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);  // 2

		arg = new Argument("-r", "--spec-rev", "A spec rev used for lonly spec ID.", ArgumentType.STRING, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);  // 3
	}

	private void loadAndExportEffectiveErfs() {
		printVerboseLn("Re-export ERF exports of Specs ["+specIdLower+", "+specIdUpper+"]");
		SpecListEntity sle;
		try {
			getOutStream().println("Loading whole speclist...");
			// A failed list load is printed to the error stream and ends the run without any
			// export.
			sle = getSpecsysServer().getSpecList("ERF", null, null, null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace(getErrStream());
			return;
		}

		// filter the list to a working list
		LinkedList<SpecRevEntity> specsToProcess = new LinkedList<>();
		// Filtering comes first so the full count is known for the progress percentage; bounds
		// compare with String.compareTo, so IDs are ordered as text, not as numbers.
		for (int i = 0; i < sle.getSpecRevEntriesCount(); i++) {
			SpecRevEntity entity = sle.getSpecRevEntity(i);
			if (entity.getSpecState().equals("TERMINATED") || entity.getSpecState().equals("IN TERMINATION"))
				continue;

			// apply the filter for spec id
			if (specIdLower != null && specIdLower.compareTo(sle.getSpecRevEntity(i).getSpecId()) > 0)
				continue;
			if (specIdUpper != null && specIdUpper.compareTo(sle.getSpecRevEntity(i).getSpecId()) < 0)
				continue;

			specsToProcess.add(entity);
		}

		// iterate over the working list
		for (SpecRevEntity spec : specsToProcess) {
			// The percentage comes from the entry's position before its export, so with 4 entries
			// the line shows 0.00, 25.00, 50.00 and 75.00 and never reaches 100; DONE! follows.
			if (!isVerbose()) { getOutStream().print("\rWorking... " + numberFormat.format((float) (100 * specsToProcess.indexOf(spec)) / (float) specsToProcess.size()) + "%"); }
			printVerboseLn("Exporting report of "+spec.getSpecId()+"/"+spec.getSpecRev()+"...");
			// Each failed export is reported on the error stream and the loop continues with the
			// next entry.
			try {
				getEmsServer().exportErfReport(spec.getSpecId(), spec.getSpecRev());
			} catch (Exception e) {
				getErrStream().print(e.toString());
				e.printStackTrace(getErrStream());
			}
		}

		if (!isVerbose()) {
			int cols = Integer.getInteger(System.getenv("COLUMNS"), 75);
			// The carriage return moves back to the start of the progress line, so DONE! is
			// written over the last percentage.
			getOutStream().println("\r" + Helper.padRight("DONE!", cols));
		} else {
			printVerboseLn("DONE!");
		}
	}

	/**
	 * Exports exactly one revision without loading the spec list, so the state and range filters
	 * do not apply.
	 */
	private void exportErfSpec() {
		printVerboseLn("Re-export ERF exports of Spec ["+specIdLonly+"/"+specRev+"]");
		try {
			getEmsServer().exportErfReport(specIdLonly, specRev);
		} catch (Exception e) {
			getErrStream().print(e.toString());
			e.printStackTrace(getErrStream());
		}
		if (!isVerbose()) {
			int cols = Integer.getInteger(System.getenv("COLUMNS"), 75);
			getOutStream().println("\r" + Helper.padRight("DONE!", cols));
		} else {
			printVerboseLn("DONE!");
		}
	}
}
