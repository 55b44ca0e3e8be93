/*
 * Serializable record of one validation finding: message, severity, error code, category,
 * department, context and the requestor's comment. A result is made either by the Builder, whose
 * setters chain and whose build hands all its current values to the private constructor, or by the
 * copy constructor, which takes every field of another result. No setters exist, so a stored
 * finding changes only by building or copying a new object. toString lists all seven fields in the
 * short-prefix style.
 */
package com.jalderia.erfsa.serializables.erfspec;

import com.jalderia.erfsa.bl.validation.ValidationSeverity;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A validation finding stored with an ERF spec, together with the requestor's comment on it.
 */
public class ValidationResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String message;
    private ValidationSeverity severity;
    private String errorCode;
    private String category;
    private String departmentName;
    private String context;
    private String requestorComment;

    /**
     * Private, so apart from copying, the Builder is the only way to create a result; fields the
     * builder never set stay null.
     */
    private ValidationResult(Builder builder) {
        this.message = builder.message;
        this.severity = builder.severity;
        this.errorCode = builder.errorCode;
        this.category = builder.category;
        this.departmentName = builder.departmentName;
        this.context = builder.context;
        this.requestorComment = builder.requestorComment;
    }

    /**
     * Copy constructor that shares each field value of other. Its (ValidationResult) signature is
     * what DeepCopyUtil.deepCopy looks up by reflection to copy lists or maps of results. A null
     * other throws NullPointerException.
     */
    public ValidationResult(ValidationResult other) {
        this.message = other.message;
        this.severity = other.severity;
        this.errorCode = other.errorCode;
        this.category = other.category;
        this.departmentName = other.departmentName;
        this.context = other.context;
        this.requestorComment = other.requestorComment;
    }

    public String getMessage() {
        return message;
    }

    public ValidationSeverity getSeverity() {
        return severity;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getCategory() {
        return category;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getContext() {
        return context;
    }

    public String getRequestorComment() {
        return requestorComment;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("message", message)
            .append("severity", severity)
            .append("errorCode", errorCode)
            .append("category", category)
            .append("departmentName", departmentName)
            .append("context", context)
            .append("requestorComment", requestorComment)
            .toString();
    }

    public static class Builder {
        private String message;
        private ValidationSeverity severity;
        private String errorCode;
        private String category;
        private String departmentName;
        private String context;
        private String requestorComment;

        public Builder message(String value) {
            this.message = value;
            return this;
        }

        /**
         * @param value name of a ValidationSeverity (as stored in the database); null for none
         */
        public Builder severity(String value) {
            // valueOf matches the constant name exactly, case included, so a stored name that
            // matches no constant throws IllegalArgumentException. A null value skips the lookup
            // and leaves severity null.
            this.severity = value == null ? null : ValidationSeverity.valueOf(value);
            return this;
        }

        public Builder errorCode(String value) {
            this.errorCode = value;
            return this;
        }

        public Builder category(String value) {
            this.category = value;
            return this;
        }

        public Builder departmentName(String value) {
            this.departmentName = value;
            return this;
        }

        public Builder context(String value) {
            this.context = value;
            return this;
        }

        public Builder requestorComment(String value) {
            this.requestorComment = value;
            return this;
        }

        /**
         * Each call creates a new result from the builder's current values, so one builder can
         * yield several results, and setter calls made afterwards do not affect results already
         * built.
         */
        public ValidationResult build() {
            return new ValidationResult(this);
        }
    }
}
