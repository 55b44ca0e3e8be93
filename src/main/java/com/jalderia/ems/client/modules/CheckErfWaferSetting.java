/*
 * Scans every ERF known to the EMS server, runs each one's checkErfWaferSetting, and prints one
 * CSV row per reported ERF to the output stream. execute reads the options into fields, and
 * checkArgs may then rewrite some of them before the scan starts. checkErfWaferSetting fetches and
 * sorts the list, prints the header once, and can pause for a random time between randomly sized
 * batches. It reuses a single CsvRow template, which processErf fills for each ERF. By default,
 * only ERFs whose check fails or throws produce a row.
 */
package com.jalderia.ems.client.modules;

import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.ems.client.args4modules.ArgumentRequirement;
import com.jalderia.ems.client.args4modules.ArgumentType;
import com.jalderia.ems.client.consolecore.AbstractConsoleModule;
import com.jalderia.ems.client.util.CsvRow;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.SortOrder;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CheckErfWaferSetting extends AbstractConsoleModule {

    /**
     * Header names of the nine CSV columns. processErf addresses cells by these same strings, so
     * they must match the headers set in createCsvRowTemplate.
     */
    private static final String ERF__ID = "ERF_ID";
    private static final String ERF__NAME = "ERF_NAME";
    private static final String CREATE__DATE = "CREATE_DATE";
    private static final String SPEC__ID = "SPEC_ID";
    private static final String SPEC__REV = "SPEC_REV";
    private static final String ERROR__MESSAGE = "ERROR_MESSAGE";
    private static final String CHECK__TIMESTAMP = "CHECK_TIMESTAMP";
    private static final String CHECK__DURATION = "CHECK_DURATION";
    private static final String CHECK__RESULT = "CHECK_RESULT";
    /**
     * A negative value means that side has no limit. Otherwise the bound is inclusive: with
     * erfIdLower = 100, ERF 100 is checked and ERF 99 is skipped.
     */
    private int erfIdLower = -1;
    private int erfIdUpper = -1;
    /**
     * Range for the random number of ERFs checked between naps. The upper value is exclusive, so
     * the defaults give batches of 1 to 9.
     */
    private int minimumBulk = 1;
    private int maximumBulk = 10;
    /**
     * Range, in milliseconds, for each nap. The upper value is exclusive, and the 0/0 defaults
     * mean no sleeping.
     */
    private int minimumWait = 0;
    private int maximumWait = 0;
    private SortOrder erfSortOrder = SortOrder.NO_SORT;
    private char separator = ',';
    private char quoteDelimiter = '\"';
    private boolean timestamp = false;
    private boolean timespan = false;
    private boolean printSpecsysId = false;
    private boolean printSpecsysOnly = false;
    private boolean printCreateDate = false;
    private boolean printErrorMessage = false;
    /**
     * When false, ERFs whose check passes produce no row.
     */
    private boolean printAll = false;
    // disable: name, erf-id, result
    private boolean disableName = false;
    private boolean disableErfId = false;
    private boolean disableResult = false;
    private boolean hideExceptions = false;

    @Override
    protected void execute(Collection<Argument> args) throws IllegalArgumentException {

        //evaluate parameters
        for (Argument arg : args) {
            // Absent options are skipped, so every field keeps its default unless the option is
            // given.
            if (!arg.isPresent()) {
                continue;
            }

            if (arg.getNameLong().equals("--lower-erf-id")) {
                erfIdLower = arg.getValueInt();
            }

            if (arg.getNameLong().equals("--upper-erf-id")) {
                erfIdUpper = arg.getValueInt();
            }

            if (arg.getNameLong().equals("--minimum-bulk-size")) {
                minimumBulk = arg.getValueInt();
            }

            if (arg.getNameLong().equals("--maximum-bulk-size")) {
                maximumBulk = arg.getValueInt();
            }

            if (arg.getNameLong().equals("--minimum-wait")) {
                minimumWait = arg.getValueInt();
            }

            if (arg.getNameLong().equals("--maximum-wait")) {
                maximumWait = arg.getValueInt();
            }

            // Both sort options take effect by presence alone, and their boolean value is not
            // read. If both are given, the one later in the collection wins.
            if (arg.getNameLong().equals("--sort-ascending")) {
                erfSortOrder = SortOrder.ASCENDING;
            }

            if (arg.getNameLong().equals("--sort-descending")) {
                erfSortOrder = SortOrder.DESCENDING;
            }

            if (arg.getNameLong().equals("--comma-separator")) {
                separator = arg.getValueChar();
            }

            if (arg.getNameLong().equals("--quote-delimiter")) {
                quoteDelimiter = arg.getValueChar();
            }

            if (arg.getNameLong().equals("--time")) {
                timestamp = arg.getValueBoolean();
            }

            if (arg.getNameLong().equals("--timespan")) {
                timespan = arg.getValueBoolean();
            }

            if (arg.getNameLong().equals("--specsys-id")) {
                printSpecsysId = arg.getValueBoolean();
            }

            if (arg.getNameLong().equals("--specsys-only")) {
                printSpecsysOnly = arg.getValueBoolean();
            }

            if (arg.getNameLong().equals("--create-date")) {
                printCreateDate = arg.getValueBoolean();
            }

            if (arg.getNameLong().equals("--error-message")) {
                printErrorMessage = arg.getValueBoolean();
            }

            if (arg.getNameLong().equals("--all")) {
                printAll = arg.getValueBoolean();
            }

            if (arg.getNameLong().equals("--disable-name")) {
                disableName = arg.getValueBoolean();
            }

            if (arg.getNameLong().equals("--disable-erf-id")) {
                disableErfId = arg.getValueBoolean();
            }

            if (arg.getNameLong().equals("--disable-result")) {
                disableResult = arg.getValueBoolean();
            }

            if (arg.getNameLong().equals("--hide-exceptions")) {
                hideExceptions = arg.getValueBoolean();
            }
        }

        // checkArgs may change flags here, so it must finish before the CSV template is built from
        // those flags.
        if (!checkArgs()) {
            return;
        }

        checkErfWaferSetting();
    }

    @Override
    protected void getArguments(Collection<Argument> argTargetCollection) {
        Argument arg;
        arg = new Argument("-e1", "--lower-erf-id", "A ERF ID used as lower boundary.", ArgumentType.INT, ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-e2", "--upper-erf-id", "A ERF ID used as upper boundary.", ArgumentType.INT, ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-b1", "--minimum-bulk-size", "The minimum amount of ERFs to process between sleep periods.", ArgumentType.INT,
                ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-b2", "--maximum-bulk-size", "The maximum amount of ERFs to process between sleep periods.", ArgumentType.INT,
                ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-w1", "--minimum-wait", "The minimum time span (ms) to sleep after processing a bulk.", ArgumentType.INT,
                ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-w2", "--maximum-wait", "The minimum time span (ms) to sleep after processing a bulk.", ArgumentType.INT,
                ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-sa", "--sort-ascending", "Processes ERFs in ascending order of their IDs.", ArgumentType.BOOLEAN,
                ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-sd", "--sort-descending", "Processes ERFs in descending order of their IDs.", ArgumentType.BOOLEAN,
                ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-c", "--comma-separator", "The character serving as the CSV separator.", ArgumentType.CHAR,
                ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-q", "--quote-delimiter", "The character serving as the CSV quote delimiter.", ArgumentType.CHAR,
                ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-t", "--time", "Includes the current time.", ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-ts", "--timespan", "Includes time span of the erf check execution.", ArgumentType.BOOLEAN,
                ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-s", "--specsys-id", "Retrieves Specsys ID/REV for each ERF if available.", ArgumentType.BOOLEAN,
                ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-so", "--specsys-only", "Ignores all ERFs that hasn't been submitted yet (no Specsys ID/REV).",
                ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-cd", "--create-date", "Prints the create date of each ERF.", ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-em", "--error-message", "Prints the error message of each failed ERF.", ArgumentType.BOOLEAN,
                ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-a", "--all", "Reports all ERFs including the ones that are not faulty.", ArgumentType.BOOLEAN,
                ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-dn", "--disable-name", "Does not print the ERF's name.", ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-di", "--disable-erf-id", "Does not print the numeric ERF ID.", ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-dr", "--disable-result", "Does not print the check result.", ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);

        arg = new Argument("-h", "--hide-exceptions", "Hides all exceptions that may occur.", ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL);
        argTargetCollection.add(arg);
    }

    /**
     * Resolves conflicting flags by overwriting fields and printing a warning. It returns false
     * only for an unusable quote character.
     */
    private boolean checkArgs() {
        // With both the ID and name columns disabled, both spec flags are forced on. Spec ID/REV
        // columns are then printed, and ERFs without a spec ID are skipped. The warning appears
        // only if at least one of the two flags was off.
        if ((disableErfId && disableName) && (!printSpecsysId || !printSpecsysOnly)) {
            getOutStream().println(this.getClass().getSimpleName() + " WARNING: Combination of '--disable-erf-id' "
                    + "and '--disable-name argument automatically ENABLES '--specsys-id' and '--specsys-only'.");
            printSpecsysId = true;
            printSpecsysOnly = true;
        }
        // With the result column hidden, printAll is turned off, so only failing or aborted ERFs
        // are printed.
        if (disableResult && printAll) {
            getOutStream().println(this.getClass().getSimpleName() + " WARNING: '--disable-result' argument automatically DISABLES '--all'.");
            printAll = false;
        }
        // Any char below 32 is a control character and is rejected. Space (32) and above are
        // accepted, and the separator gets no such check.
        if (quoteDelimiter < 32) {
            getErrStream().println(this.getClass().getSimpleName() + " ERROR: The '--quote-delimiter' has to be a printable character.");
            return false;
        }
        return true;
    }

    private void checkErfWaferSetting() {
        List<ErfSpecShort> erfVec = null;
        // Seeded from the clock, so batch sizes and nap lengths differ from run to run.
        Random generator = new Random(System.currentTimeMillis());
        int bulkCounter = 0;
        try {
            printVerboseLn("Retrieving all ERF IDs from EMS service...");
            // One call returns the short records for every ERF. The ID bounds are applied later,
            // on the client, inside the loop.
            erfVec = getEmsServer().getSpecList(null, null, "all", "all", "all", "all", "all", "Erf", null);
            printVerboseLn("Number of ERFs to check: " + erfVec.size());
            printVerboseLn("Sorting (" + erfSortOrder.toString() + ") all ERFs...");
            ErfSpecShort.sortErfs(erfVec, erfSortOrder);
            printVerboseLn("Checking all ERFs...");
            CsvRow rowTemplate = createCsvRowTemplate();
            // The header is printed once before any row, even if no ERF matches.
            getOutStream().println(rowTemplate.createHeaderString());
            for (ErfSpecShort erf : erfVec) {
                int erfID = erf.getID();
                // && binds tighter than ||, so this reads as (lower set and id below it) or (upper
                // set and id above it). With lower = 100 and upper = -1, ERF 50 is skipped and ERF
                // 150 is checked. Skipped ERFs do not use up the batch counter.
                if ((erfIdLower >= 0) && (erfIdLower > erfID) || (erfIdUpper >= 0) && (erfIdUpper < erfID)) {
                    continue;
                }
                // The counter starts at 0, so a nap (0 ms by default) happens before the first
                // checked ERF.
                if (bulkCounter <= 0) {
                    // With minimumWait = 100 and maximumWait = 500, this computes nextInt(400) +
                    // 100, which gives 100 to 499 ms. If maximumWait is not greater than
                    // minimumWait, the sleep is 0.
                    int sleepTime = ((maximumWait - minimumWait) <= 0) ? 0 : generator.nextInt(maximumWait - minimumWait) + minimumWait;
                    printVerboseLn("Taking a nap : " + sleepTime + "ms");
                    Thread.sleep(sleepTime);
                    // If maximumBulk is not greater than minimumBulk, the counter becomes 0, so
                    // the nap check runs before every ERF.
                    bulkCounter = ((maximumBulk - minimumBulk) <= 0) ? 0 : generator.nextInt(maximumBulk - minimumBulk) + minimumBulk;
                }
                // Clears the previous ERF's values so they cannot leak into this row.
                rowTemplate.resetValues();
                processErf(erf, rowTemplate);
                --bulkCounter;
            }
        } catch (Exception e) {
            if (!hideExceptions) {
                e.printStackTrace(getErrStream());
            }
            printVerboseLn("ABORTING!");
            return;
        }
        printVerboseLn("DONE!");
    }

    /**
     * Builds the single reusable row with nine columns. Each column's mask entry comes from one
     * option, with the ID, name and result columns on unless disabled.
     */
    private CsvRow createCsvRowTemplate() {
        CsvRow row = new CsvRow(9, separator, quoteDelimiter);
        boolean[] mask = row.getColumnMask();

        // ERF ID
        row.putHeader(0, ERF__ID);
        mask[0] = !disableErfId;

        // ERF NAME
        row.putHeader(1, ERF__NAME);
        mask[1] = !disableName;

        // CREATE DATE
        row.putHeader(2, CREATE__DATE);
        mask[2] = printCreateDate;

        // SPEC ID
        row.putHeader(3, SPEC__ID);
        // The SPEC_ID and SPEC_REV columns share the printSpecsysId flag.
        mask[3] = printSpecsysId;

        // SPEC REV
        row.putHeader(4, SPEC__REV);
        mask[4] = printSpecsysId;

        // ERROR MESSAGE
        row.putHeader(5, ERROR__MESSAGE);
        mask[5] = printErrorMessage;

        // CHECK TIMESTAMP
        row.putHeader(6, CHECK__TIMESTAMP);
        mask[6] = timestamp;

        // CHECK DURATION
        row.putHeader(7, CHECK__DURATION);
        mask[7] = timespan;

        // CHECK RESULT
        row.putHeader(8, CHECK__RESULT);
        mask[8] = !disableResult;

        // MASK
        row.setColumnMask(mask);

        return row;
    }

    /**
     * Checks one ERF and prints its row, unless the ERF is null, has no spec ID under
     * --specsys-only, or passes without --all. Those three cases return early and print nothing.
     * Any failure inside the try becomes a row with result ABORTED.
     */
    private void processErf(ErfSpecShort erfShort, CsvRow rowTemplate) {
        long startTime = System.currentTimeMillis();

        // fields
        String checkMsg = null;
        String checkResult = "NOT_CHECKED";

        // EMS objects
        SerializableErfSpec erf = null;
        SerializableSpecSystem specSystem = null;

        if (erfShort == null) {
            printVerboseLn("Cannot process ERF because it's NULL!");
            return;
        }
        int erfID = erfShort.getID();

        try {
            // The ID is written first, so even an aborted row still identifies the ERF.
            rowTemplate.put(ERF__ID, erfID);

            // timestamp
            if (timestamp) {
                rowTemplate.put(CHECK__TIMESTAMP, Helper.sortableDateTimeLong(new Date(startTime)));
            }

            // The spec system is fetched only when a spec option needs it. Otherwise it stays
            // null.
            if (printSpecsysOnly || printSpecsysId) {
                printVerboseLn("Retrieving SerializableSpecSystem with ID : " + erfID);
                specSystem = getEmsServer().getSpecSpecSystem(erfID);
            }

            // check specsys only
            if (printSpecsysOnly && (specSystem == null || Helper.isStrBlank(specSystem.getSPECID()))) {
                printVerboseLn("No SPEC_ID found. Skipping this ERF...");
                return;
            }

            printVerboseLn("Retrieving SerializableErfSpec with ID : " + erfID);
            erf = getEmsServer().getSpec(erfID);

            if (erf == null) {
                // This exception is caught below, so a missing ERF produces an ABORTED row.
                throw new IllegalArgumentException("Cannot retrieve ERF with ID " + erfID + " from EMS service!");
            }

            printVerboseLn("Calling checkErfWaferSetting on ERF with ID : " + erf.getErfId());
            checkMsg = erf.checkErfWaferSetting();
            rowTemplate.put(ERROR__MESSAGE, checkMsg);
            // A blank message counts as a pass. The message cell is filled before the skip check,
            // so with --all a passing row shows an empty message.
            checkResult = Helper.isStrBlank(checkMsg) ? "PASSED" : "FAILED";

            // check passing
            // skip if passed and printAll not enabled
            if (!printAll && Helper.isStrBlank(checkMsg)) {
                printVerboseLn("ERF is clean. Skipping this ERF...");
                return;
            }

            // name
            if (!disableName) {
                rowTemplate.put(ERF__NAME, erf.getGeneral().getErfName());
            }

            // date
            if (printCreateDate) {
                rowTemplate.put(CREATE__DATE, Helper.sortableDateTimeLong(erfShort.getCREATE_DATE()));
            }

            // specsystem data
            if (printSpecsysId && specSystem != null && !Helper.isStrBlank(specSystem.getSPECID())) {
                rowTemplate.put(SPEC__ID, specSystem.getSPECID());
                if (!Helper.isStrBlank(specSystem.getSPECREV())) {
                    rowTemplate.put(SPEC__REV, specSystem.getSPECREV());
                }
            }

            // duration
            if (timespan) {
                // The duration runs from startTime, so it includes both server fetches as well as
                // the check itself.
                long endTime = System.currentTimeMillis();
                rowTemplate.put(CHECK__DURATION, endTime - startTime);
            }

        } catch (Throwable e) {
            if (!hideExceptions) {
                getErrStream().println("Error while processing ERF " + erfID);
                e.printStackTrace(getErrStream());
            }
            checkResult = "ABORTED";
        }

        // Reached for the PASSED (only with --all), FAILED and ABORTED cases. The value is one of
        // those three words.
        rowTemplate.put(CHECK__RESULT, checkResult);
        getOutStream().println(rowTemplate.createRowString());
    }

}
