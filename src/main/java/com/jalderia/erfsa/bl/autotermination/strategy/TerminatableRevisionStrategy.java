/*
 * Decides for one spec item whether its revision has outlived its allowed inactivity and, if so,
 * sends it into a termination workflow. For revision "A" expiry is measured by the days spent in
 * the current revision state against the time-to-live; for any other revision it is the expiration
 * date of the latest effective spec. Before expiry the method may only post a grace-period notice
 * and returns. After expiry it re-reads the item, checks validation and open human tasks, aborts a
 * running workflow if needed, saves a new revision and starts the TOTERMINATE workflow, counting
 * success by the resulting state change.
 */
package com.jalderia.erfsa.bl.autotermination.strategy;

import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.erfsa.bl.autotermination.AutoTerminationExpiration;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.workflow.WFActionsEnum;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.util.DateUtils;
import com.jalderia.specsys.serializables.ErfSpecHistoryItem;
import com.jalderia.specsys.serializables.ErfSpecItem;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The auto-termination strategy implementation for terminatable revisions.
 */
public class TerminatableRevisionStrategy extends AbstractAutoTerminationStrategy {

    private static final WFActionsEnum WF_ACTION = WFActionsEnum.TOTERMINATE;
    private static final String TRANSITION_COMMENT =
            "Set for termination by ERF Auto-Termination, {0} days of inactivity in state {1}";
    /**
     * MessageFormat patterns: A fills days left, age in days and state; B fills days left and a
     * Date rendered by the {1, date} element.
     */
    private static final String GRACE_PERIOD_COMMENT_A =
            "This ERF is about to be submitted for termination by ERF Auto-Termination in {0} days, {1} days"
                    + " of inactivity in state {2}";
    private static final String GRACE_PERIOD_COMMENT_B =
            "This ERF is about to be submitted for termination by ERF Auto-Termination in {0} days, expected"
                    + " expiration on {1, date}";

    private Logger logger = LoggerFactory.getLogger(TerminatableRevisionStrategy.class);

    @Override
    public void process(ErfSpecItem item, AutoTerminationExpiration expiration) {
        String revisionState = item.getSpecRevisionState();
        Map<String, List<ErfSpecHistoryItem>> specHistory = getErfSpecHistory(item);
        boolean isRevisionA = "A".equals(item.getSpecRevision());
        int revStateAgeDays = calculateStateAgeDays(item, revisionState, specHistory);
        if (isRevisionA) {
            // Expiration of this object can only be determined by the age of its revision state
            if (revStateAgeDays < expiration.getTimeToLive()) {
                logger.debug("ERF spec is not yet expired: " + revStateAgeDays + " days");
                // Days left including today, e.g. time-to-live 90 and age 85 give 6; since age is
                // below the time-to-live here, the value is at least 2.
                int gracePeriod = expiration.getTimeToLive() - revStateAgeDays + 1;
                String comment = MessageFormat.format(
                        GRACE_PERIOD_COMMENT_A,
                        gracePeriod,
                        revStateAgeDays,
                        revisionState);
                // The notice comment is built on every non-expired pass, but is sent only when
                // notifications are enabled and the days left fit the window, e.g. 6 within a
                // 14-day period.
                if (expiration.isNotificationPeriodEnabled() && gracePeriod <= expiration.getNotificationPeriod()) {
                    notifyGracePeriodReached(item, revisionState, comment, specHistory);
                }
                // Not expired: nothing is terminated on this pass.
                return;
            }
        } else {
            // Expiration of this object needs to be determined in the latest effective object
            ErfSpecItem effectiveItem = findLatestEffectiveSpec(item);
            logger.debug("Latest effective ERF spec: " + effectiveItem);
            SerializableErfSpec erf = getErfSpec(effectiveItem);
            Date expirationDate = erf.getGeneral().getExpirationDate();
            if (expirationDate.after(new Date())) {
                logger.debug("Effective ERF spec is not yet expired: " + expirationDate);
                // The DateUtils day distance plus one, matching the +1 used for revision A.
                int gracePeriod = (int) DateUtils.distance(new Date(), expirationDate, TimeUnit.DAYS) + 1;
                String comment = MessageFormat.format(GRACE_PERIOD_COMMENT_B, gracePeriod, expirationDate);
                if (expiration.isNotificationPeriodEnabled() && gracePeriod <= expiration.getNotificationPeriod()) {
                    notifyGracePeriodReached(item, revisionState, comment, specHistory);
                }
                return;
            }
        }

        // Expiration was reached, do some extra check(s) before proceeding to terminate this object
        ErfSpecItem updatedItem = findSpecBySpecId(item);
        // Re-reads the item and goes on only if it still exists and its revision state is
        // unchanged since the age was computed; otherwise the item is skipped with a warning.
        if (updatedItem != null && revisionState.equals(updatedItem.getSpecRevisionState())) {
            // The spec of the item itself, not of the latest effective one, is what gets
            // validated, saved and passed to the workflow.
            SerializableErfSpec erf = getErfSpec(item);

            List<ValidationResultItem> validationResult = validateErfSpecOnTermination(erf);
            // Any validation finding blocks termination and leaves the item untouched.
            if (!validationResult.isEmpty()) {
                logger.warn("Unable to terminate ERF yet: " + validationResult);
                return;
            }

            // TERMINATE THE ERF
            HumanTaskListResult humanTaskList = getHumanTaskList(item);
            List<HumanTaskInfo> humanTasks = getHumanTasks(humanTaskList);
            List<HumanTaskInfo> claimedHumanTasks = getClaimedHumanTasks(humanTaskList);

            // Claimed tasks stop the whole termination; no workflow is aborted in that case.
            if (!claimedHumanTasks.isEmpty()) {
                logger.warn("Skipping item as there are claimed human tasks: " + claimedHumanTasks);
                return;
            }

            if (!humanTasks.isEmpty()) {
                logger.debug("Aborting existing workflow with human tasks: " + humanTasks);
                // Unclaimed tasks are cleared by aborting their workflow first; if that fails,
                // nothing is saved or started.
                boolean success = abortWorkflow(item);
                if (!success) {
                    logger.warn("Failed to abort the current workflow: " + humanTaskList);
                    return;
                }
            }

            // Saved as a new revision before the termination workflow starts on it.
            saveErfSpecAsNewRev(erf);
            // The comment reports the state age even for non-A revisions, whose expiry was decided
            // by the effective expiration date.
            String comment = MessageFormat.format(TRANSITION_COMMENT, revStateAgeDays, revisionState);
            startWorkflow(WF_ACTION, item, erf, comment);
            updatedItem = findSpecBySpecId(item);
            logger.debug("Process completed with result " + updatedItem);
            // Counts as success only if the re-read item exists and its state now differs from the
            // state at entry; otherwise false is passed.
            increaseSuccessCounter(updatedItem != null && !revisionState.equals(updatedItem.getSpecRevisionState()));
        } else {
            logger.warn("Skipping item as the revision state is inconsistent: " + updatedItem);
        }
    }

}
