/*
 * Holds the settings of one validation rule (name, location, severity, category, department,
 * module filter and error code) and is created through the nested Builder. After construction only
 * the error code can change, through its setter. toString prints all seven fields in short-prefix
 * style.
 */
package com.jalderia.erfsa.bl.validation;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ErfValidator {
    private String name;
    private String location;
    private ValidationSeverity severity;
    private String category;
    private String department;
    private String moduleFilter;
    private String errorCode;

    /**
     * Copies each builder field once, so later builder calls do not change this object.
     */
    private ErfValidator(Builder builder) {
        this.name = builder.name;
        this.location = builder.location;
        this.severity = builder.severity;
        this.category = builder.category;
        this.department = builder.department;
        this.moduleFilter = builder.moduleFilter;
        this.setErrorCode(builder.errorCode);
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public ValidationSeverity getSeverity() {
        return severity;
    }

    public String getCategory() {
        return category;
    }

    public String getDepartment() {
        return department;
    }

    public String getModuleFilter() {
        return moduleFilter;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("name", name).append("location", location)
            .append("severity", severity).append("category", category)
            .append("department", department)
            .append("moduleFilter", moduleFilter)
            .append("errorCode", errorCode).toString();
    }

    /**
     * Each setter returns the builder so calls can chain, and any field left unset stays null in
     * the built validator.
     */
    public static class Builder {

        private String name;
        private String location;
        private ValidationSeverity severity;
        private String category;
        private String department;
        private String moduleFilter;
        private String errorCode;

        public Builder name(String value) {
            this.name = value;
            return this;
        }

        public Builder location(String value) {
            this.location = value;
            return this;
        }

        /**
         * Parses the name with Enum.valueOf, so it must match a constant exactly and with the same
         * case, for example "Warning"; an unknown name throws IllegalArgumentException, and null
         * throws NullPointerException.
         */
        public Builder severity(String value) {
            this.severity = ValidationSeverity.valueOf(value);
            return this;
        }

        public Builder severity(ValidationSeverity value) {
            this.severity = value;
            return this;
        }

        public Builder category(String value) {
            this.category = value;
            return this;
        }

        public Builder department(String value) {
            this.department = value;
            return this;
        }

        public Builder moduleFilter(String value) {
            this.moduleFilter = value;
            return this;
        }

        public Builder errorCode(String value) {
            this.errorCode = value;
            return this;
        }

        /**
         * Each call creates a new validator from the builder's current values, so one builder can
         * produce several validators.
         */
        public ErfValidator build() {
            return new ErfValidator(this);
        }
    }
}
