/*
 * Runs one auto-termination pass and chooses its mode from the filter: a single spec id, every
 * configured revision state ("ALL"), or one named state. The constructor loads the per-state
 * expiry config. run() first builds a fresh strategy per revision state, then fetches spec items
 * and sends each one to the strategy for its current state. Each strategy keeps its own run,
 * success, failure, skip and error counters, which are printed as a table at the end. If the
 * filter sets neither a spec id nor a revision state, nothing is fetched and only the table is
 * logged.
 */
package com.jalderia.erfsa.bl.autotermination;

import com.jalderia.ems.api.EMService;
import com.jalderia.erfsa.bl.approval.SpecSysMgr;
import com.jalderia.erfsa.bl.autotermination.strategy.AbstractAutoTerminationStrategy;
import com.jalderia.erfsa.bl.autotermination.strategy.CancelableRevisionStrategy;
import com.jalderia.erfsa.bl.autotermination.strategy.EffectiveRevisionStrategy;
import com.jalderia.erfsa.bl.autotermination.strategy.InTerminationRevisionStrategy;
import com.jalderia.erfsa.bl.autotermination.strategy.TerminatableRevisionStrategy;
import com.jalderia.specsys.serializables.ErfSpecItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoTerminationTask implements Runnable {

	private Logger logger = LoggerFactory.getLogger(AutoTerminationTask.class);

	/**
	 * Each state in these lists gets its own strategy instance, so the counters in the final table
	 * are kept per state and not per strategy type.
	 */
	private static final List<String> CANCELABLE_REVISION_STATES = Arrays.asList(
			"SUBMITTED", "REVIEW", "IN APPROVAL BY MOD", "IN APPROVAL BY SETUP", "DISAPPROVED");
	private static final List<String> TERMINATABLE_REVISION_STATES = Arrays.asList(
			"CANCELED", "IN CANCELATION", "ABORTED", "PRE TERMINATION");

	private AutoTerminationErfFilter filter;
	private Map<String, AutoTerminationExpiration> expirationMap;
	/**
	 * Built at the start of run(), not in the constructor, so each run starts with zeroed counters
	 * and picks up the filter's dry-run flag.
	 */
	private Map<String, AbstractAutoTerminationStrategy> processorMap;

	public AutoTerminationTask(AutoTerminationErfFilter filter) {
		expirationMap = getAutoTerminationExpirationMap();
		this.filter = filter;
	}

	@Override
	public void run() {
		// Prepare processor map
		processorMap = getProcessorMap(filter.isDryRun());

		// Get BlackList
		String blacklist = getAutoTerminationRequestorIdBlacklist();
		logger.debug(String.format("Using requestor-id black-list: '%s'", blacklist));

		// A spec id takes precedence over any revision state, so a filter with both handles only
		// that one spec.
		if (filter.getSpecId() != null) {
			// Handling only a single ERF
			handleSingleSpec();
		} else if ("ALL".equals(filter.getRevisionState())) {
			// Handle all configured expirations
			for (Map.Entry<String, AutoTerminationExpiration> entry : expirationMap.entrySet()) {
				String revisionState = entry.getKey();
				// Only the "ALL" branch checks the enabled flag; the named-state and single-spec
				// paths go ahead regardless.
				if (!entry.getValue().isEnabled()) {
					logger.info("Revision state is disabled: " + revisionState);
					continue;
				}

				// Using forced batchSize or using config if null
				Integer batchSize = filter.getBatchSize() != null ? filter.getBatchSize() : entry.getValue().getBatchSize();

				handleSpecRevision(revisionState, batchSize, blacklist);
			}
		} else if (filter.getRevisionState() != null) {
			// Handling only one revision state, if configured
			String revisionState = filter.getRevisionState();

			// A named state that is not in the config map is only logged, and the run still ends
			// with the statistics table.
			AutoTerminationExpiration expiration = expirationMap.get(revisionState);
			if (expiration == null) {
				logger.error("Revision state not configured: " + revisionState);
			} else {
				// Using forced batchSize or using config if null
				Integer batchSize = filter.getBatchSize() != null
						? filter.getBatchSize()
						: expiration.getBatchSize();

				handleSpecRevision(revisionState, batchSize, blacklist);
			}
		}

		logStatistics();

		logger.info("AutoTermination run completed.");
	}

	private void handleSingleSpec() {
		// Get the spec by spec id
		SpecSysMgr specSysMgr = SpecSysMgr.getInstance();
		ErfSpecItem item = specSysMgr.findSpecBySpecId(filter.getSpecId());
		if (item == null) {
			logger.warn("Unable to fetch ERF spec item for " + filter);
		} else {
			handleItem(item);
		}
	}

	private void handleSpecRevision(String revisionState, Integer batchSize, String blacklist) {
		// Get a list of ERF items in revision state
		SpecSysMgr specSysMgr = SpecSysMgr.getInstance();
		List<ErfSpecItem> items = specSysMgr.findErfSpecsByRevisionState(batchSize, revisionState, blacklist);

		logger.debug(String.format("Handling %d item(s) in state %s", items.size(), revisionState));

		// Handling all items
		for (ErfSpecItem item : items) {
			handleItem(item);
		}
	}

	private void handleItem(ErfSpecItem item) {
		String revisionState = item.getSpecRevisionState();

		// The lookup uses the item's own current state, not the state requested in the filter, so
		// the expiry settings and the strategy always match what the item is now.
		AutoTerminationExpiration expiration = expirationMap.get(revisionState);
		if (expiration == null) {
			logger.error("Revision state not configured in DBConfig: " + revisionState);
			return;
		}

		AbstractAutoTerminationStrategy processor = processorMap.get(revisionState);
		if (processor == null) {
			logger.error("No processor strategy available for revision state: " + revisionState);
			return;
		}

		try {
			logger.debug("Processing: " + item);
			// The run counter goes up before process, so an item that throws is counted both as
			// run and as an error.
			processor.increaseRunCounter();
			processor.process(item, expiration);
			logger.debug("Processing finished");
		} catch (RuntimeException e) {
			// Only RuntimeExceptions are caught, so one failing item does not stop the rest of the
			// batch. Strategies throw IllegalStateException on purpose to land here.
			processor.increaseErrorCounter();
			logger.error("Unexpected exception while handling " + item, e);
		}

		logger.debug("\n");
	}

	private Map<String, AbstractAutoTerminationStrategy> getProcessorMap(boolean dryRun) {
		Map<String, AbstractAutoTerminationStrategy> result = new HashMap<>();

		for (String revisionName : CANCELABLE_REVISION_STATES) {
			result.put(revisionName, new CancelableRevisionStrategy());
		}
		for (String revisionName : TERMINATABLE_REVISION_STATES) {
			result.put(revisionName, new TerminatableRevisionStrategy());
		}

		// The two states get separate instances of the same strategy, so their counters are
		// reported separately.
		result.put("SETUP COMPLETE", new EffectiveRevisionStrategy());
		result.put("EFFECTIVE", new EffectiveRevisionStrategy());

		result.put("IN TERMINATION", new InTerminationRevisionStrategy());

		for (AbstractAutoTerminationStrategy strategy : result.values()) {
			// Dry-run is pushed into every instance here, which is why the map has to be rebuilt
			// for each run.
			strategy.setDryRun(dryRun);
		}

		return result;
	}

	private Map<String, AutoTerminationExpiration> getAutoTerminationExpirationMap() {
		try {
			return EMService.getInstance().getAutoTerminationExpirationMap();
		} catch (Exception e) {
			logger.warn("Error getting AutoTerminationExpiration map", e);
			// On any failure the map is empty, so "ALL" processes nothing and every single item is
			// logged as not configured.
			return Collections.emptyMap();
		}
	}

	private String getAutoTerminationRequestorIdBlacklist() {
		try {
			EMService emService = EMService.getInstance();
			return emService.getAutoTerminationRequestorIdBlacklist();
		} catch (Exception e) {
			logger.error("Error getting user blacklist", e);
			// Falls back to an empty string so the run carries on; this value goes straight to the
			// finder query.
			return "";
		}
	}

	private void logStatistics() {
		StringBuilder sb = new StringBuilder();
		// Left-justified 25-character state name followed by five right-aligned 9-wide numbers,
		// matching the header widths.
		String format = "%-25s|%9d|%9d|%9d|%9d|%9d%n";
		sb.append("Revision state           |   Run   | Success | Failure |  Skip   |  Error\n");
		sb.append("-------------------------|---------|---------|---------|---------|---------\n");

		for (Map.Entry<String, AutoTerminationExpiration> entry : expirationMap.entrySet()) {
			String revisionState = entry.getKey();
			if (!entry.getValue().isEnabled()) {
				// Skip disabled configs for lower log amount
				continue;
			}

			// States that are configured and enabled but have no strategy are left out of the
			// table and only logged at debug level.
			AbstractAutoTerminationStrategy processor = processorMap.get(revisionState);
			if (processor == null) {
				logger.debug("Processor not found for " + revisionState);
				continue;
			}

			sb.append(String.format(format, revisionState,
					processor.getRunCounter(),
					processor.getSuccessCounter(),
					processor.getFailureCounter(),
					processor.getSkipCounter(),
					processor.getErrorCounter()));
		}

		logger.info("AutoTermination result\n" + sb);
	}
}
