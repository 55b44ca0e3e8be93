/*
 * Serializable record of one validation finding: message, severity, error code, category,
 * department and a context string. Values come from Builder; FluentBuilder adds helpers that
 * format the message with parameters and join context values with commas, and ValidationContext
 * hands out these builders.
 */
package com.jalderia.erfsa.bl.validation;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ValidationResultItem implements Serializable {
    private static final long serialVersionUID = -5173309509266620992L;

    private String message;
    private ValidationSeverity severity;
    private String errorCode;
    private String category;
    private String departmentName;
    private String context;

    private ValidationResultItem(Builder builder) {
        this.message = builder.message;
        this.severity = builder.severity;
        this.errorCode = builder.errorCode;
        this.category = builder.category;
        this.departmentName = builder.departmentName;
        this.context = builder.context;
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

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("message", message)
            .append("severity", severity)
            .append("errorCode", errorCode)
            .append("category", category)
            .append("departmentName", departmentName)
            .append("context", context)
            .toString();
    }

    public static class Builder {

        /**
         * Protected so FluentBuilder.withParameters can read the current message as its pattern.
         */
        protected String message;
        private ValidationSeverity severity;
        private String errorCode;
        private String category;
        private String departmentName;
        private String context;

        public Builder message(String value) {
            this.message = value;
            return this;
        }

        public Builder severity(ValidationSeverity value) {
            this.severity = value;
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

        public ValidationResultItem build() {
            return new ValidationResultItem(this);
        }
    }

    /**
     * Starts with the message already set; its with-methods return FluentBuilder, while the
     * inherited setters return Builder.
     */
    public static class FluentBuilder extends Builder {
        public FluentBuilder(String message) {
            this.message(message);
        }

        /**
         * Treats the current message as a MessageFormat pattern, for example "Lot {0} missing"
         * with "A1" gives "Lot A1 missing". Single quotes in the pattern act as escapes, and
         * calling this twice formats the already formatted text again.
         */
        public FluentBuilder withParameters(Object... parameters) {
            this.message(MessageFormat.format(message, parameters));
            return this;
        }

        public FluentBuilder withErrorCode(String code) {
            this.errorCode(code);
            return this;
        }

        /**
         * Replaces any previous context with the values joined by commas, for example ["L1","L2"]
         * gives "L1,L2"; a null collection leaves the context null.
         */
        public FluentBuilder withContext(Collection<String> context) {
            this.context(StringUtils.join(context, ","));
            return this;
        }

        /**
         * Wraps the varargs in a list and uses the collection overload.
         */
        public FluentBuilder withContext(String... context) {
            return withContext(Arrays.asList(context));
        }
    }
}
