package com.jalderia.erfsa.bl.autotermination;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Immutable run options built through Builder. Every field is optional; a specId takes precedence
 * over revisionState when the task runs, and revisionState "ALL" selects every enabled configured
 * state.
 */
public class AutoTerminationErfFilter implements Serializable {

	private static final long serialVersionUID = -8909968901981660133L;

	/** Optional setting of single spec id */
	private String specId;
	/** Optional setting of revision state for expiration handling */
	private String revisionState;
	/** Optional setting of batch size for expiration handling */
	private Integer batchSize;
	/** Optional setting of dry-run mode for expiration handling (default: false) */
	private boolean dryRun;

	private AutoTerminationErfFilter(Builder builder) {
		specId = builder.specId;
		revisionState = builder.revisionState;
		batchSize = builder.batchSize;
		dryRun = builder.dryRun;
	}

	public String getSpecId() {
		return specId;
	}

	public String getRevisionState() {
		return revisionState;
	}

	public Integer getBatchSize() {
		return batchSize;
	}

	public boolean isDryRun() {
		return dryRun;
	}

	/**
	 * @return True if searching criteria is set.
	 */
	public boolean isValid() {
		// batchSize and dryRun are not search criteria, so a filter carrying only those is not
		// valid.
		return specId != null || revisionState != null;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("specId", specId)
				.append("revisionState", revisionState)
				.append("batchSize", batchSize)
				.append("dryRun", dryRun)
				.toString();
	}

	public static class Builder {
		private String specId;
		private String revisionState;
		private Integer batchSize;
		/**
		 * Dry-run stays off unless requested explicitly.
		 */
		private boolean dryRun = false;

		public Builder specId(String value) {
			specId = value;
			return this;
		}

		public Builder revisionState(String value) {
			revisionState = value;
			return this;
		}

		/**
		 * A null batch size means the configured batch size of each revision state is used.
		 */
		public Builder batchSize(Integer value) {
			batchSize = value;
			return this;
		}

		public Builder dryRun(boolean value) {
			dryRun = value;
			return this;
		}

		public AutoTerminationErfFilter build() {
			return new AutoTerminationErfFilter(this);
		}
	}
}
