/*
 * Calls ScriptProxy with the scripts directory set once per class. Both tests use a one-area ERF
 * whose two PDs carry the modules LITHO and ETCH: one checks the setup groups derived from the
 * modules, the other the auto-approve flag of the review groups.
 */
package com.jalderia.erfsa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.serializables.SetupGroupResult;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the shipped Groovy scripts (server/scripts, the server's ScriptsLocation) through ScriptProxy.
 */
public class ServerScriptsTest {

	@BeforeClass
	public static void useShippedScripts() {
		ScriptProxy.setScriptsLocation(new File("server/scripts").getAbsolutePath());
	}

	/** an ERF area with a litho and an etch PD, modules determined */
	private static SerializableErfSpec sampleErf() {
		SerializableErfSpec erf = new SerializableErfSpec();
		SplitMergeLot area = new SplitMergeLot("00");
		// Two PDs with different modules, so one setup group per module is expected.
		area.getPDList().appendPD(pd("LITHO-EXP.01", "LITHO"));
		area.getPDList().appendPD(pd("ETCH-MAIN.01", "ETCH"));
		erf.getPDListMgr().getErfAreas().add(area);
		return erf;
	}

	private static PD pd(String name, String module) {
		PD pd = new PD();
		pd.setNamePD(name);
		pd.setModule(module);
		return pd;
	}

	@Test
	public void setupGroupRuleGivesTheSetupGroupOfEachModule() throws Exception {
		// Compared as sets, so the order in which the script returns the groups does not matter.
		assertEquals(new HashSet<>(Arrays.asList(new SetupGroupResult("SETUP", "LITHO"), new SetupGroupResult("SETUP", "ETCH"))),
				ScriptProxy.getSetupGroups(sampleErf()));
	}

	@Test
	public void adminReviewIsAutoApprovedWhenTheErfAsksForIt() throws Exception {
		SerializableErfSpec erf = sampleErf();
		// A value of 1 is the ERF's request for auto-approval.
		erf.setErfAdminReviewAutoApprove(1);

		// Only the first review group is checked; an empty result would throw from next().
		assertTrue(ScriptProxy.getReviewGroups(erf).iterator().next().isAutoApproved());
	}
}
