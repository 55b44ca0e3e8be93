package com.jalderia.erfsa.bl.autotermination.strategy;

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
 * Submits ERFs for termination once their general expiration date has passed; timeToLive is not
 * used here.
 */
public class EffectiveRevisionStrategy extends AbstractAutoTerminationStrategy {

	private static final WFActionsEnum WF_ACTION = WFActionsEnum.TOTERMINATE;
	private static final String TRANSITION_COMMENT = "Set for termination by ERF Auto-Termination, expired on {0, date}";
	private static final String GRACE_PERIOD_COMMENT = "This ERF is about to be submitted for termination by ERF Auto-Termination in {0} days, expected expiration on {1, date}";

	private Logger logger = LoggerFactory.getLogger(EffectiveRevisionStrategy.class);

	@Override
	public void process(ErfSpecItem item, AutoTerminationExpiration expiration) {
		String revisionState = item.getSpecRevisionState();

		Map<String, List<ErfSpecHistoryItem>> specHistory = getErfSpecHistory(item);

		// Need to load the ERF spec item to determine the expiration date
		SerializableErfSpec erf = getErfSpec(item);
		// A missing expiration date leads to a NullPointerException, which the task counts as an
		// error.
		Date expirationDate = erf.getGeneral().getExpirationDate();

		if (expirationDate.after(new Date())) {
			logger.debug("ERF spec is not yet expired: " + expirationDate);
			// Adds one day, matching the age-based strategies; whether distance rounds down
			// depends on DateUtils.
			int gracePeriod = (int) DateUtils.distance(new Date(), expirationDate, TimeUnit.DAYS) + 1;

			String comment = MessageFormat.format(GRACE_PERIOD_COMMENT, gracePeriod, expirationDate);

			// Notify only within the configured notification period
			if (expiration.isNotificationPeriodEnabled() && gracePeriod <= expiration.getNotificationPeriod()) {
				notifyGracePeriodReached(item, revisionState, comment, specHistory);
			}
			return;
		}

		// Validate the full ERF to see if the task is doable
		List<ValidationResultItem> validationResult = validateErfSpecOnTermination(erf);
		// Validation issues leave the ERF untouched so it is retried on a later run.
		if (!validationResult.isEmpty()) {
			// Cannot run the workflow without issues..
			logger.warn("Unable to terminate ERF yet: " + validationResult);
			return;
		}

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

		// Saving it as new revision
		erf = saveErfSpecAsNewRev(erf);

		String comment = MessageFormat.format(TRANSITION_COMMENT, expirationDate);

		startWorkflow(WF_ACTION, item, erf, comment);

		// Loading the resulting ERF spec item and checking the resulting state
		updatedItem = findSpecBySpecId(item);
		logger.debug("Process completed with result " + updatedItem);

		increaseSuccessCounter(updatedItem != null && !revisionState.equals(updatedItem.getSpecRevisionState()));
	}
}
