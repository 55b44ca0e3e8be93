package com.jalderia.erfsa.bl.autocleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalderia.ems.mux.MuxOI;
import com.jalderia.erfsa.client.gui.cleanup.UserCaseSelectionCard;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Objects whose cleanup result is not Info (or that have none) count as failed, listed in the order
 * of the object kinds; failed change notices alone do not fail the cleanup.
 */
public class CleanupExecutionResultTest {

	@Test
	public void failedObjectsAreListedByKind() {
		CleanupExecutionResult result = new CleanupExecutionResult();
		// A change notice without a result keeps the cleanup successful, because failed change
		// notices alone do not fail it.
		result.getErfBuildCNs().put(MuxOI.forNew("CN-1"), null);
		assertTrue(result.isSuccess());

		result.getErfPDs().put(MuxOI.forPD("eE100-ETCH.01"), new ResultItem(ResultItem.Severity.Error, "still used"));
		// An Info result is not a failure, so hasFailedProductionMainPDs stays false.
		result.getProductionMainPDs().put(MuxOI.forMainPD("RT-PRODA.01"), new ResultItem(ResultItem.Severity.Info, "detached"));
		result.getErfMainPDs().put(MuxOI.forMainPD("eE100-BR.01"), new ResultItem(ResultItem.Severity.Fatal, "locked"));

		assertFalse(result.isSuccess());
		assertFalse(result.hasFailedProductionMainPDs());
		// The order follows the object kinds (ERF main PDs, ERF PDs, change notices), not
		// insertion order; CN-1 is listed because it has no result.
		assertEquals(Arrays.asList("eE100-BR.01", "eE100-ETCH.01", "CN-1"), result.getFailedObjects());
	}

	@Test
	public void aSpecWithoutSpecIdCannotLeaveTheUserCaseCard() {
		Map<String, Object> binding = new HashMap<String, Object>();
		binding.put("CleanupContext", new CleanupContext.Builder().erfSpec(new SerializableErfSpec()).build());
		UserCaseSelectionCard card = new UserCaseSelectionCard();
		card.enterFromPrevious(binding);

		// A spec without a spec id keeps the card from advancing and leaves CleanupMode unset.
		assertFalse(card.exitToNext());
		assertFalse(binding.containsKey("CleanupMode"));
	}
}
