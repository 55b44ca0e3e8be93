package com.jalderia.erfsa.log;

import com.jalderia.fabgui.pfm.data.PFMEventObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performance monitor: measures how long a server call takes and writes it to the log category
 * "PFM" (begin at debug, end with the duration at info).
 */
public final class MonitorTool {

	/**
	 * A named logger rather than the class, so this category can be routed and levelled on its
	 * own.
	 */
	private static final Logger logger = LoggerFactory.getLogger("PFM");

	private MonitorTool() {
	}

	/**
	 * Null info is logged as empty. Pass the returned object to endMeasurement to log the
	 * duration.
	 */
	public static PFMEventObject beginMeasurement(String className, String methodName, String info) {
		logger.debug("begin {}.{} {}", className, methodName, info == null ? "" : info);
		return new PFMEventObject(className, methodName, info);
	}

	public static PFMEventObject beginMeasurement(String className, String methodName) {
		return beginMeasurement(className, methodName, null);
	}

	/**
	 * Ends the measurement begun with beginMeasurement; null is ignored.
	 */
	public static void endMeasurement(PFMEventObject event) {
		// Null is ignored, so a finally block can call this even when no measurement was begun.
		if (event == null) {
			return;
		}
		logger.info("{}.{} {} took {} ms", event.getClassName(), event.getMethodName(),
				event.getInfo() == null ? "" : event.getInfo(), event.getElapsedMillis());
	}
}
