package com.jalderia.erfsa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.validation.ErfValidator;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.validation.ValidationSeverity;
import com.jalderia.erfsa.serializables.ApproverGroupResult;
import com.jalderia.erfsa.serializables.ReviewGroupResult;
import com.jalderia.erfsa.serializables.SetupGroupResult;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
	public void groupRulesGiveTheGroupsOfTheErfsModules() throws Exception {
		SerializableErfSpec erf = sampleErf();

		Set<ReviewGroupResult> review = ScriptProxy.getReviewGroups(erf);
		assertEquals(Collections.singleton(new ReviewGroupResult("ERF_ADMIN")), review);
		assertTrue(!review.iterator().next().isAutoApproved());

		List<ApproverGroupResult> approvers = ScriptProxy.getApproverGroupResults(erf);
		assertEquals(Arrays.asList(new ApproverGroupResult("MODULELITHO", ""), new ApproverGroupResult("MODULEETCH", "")), approvers);
		assertEquals(Arrays.asList("ETCH"), approvers.get(1).getModules());

		assertEquals(new HashSet<>(Arrays.asList(new SetupGroupResult("SETUP", "LITHO"), new SetupGroupResult("SETUP", "ETCH"))),
				ScriptProxy.getSetupGroups(erf));
	}

	@Test
	public void adminReviewIsAutoApprovedWhenTheErfAsksForIt() throws Exception {
		SerializableErfSpec erf = sampleErf();
		erf.setErfAdminReviewAutoApprove(1);

		assertTrue(ScriptProxy.getReviewGroups(erf).iterator().next().isAutoApproved());
	}

	@Test
	public void requestedLotsValidatorReportsAMissingLotCount() {
		SerializableErfSpec erf = sampleErf();
		erf.getRequest().setRequestLotCount(0);
		ErfValidator validator = new ErfValidator.Builder().name("Requested lots").location("RequestedLots.groovy")
				.severity(ValidationSeverity.Error).category("General").department("ERF").errorCode("ERF-001").build();

		List<ValidationResultItem> items = ScriptProxy.validateErfSpec(Arrays.asList(validator), erf, erf.getRequest().getRequestLotnames());

		assertEquals(1, items.size());
		assertEquals("The number of requested lots is missing.", items.get(0).getMessage());
		assertEquals(ValidationSeverity.Error, items.get(0).getSeverity());
		assertEquals("ERF-001", items.get(0).getErrorCode());

		erf.getRequest().setRequestLotCount(1);
		assertEquals(Collections.emptyList(), ScriptProxy.validateErfSpec(Arrays.asList(validator), erf, erf.getRequest().getRequestLotnames()));
	}
}
