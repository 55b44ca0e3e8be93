/*
 * Cancels a spec that has stayed too long in one of the pre-approval states by starting the CANCEL
 * workflow. It works out the item's age in its current state from the spec history. While the item
 * is younger than the time-to-live, it may post a grace-period warning and then returns. Once the
 * item has expired, it re-reads the item to confirm the state has not changed, skips it if any
 * human task is claimed, and then starts the workflow. Success is judged by whether the state
 * changed afterwards.
 */
package com.jalderia.erfsa.bl.autotermination.strategy;

import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.erfsa.bl.autotermination.AutoTerminationExpiration;
import com.jalderia.erfsa.bl.workflow.WFActionsEnum;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.specsys.serializables.ErfSpecHistoryItem;
import com.jalderia.specsys.serializables.ErfSpecItem;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CancelableRevisionStrategy extends AbstractAutoTerminationStrategy {

	private static final WFActionsEnum WF_ACTION = WFActionsEnum.CANCEL;
	private static final String TRANSITION_COMMENT = "Canceled by ERF Auto-Termination, {0} days of inactivity in state {1}";
	private static final String GRACE_PERIOD_COMMENT = "This ERF is about to be canceled by ERF Auto-Termination in {0} days, {1} days of inactivity in state {2}";

	private Logger logger = LoggerFactory.getLogger(CancelableRevisionStrategy.class);

	@Override
	public void process(ErfSpecItem item, AutoTerminationExpiration expiration) {
		String revisionState = item.getSpecRevisionState();

		Map<String, List<ErfSpecHistoryItem>> specHistory = getErfSpecHistory(item);
		int revStateAgeDays = calculateStateAgeDays(item, revisionState, specHistory);

		// An age equal to the time-to-live already counts as expired; with a TTL of 30, day 30
		// goes on to cancellation.
		if (revStateAgeDays < expiration.getTimeToLive()) {
			logger.debug("ERF spec is not yet expired: " + revStateAgeDays + " days");

			// The +1 counts the expiry day itself: with TTL 30 and age 25 this gives 6, and a
			// warning is posted if the notification period is 6 or more.
			int gracePeriod = expiration.getTimeToLive() - revStateAgeDays + 1;

			String comment = MessageFormat.format(GRACE_PERIOD_COMMENT, gracePeriod, revStateAgeDays, revisionState);

			// Notify only within the configured notification period
			if (expiration.isNotificationPeriodEnabled() && gracePeriod <= expiration.getNotificationPeriod()) {
				notifyGracePeriodReached(item, revisionState, comment, specHistory);
			}
			return;
		}

		// Now re-selecting the item to check whether it is the expected
		// revision state.
		ErfSpecItem updatedItem = findSpecBySpecId(item);
		// The first read came from a batch query that may be out of date; checking the state again
		// keeps another actor's transition from being overwritten.
		if (updatedItem == null || !revisionState.equals(updatedItem.getSpecRevisionState())) {
			logger.warn("Skipping item as the revision state is inconsistent: " + updatedItem);
			return;
		}

		HumanTaskListResult humanTaskList = getHumanTaskList(item);
		List<HumanTaskInfo> humanTasks = getHumanTasks(humanTaskList);
		List<HumanTaskInfo> claimedHumanTasks = getClaimedHumanTasks(humanTaskList);
		// A claimed task means someone is actively working the item, so it is left alone for this
		// run.
		if (!claimedHumanTasks.isEmpty()) {
			logger.warn("Skipping item as there are claimed human tasks: " + claimedHumanTasks);
			return;
		}

		logger.debug("Existing human tasks: " + humanTasks);

		// Loading the full ERF spec object
		SerializableErfSpec erf = getErfSpec(item);

		// ------------------------------------------------------------
		// Storing data is starting here.
		// ------------------------------------------------------------

		String comment = MessageFormat.format(TRANSITION_COMMENT, revStateAgeDays, revisionState);

		// Nothing is written before this point; every earlier return leaves the spec unchanged.
		startWorkflow(WF_ACTION, item, erf, comment);

		// Loading the resulting ERF spec item and checking the resulting state
		updatedItem = findSpecBySpecId(item);
		logger.debug("Process completed with result " + updatedItem);

		// The workflow counts as effective only if a fresh read shows the item has left the
		// original state; a null re-read counts as not changed.
		increaseSuccessCounter(updatedItem != null && !revisionState.equals(updatedItem.getSpecRevisionState()));
	}
}
