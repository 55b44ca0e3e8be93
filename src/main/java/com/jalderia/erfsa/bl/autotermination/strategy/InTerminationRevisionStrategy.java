/*
 * Terminates specs that have stayed in IN TERMINATION past their time-to-live. Grace-period
 * handling matches the cancel strategy. After expiry it checks the clean-up preconditions, claimed
 * human tasks and the current state. It then optionally runs the automatic clean-up, aborts the
 * workflow and writes the terminating history entry. A failed clean-up is recorded as a history
 * task under a fixed name, which later runs detect with containsTask, and the failure is raised as
 * an exception.
 */
package com.jalderia.erfsa.bl.autotermination.strategy;

import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.erfsa.bl.autotermination.AutoTerminationExpiration;
import com.jalderia.specsys.serializables.ErfSpecHistoryItem;
import com.jalderia.specsys.serializables.ErfSpecItem;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InTerminationRevisionStrategy extends AbstractAutoTerminationStrategy {

	private static final String REVISION_STATE = "IN TERMINATION";
	private static final String TRANSITION_COMMENT = "Terminated by ERF Auto-Termination, {0} days of inactivity in state {1}";
	private static final String CLEAN_UP_FAILED = "AutoTermination SiView clean-up failed: This ERF has to be cleaned-up manually in SiView";
	private static final String TASK_SIVIEW_CLEANUP = "SIVIEW AUTO CLEANUP";
	private static final String GRACE_PERIOD_COMMENT = "This ERF is about to be terminated by ERF Auto-Termination in {0} days, {1} days of inactivity in state {2}";

	private Logger logger = LoggerFactory.getLogger(InTerminationRevisionStrategy.class);

	@Override
	public void process(ErfSpecItem item, AutoTerminationExpiration expiration) {
		String revisionState = item.getSpecRevisionState();

		Map<String, List<ErfSpecHistoryItem>> specHistory = getErfSpecHistory(item);

		// Only items in IN TERMINATION are handled by this strategy
		if (!REVISION_STATE.equals(revisionState)) {
			// The task's catch turns this into an error count, so a wrongly mapped strategy shows
			// up in the statistics table.
			throw new IllegalStateException("Wrong revision state " + revisionState);
		}

		int revStateAgeDays = calculateStateAgeDays(item, revisionState, specHistory);

		if (revStateAgeDays < expiration.getTimeToLive()) {
			logger.debug("ERF spec is not yet expired: " + revStateAgeDays + " days");

			// Same rule as the cancel strategy: TTL 10 at age 7 gives 4 grace days, counting the
			// expiry day.
			int gracePeriod = expiration.getTimeToLive() - revStateAgeDays + 1;

			String comment = MessageFormat.format(GRACE_PERIOD_COMMENT, gracePeriod, revStateAgeDays, revisionState);

			// Notify only within the configured notification period
			if (expiration.isNotificationPeriodEnabled() && gracePeriod <= expiration.getNotificationPeriod()) {
				notifyGracePeriodReached(item, revisionState, comment, specHistory);
			}
			return;
		}

		boolean hasSiViewSetup = hasSiViewSetup(item);
		boolean mayAutoCleanup = mayAutoCleanup();

		// With existing setup and auto clean-up not allowed, the item can only be finished by
		// hand, so it is skipped on every run.
		if (hasSiViewSetup && !mayAutoCleanup) {
			logger.warn("Skipping item as there is still SiView setup in place: " + item);
			return;
		}

		// The history task written after a failed clean-up is the marker looked up here.
		boolean containsFailureNotificationTask = containsTask(TASK_SIVIEW_CLEANUP, revisionState, specHistory);

		if (hasSiViewSetup && containsFailureNotificationTask) {
			// A clean-up attempt already failed before
			logger.warn("Skipping item as a clean-up attempt failed in the past: " + item);
			return;
		}

		HumanTaskListResult humanTaskList = getHumanTaskList(item);
		List<HumanTaskInfo> humanTasks = getHumanTasks(humanTaskList);
		List<HumanTaskInfo> claimedHumanTasks = getClaimedHumanTasks(humanTaskList);
		if (!claimedHumanTasks.isEmpty()) {
			logger.warn("Skipping item as there are claimed human tasks: " + claimedHumanTasks);
			return;
		}

		logger.debug("Existing human tasks: " + humanTasks);

		// Now re-selecting the item to check whether it is the expected
		// revision state.
		ErfSpecItem updatedItem = findSpecBySpecId(item);
		if (updatedItem == null || !revisionState.equals(updatedItem.getSpecRevisionState())) {
			logger.warn("Skipping item as the revision state is inconsistent: " + updatedItem);
			return;
		}

		// ------------------------------------------------------------
		// Storing data starting here.
		// ------------------------------------------------------------

		if (mayAutoCleanup) {
			boolean hasSiViewSubspec = specHistory.containsKey("ERF_SV");
			// SIVIEW AUTOCLEANUP attempt
			boolean siViewCleanupWasSuccessful = performSMAutoCleanup(item, !hasSiViewSubspec);
			if (!siViewCleanupWasSuccessful) {
				// Record the failure as an approval history task
				addApprovalHistoryComment(item, TASK_SIVIEW_CLEANUP, CLEAN_UP_FAILED, "USERAUTO");
				// Thrown before abortWorkflow, so a failed clean-up leaves the workflow and the
				// state untouched.
				throw new IllegalStateException(CLEAN_UP_FAILED);
			}
		}

		// The workflow is aborted before the history is terminated; the success check below then
		// reads the resulting state.
		abortWorkflow(item);

		String comment = MessageFormat.format(TRANSITION_COMMENT, revStateAgeDays, revisionState);
		terminateErfHistory(item, comment);

		// Loading the resulting ERF spec item and checking the resulting state
		updatedItem = findSpecBySpecId(item);
		logger.debug("Process completed with result " + updatedItem);

		increaseSuccessCounter(updatedItem != null && !revisionState.equals(updatedItem.getSpecRevisionState()));
	}
}
