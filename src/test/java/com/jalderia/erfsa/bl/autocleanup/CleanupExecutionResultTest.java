/*
 * Checks two things: how CleanupExecutionResult decides success and orders its failed objects, and
 * how the cleanup wizard cards and Wizard move between cards. The wizard tests put a
 * CleanupContext built from an empty SerializableErfSpec into the binding under "CleanupContext".
 * Each test builds its own result, cards and wizard.
 */
package com.jalderia.erfsa.bl.autocleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalderia.ems.mux.MuxOI;
import com.jalderia.erfsa.client.gui.cleanup.CompilationResultCard;
import com.jalderia.erfsa.client.gui.cleanup.ExecutionResultCard;
import com.jalderia.erfsa.client.gui.cleanup.UserCaseSelectionCard;
import com.jalderia.erfsa.client.gui.cleanup.ValidationResultCard;
import com.jalderia.erfsa.client.gui.workerwizard.Wizard;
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
		// A change notice with a null result is recorded but leaves the result a success.
		result.getErfBuildCNs().put(MuxOI.forNew("CN-1"), null);
		assertTrue(result.isSuccess());

		result.getErfPDs().put(MuxOI.forPD("eE100-ETCH.01"), new ResultItem(ResultItem.Severity.Error, "still used"));
		result.getProductionMainPDs().put(MuxOI.forMainPD("RT-PRODA.01"), new ResultItem(ResultItem.Severity.Info, "detached"));
		// With these puts, the failed list comes out as the main PD with Fatal (eE100-BR.01), then
		// the PD with Error (eE100-ETCH.01), then the change notice with no result (CN-1). The
		// production main PD with Info is not listed.
		result.getErfMainPDs().put(MuxOI.forMainPD("eE100-BR.01"), new ResultItem(ResultItem.Severity.Fatal, "locked"));

		assertFalse(result.isSuccess());
		// The only production main PD is Info, so this is false even though the cleanup as a whole
		// fails.
		assertFalse(result.hasFailedProductionMainPDs());
		assertEquals(Arrays.asList("eE100-BR.01", "eE100-ETCH.01", "CN-1"), result.getFailedObjects());
	}

	@Test
	public void aSpecWithoutSpecIdCannotLeaveTheUserCaseCard() {
		Map<String, Object> binding = new HashMap<String, Object>();
		// A new SerializableErfSpec has no spec id set, which is the case this test covers.
		binding.put("CleanupContext", new CleanupContext.Builder().erfSpec(new SerializableErfSpec()).build());
		UserCaseSelectionCard card = new UserCaseSelectionCard();
		card.enterFromPrevious(binding);

		assertFalse(card.exitToNext());
		// When the card refuses to exit, it also must not write CleanupMode into the binding.
		assertFalse(binding.containsKey("CleanupMode"));
	}

	/**
	 * Gives each wizard the same context, under the same binding key, that the user case card test
	 * uses.
	 */
	private static Wizard wizardWithContext() {
		Wizard wizard = new Wizard();
		wizard.getBinding().put("CleanupContext", new CleanupContext.Builder().erfSpec(new SerializableErfSpec()).build());
		return wizard;
	}

	@Test
	public void movingOnToASkippedLastCardShowsIt() {
		Wizard wizard = wizardWithContext();
		ValidationResultCard last = new ValidationResultCard();
		// Both cards are added with a null anchor. The test then expects the ValidationResultCard
		// added second to be the one showNext reaches from the first card.
		wizard.addAfter(null, new ExecutionResultCard());
		wizard.addAfter(null, last);
		wizard.showFirst();

		assertTrue(wizard.showNext());
		assertSame(last, wizard.getCurrentCard());
	}

	@Test
	public void addingOrRemovingAnEarlierCardKeepsTheShownCardCurrent() {
		Wizard wizard = wizardWithContext();
		ExecutionResultCard first = new ExecutionResultCard();
		CompilationResultCard shown = new CompilationResultCard();
		wizard.addAfter(null, first);
		wizard.addAfter(null, shown);
		wizard.showLast();

		// The shown card must stay current by identity while an earlier card is removed and then
		// put back in front of it with addBefore.
		assertTrue(wizard.removeCard(first));
		assertSame(shown, wizard.getCurrentCard());
		assertTrue(wizard.addBefore(shown, first));
		assertSame(shown, wizard.getCurrentCard());
	}
}
