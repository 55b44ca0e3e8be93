/*
 * Walks the ERF spec list from the spec server and asks the EMS server to recompute the cycle time
 * adder and then refresh the ERF report. It does this for every non-terminated spec revision whose
 * ID falls in an optional text-ordered range. execute copies the options into fields, then
 * updateCycleTimeAdder loads the list once and makes two server calls per matching entry.
 * checkForSleep throttles that loop: the start of the current active window is passed through the
 * loop as a long, and once a window has run for activetime ms the thread pauses for sleeptime ms.
 */
package com.jalderia.ems.client.modules;

import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.ems.client.args4modules.ArgumentRequirement;
import com.jalderia.ems.client.args4modules.ArgumentType;
import com.jalderia.ems.client.consolecore.AbstractConsoleModule;
import com.jalderia.specsys.serializables.SpecListEntity;

import java.util.Calendar;
import java.util.Collection;

/**
 * @category EMS-Client-Module
 * The updater for cycle time adder.
 * This simply call the server for the spec list of a specific spec ID range.
 * For each spec-rev, the server will be called to update the cycle time adder.
 */
public class CycleTimeAdderUpdater extends AbstractConsoleModule {

	/**
	 * Pause in ms inserted after each active window; kept when --sleep-time is absent.
	 */
	private static final int SLEEP_TIME_DEFAULT = 301;
	/**
	 * Milliseconds of work allowed between pauses; kept when --active-time is absent.
	 */
	private static final int ACTIVE_TIME_DEFAULT = 3000;

	private int sleeptime = SLEEP_TIME_DEFAULT;
	private int activetime = ACTIVE_TIME_DEFAULT;

	/**
	 * Inclusive bounds for the spec ID filter; null leaves that side of the range open.
	 */
	private String specIdLower = null;
	private String specIdUpper = null;

	@Override
	protected void execute(Collection<Argument> args) throws IllegalArgumentException {
		// Only present arguments change a field, so absent ones keep the defaults above.
		for (Argument arg : args) {
			if (!arg.isPresent()) {
				continue;
			}
			if (arg.getNameLong().equals("--lower-spec-id"))
				specIdLower = arg.getValue();
			if (arg.getNameLong().equals("--upper-spec-id"))
				specIdUpper = arg.getValue();
			if (arg.getNameLong().equals("--sleep-time"))
				sleeptime = arg.getValueInt();
			if (arg.getNameLong().equals("--active-time"))
				activetime = arg.getValueInt();
		}

		getOutStream().println("sleeptime(ms)=" + sleeptime + ", activetime(ms)=" + activetime);
		updateCycleTimeAdder(specIdLower, specIdUpper);
	}

	@Override
	protected void getArguments(Collection<Argument> argTargetCollection) {
		Argument arg = new Argument("-s1", "--lower-spec-id", "A spec ID used as lower boundary.",
				ArgumentType.STRING, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);
		arg = new Argument("-s2", "--upper-spec-id", "A spec ID used as upper boundary.", ArgumentType.STRING,
				ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);

		arg = new Argument("-st", "--sleep-time", "The sleep time in milliseconds.", ArgumentType.INT,
				ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);
		arg = new Argument("-at", "--active-time", "The active time in milliseconds.", ArgumentType.INT,
				ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);
	}

	private void updateCycleTimeAdder(String specid1, String specid2) {
		getOutStream().println("Handle update CTAdder for [" + specid1 + ", " + specid2 + "]");

		SpecListEntity sle = null;
		try {
			getOutStream().println("Loading whole spec list");
			// A failure here ends the run, since there is no list to iterate.
			sle = getSpecsysServer().getSpecList("ERF", "", null, null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Start of the first active window, taken before the first server call.
		long timeinMilliSec = Calendar.getInstance().getTimeInMillis();
		for (int i = 0; i < sle.getSpecRevEntriesCount(); i++) {
			String specState = sle.getSpecRevEntity(i).getSpecState();
			if (specState.equals("TERMINATED") || specState.equals("IN TERMINATION"))
				continue;

			// apply the filter for spec id
			if (specid1 != null && specid1.compareTo(sle.getSpecRevEntity(i).getSpecId()) > 0)
				continue;
			// Bounds compare with String.compareTo, so IDs are ordered as text, not as numbers:
			// with bounds A100 and A200, A150 passes, but A99 is dropped because it sorts after
			// A200.
			if (specid2 != null && specid2.compareTo(sle.getSpecRevEntity(i).getSpecId()) < 0)
				continue;

			String specid = sle.getSpecRevEntity(i).getSpecId();
			String specrev = sle.getSpecRevEntity(i).getSpecRev();
			getOutStream().println("Calling updateCTAdder(" + specid + ", " + specrev + ")");
			// A failing call is printed and the loop moves on; if updateCycleTimeAdderPerSpecId
			// throws, updateErfReport is not called for that entry.
			try {
				getEmsServer().updateCycleTimeAdderPerSpecId(specid, specrev);
				getEmsServer().updateErfReport(specid, specrev, "ems-auto", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs after every processed entry, whether or not its calls succeeded.
			timeinMilliSec = checkForSleep(timeinMilliSec);
		}
	}

	private long checkForSleep(long timeinMilliSec) {
		// check if sleep is necessary
		long acttime = Calendar.getInstance().getTimeInMillis();
		// Example with the defaults: a window that began at t reaches this check at t+3050, so the
		// thread sleeps 301 ms and t+3050 becomes the new window start.
		if ((acttime - timeinMilliSec) >= activetime) {
			try {
				getOutStream().println("pause for " + sleeptime);
				Thread.sleep(sleeptime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// acttime was read before the sleep, so the pause counts toward the next window; an
			// interrupted sleep still resets the window.
			timeinMilliSec = acttime;
		}

		return timeinMilliSec;
	}
}
