/*
 * Holds the RMS settings as an object that cannot change after it is built. The Builder takes
 * every setting as a string: the two flags are true only for "yes" in any case, the two severities
 * are parsed by enum name with Warning as the fallback, and the two strings are stored as given.
 * build copies the builder's current values, so the builder can be reused.
 */
package com.jalderia.ems.bl.mq.rms;

import com.jalderia.erfsa.bl.validation.ValidationSeverity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A configuration provided for RMS queries
 */
public class RmsConfigProvider {

    private boolean rmsCheckEnabled;
    private ValidationSeverity approvalSeverity;
    private ValidationSeverity lotAttachmentSeverity;
    private String rmsSmartBodyFetch;
    private String rmsMode;
    private boolean generateMachineRecipeNamespace;

    /**
     * Copies the builder's values at build time, so builder calls made after build do not affect
     * this instance.
     */
    private RmsConfigProvider(Builder builder) {
        this.rmsCheckEnabled = builder.rmsCheckEnabled;
        this.approvalSeverity = builder.approvalSeverity;
        this.lotAttachmentSeverity = builder.lotAttachmentSeverity;
        this.rmsSmartBodyFetch = builder.rmsSmartBodyFetch;
        this.rmsMode = builder.rmsMode;
        this.generateMachineRecipeNamespace = builder.generateMachineRecipeNamespace;
    }

    public boolean isRmsCheckEnabled() {
        return rmsCheckEnabled;
    }

    public ValidationSeverity getApprovalSeverity() {
        return approvalSeverity;
    }

    public ValidationSeverity getLotAttachmentSeverity() {
        return lotAttachmentSeverity;
    }

    /**
     * Passed unchanged into each RIL request as its smart-body-fetch value.
     */
    public String getRmsSmartBodyFetch() {
        return rmsSmartBodyFetch;
    }

    public boolean isGenerateMachineRecipeNamespace() {
        return generateMachineRecipeNamespace;
    }

    /**
     * Passed unchanged into each RIL request as its mode.
     */
    public String getRmsMode() {
        return rmsMode;
    }

    public static class Builder {

        private Logger logger = LoggerFactory.getLogger(Builder.class);

        private String defaultRecipeSourceSystem;
        private boolean rmsCheckEnabled;
        private ValidationSeverity approvalSeverity;
        private ValidationSeverity lotAttachmentSeverity;
        private String rmsSmartBodyFetch;
        private String rmsMode;
        private boolean generateMachineRecipeNamespace;

        public Builder rmsCheckEnabled(String value) {
            // "yes", "YES" and "Yes" give true; null, "no", "true" and "1" all give false.
            this.rmsCheckEnabled = "yes".equalsIgnoreCase(value);
            return this;
        }

        public Builder approvalSeverity(String value) {
            try {
                // valueOf needs an exact constant name, so "warning" in the wrong case or an
                // unknown name throws IllegalArgumentException and null throws
                // NullPointerException. Both are caught, logged, and replaced by Warning, so a bad
                // value never stops the build.
                this.approvalSeverity = ValidationSeverity.valueOf(value);
            } catch (RuntimeException e) {
                this.approvalSeverity = ValidationSeverity.Warning;
                logger.error(e.getMessage(), e);
            }
            return this;
        }

        public Builder lotAttachmentSeverity(String value) {
            try {
                this.lotAttachmentSeverity = ValidationSeverity.valueOf(value);
            } catch (RuntimeException e) {
                this.lotAttachmentSeverity = ValidationSeverity.Warning;
                logger.error(e.getMessage(), e);
            }
            return this;
        }

        public Builder rmsSmartBodyFetch(String value) {
            this.rmsSmartBodyFetch = value;
            return this;
        }

        public Builder rmsMode(String value) {
            this.rmsMode = value;
            return this;
        }

        public Builder generateMachineRecipeNamespace(String value) {
            this.generateMachineRecipeNamespace = "yes".equalsIgnoreCase(value);
            return this;
        }

        /**
         * A severity whose setter was never called stays null, not Warning, because the fallback
         * applies only inside the setters. Flags that were never set stay false.
         */
        public RmsConfigProvider build() {
            return new RmsConfigProvider(this);
        }
    }
}
