/*
 * Holds the expiry settings for one revision state and is built once through its Builder, with no
 * setters afterwards. The strategies compare the time-to-live against an item's age in days in
 * that state and use the notification period to decide when to post a warning. The task uses the
 * enabled flag and the batch size to decide whether, and how many, items to fetch.
 */
package com.jalderia.erfsa.bl.autotermination;

import java.io.Serializable;

public class AutoTerminationExpiration implements Serializable {

	private static final long serialVersionUID = 1145655143493194020L;

	/**
	 * Config properties, each revision state has its expiration properties
	 */
	private String revisionState;
	private boolean enabled;
	private int timeToLive;
	private int batchSize;

	/**
	 * Upper bound on the remaining grace days within which a warning comment is posted; zero or
	 * less turns warnings off.
	 */
	private int notificationPeriod;

	private AutoTerminationExpiration(Builder builder) {
		revisionState = builder.revisionState;
		enabled = builder.enabled;
		timeToLive = builder.timeToLive;
		batchSize = builder.batchSize;
		notificationPeriod = builder.notificationPeriod;
	}

	public String getRevisionState() {
		return revisionState;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getTimeToLive() {
		return timeToLive;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public int getNotificationPeriod() {
		return notificationPeriod;
	}

	public boolean isNotificationPeriodEnabled() {
		// Builder ints default to 0, so a config that never sets the notification period gets no
		// warnings.
		return notificationPeriod > 0;
	}

	public static class Builder {
		private String revisionState;
		private boolean enabled;
		private int timeToLive;
		private int batchSize;
		private int notificationPeriod;

		public Builder revisionState(String value) {
			revisionState = value;
			return this;
		}

		public Builder enabled(boolean value) {
			enabled = value;
			return this;
		}

		public Builder timeToLive(int value) {
			timeToLive = value;
			return this;
		}

		public Builder batchSize(int value) {
			batchSize = value;
			return this;
		}

		public Builder notificationPeriod(int value) {
			notificationPeriod = value;
			return this;
		}

		public AutoTerminationExpiration build() {
			return new AutoTerminationExpiration(this);
		}
	}
}
