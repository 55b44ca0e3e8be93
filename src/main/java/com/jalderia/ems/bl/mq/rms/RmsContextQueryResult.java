/*
 * Records whether one RMS context query passed and, if not, why. It is built once through its
 * Builder and cannot change afterwards.
 */
package com.jalderia.ems.bl.mq.rms;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A result of an RMS context query. Must be serializable.
 */
public class RmsContextQueryResult implements Serializable {

    /**
     * This value is fixed so serialized results stay readable by code with the same value.
     */
    private static final long serialVersionUID = 3269347989182382361L;

    private boolean success;
    private String errorMessage;

    private RmsContextQueryResult(Builder builder) {
        this.success = builder.success;
        this.errorMessage = builder.errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("success", success)
                .append("errorMessage", errorMessage)
                .toString();
    }

    public static class Builder {

        /**
         * Success defaults to true, so a result built without calling success(false) reports a
         * pass even when an error message was set.
         */
        private boolean success = true;
        private String errorMessage;

        public Builder success(boolean value) {
            this.success = value;
            return this;
        }

        public Builder errorMessage(String value) {
            this.errorMessage = value;
            return this;
        }

        public RmsContextQueryResult build() {
            return new RmsContextQueryResult(this);
        }
    }
}
