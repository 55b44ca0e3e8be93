/*
 * Carries the inputs of one validation run (spec, lot ids, branches, cleanup and setup contexts,
 * mux service) and default classification values used to tag findings. addMessage and
 * addFatalError register a FluentBuilder and return it, so the caller can still refine the finding
 * after adding it. getValidationResults builds the items only when it is called, so those later
 * edits show up in the results. Instances are created through the nested Builder.
 */
package com.jalderia.erfsa.bl.validation;

import com.jalderia.erfsa.bl.autocleanup.CleanupContext;
import com.jalderia.erfsa.bl.autosetup.SetupContext;
import com.jalderia.erfsa.bl.mux.MuxService;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ValidationContext {
    private SerializableErfSpec erfSpec;
    private List<String> lotIds;
    private List<String> branches;
    private String category;
    private String departmentName;
    private String moduleFilter;
    private String errorCode;
    private ValidationSeverity severity;
    private CleanupContext cleanupContext;
    private SetupContext setupContext;
    private MuxService muxService;
    /**
     * Holds builders rather than finished items, in the order they were added, so edits made
     * through a returned FluentBuilder still reach the results.
     */
    private List<ValidationResultItem.Builder> resultItems = new ArrayList<>();

    private ValidationContext(Builder builder) {
        this.erfSpec = builder.erfSpec;
        // Wraps the builder's lists in read-only views, so changing them through the getters
        // throws UnsupportedOperationException, while changes to the list originally passed in
        // still show through; a null list set on the builder makes this throw
        // NullPointerException.
        this.lotIds = Collections.unmodifiableList(builder.lotIds);
        this.branches = Collections.unmodifiableList(builder.branches);
        this.category = builder.category;
        this.moduleFilter = builder.moduleFilter;
        this.severity = builder.severity;
        this.departmentName = builder.departmentName;
        this.errorCode = builder.errorCode;
        this.cleanupContext = builder.cleanupContext;
        this.setupContext = builder.setupContext;
        this.muxService = builder.muxService;
    }

    public SerializableErfSpec getErfSpec() {
        return erfSpec;
    }

    public List<String> getLotIds() {
        return lotIds;
    }

    public List<String> getBranches() {
        return branches;
    }

    public String getCategory() {
        return category;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getModuleFilter() {
        return moduleFilter;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ValidationSeverity getSeverity() {
        return severity;
    }

    public CleanupContext getCleanupContext() {
        return cleanupContext;
    }

    public SetupContext getSetupContext() {
        return setupContext;
    }

    public MuxService getMuxService() {
        return muxService;
    }

    /**
     * Takes its severity, category, department and error code from this context's defaults. The
     * cast back is needed because the inherited setters return Builder, and it always succeeds
     * because the object was created as a FluentBuilder.
     */
    public ValidationResultItem.FluentBuilder addMessage(String message) {
        ValidationResultItem.Builder item = new ValidationResultItem.FluentBuilder(message).severity(this.severity).category(this.category)
                .departmentName(this.departmentName).errorCode(this.errorCode);

        resultItems.add(item);

        return (ValidationResultItem.FluentBuilder) item;
    }

    /**
     * Like addMessage, but the severity is always Fatal and the department is always "EMS",
     * whatever this context holds.
     */
    public ValidationResultItem.FluentBuilder addFatalError(String message) {
        ValidationResultItem.Builder item = new ValidationResultItem.FluentBuilder(message).severity(ValidationSeverity.Fatal).category(this.category)
                .departmentName("EMS").errorCode(this.errorCode);

        resultItems.add(item);

        return (ValidationResultItem.FluentBuilder) item;
    }


    /**
     * Builds a new list of new items on each call from the current builder state, so two calls
     * return equal but distinct items.
     */
    public List<ValidationResultItem> getValidationResults() {
        List<ValidationResultItem> result = new ArrayList<>();

        for (ValidationResultItem.Builder builder : resultItems) {
            result.add(builder.build());
        }

        return result;
    }

    @Override
    public String toString() {
        // The spec is printed only as its id, and resultItems appear as builders.
        return new ToStringBuilder(this,
                ToStringStyle.SHORT_PREFIX_STYLE).append("erfSpec", (erfSpec == null ? "null" : erfSpec.getErfId()))
                .append("lotIds", lotIds)
                .append("branches", branches)
                .append("category", category)
                .append("moduleFilter", moduleFilter)
                .append("departmentName", departmentName)
                .append("errorCode", errorCode)
                .append("severity", severity)
                .append("cleanupContext", cleanupContext)
                .append("setupContext", setupContext)
                .append("muxService", muxService)
                .append("resultItems", resultItems)
                .toString();
    }

    public static class Builder {

        private SerializableErfSpec erfSpec;
        /**
         * Both lists default to empty immutable lists, so build works even when lotIds and
         * branches are never set.
         */
        private List<String> lotIds = Collections.emptyList();
        private List<String> branches = Collections.emptyList();
        private String category;
        private String departmentName;
        private String moduleFilter;
        private String errorCode;
        private ValidationSeverity severity;
        private CleanupContext cleanupContext;
        private SetupContext setupContext;
        private MuxService muxService;

        public Builder erfSpec(SerializableErfSpec value) {
            this.erfSpec = value;
            return this;
        }

        /**
         * Stores the reference as passed; the context wraps this same list rather than a copy.
         */
        public Builder lotIds(List<String> value) {
            this.lotIds = value;
            return this;
        }

        public Builder branches(List<String> value) {
            this.branches = value;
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

        public Builder moduleFilter(String value) {
            this.moduleFilter = value;
            return this;
        }

        public Builder errorCode(String value) {
            this.errorCode = value;
            return this;
        }

        public Builder severity(ValidationSeverity value) {
            this.severity = value;
            return this;
        }

        public Builder cleanupContext(CleanupContext value) {
            this.cleanupContext = value;
            return this;
        }

        public Builder setupContext(SetupContext value) {
            this.setupContext = value;
            return this;
        }

        public Builder muxService(MuxService value) {
            this.muxService = value;
            return this;
        }

        public ValidationContext build() {
            return new ValidationContext(this);
        }


    }
}
