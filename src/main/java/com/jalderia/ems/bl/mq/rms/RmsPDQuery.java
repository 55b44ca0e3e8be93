/*
 * Holds the data taken from one process definition for an RMS check, plus an optional list of
 * context queries. The Builder sets every string field but never the list, which starts as an
 * empty list and changes only through the protected setter. The getter returns a read-only view of
 * that list, and the setter stores a copy of what it is given, so code outside this class cannot
 * change the stored list. RmsContextQueryCreator reads photo layer, product, product group,
 * technology, PD ID and main PD from this object.
 */
package com.jalderia.ems.bl.mq.rms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Used for extracting input data for RMS validation from process definition. Can have a list
 * of context queries if process definition has machine recipes which need to be checked against RMS.
 */
public class RmsPDQuery implements Serializable {

    /**
     * This value is fixed so serialized instances stay readable by code with the same value.
     */
    private static final long serialVersionUID = -6870308779389469874L;

    /**
     * The string fields may be null, since the Builder does not check them.
     */
    private String erfPDID;
    private String PDID;
    private String branch;
    private String module;
    private String mainPD;
    private String logicalRecipe;
    private String photoLayer;
    private String product;
    private String productGroup;
    private String technology;
    private String instructions;
    private String erfSpecId;

    /**
     * Starts as the shared immutable empty list, so a query built only through the Builder reports
     * no context queries.
     */
    private List<RmsContextQuery> contextQueries = Collections.emptyList();

    /**
     * The context-query list is not copied from the builder and keeps its empty default.
     */
    private RmsPDQuery(Builder builder) {
        this.erfPDID = builder.erfPDID;
        this.PDID = builder.PDID;
        this.branch = builder.branch;
        this.module = builder.module;
        this.mainPD = builder.mainPD;
        this.logicalRecipe = builder.logicalRecipe;
        this.photoLayer = builder.photoLayer;
        this.product = builder.product;
        this.productGroup = builder.productGroup;
        this.technology = builder.technology;
        this.erfSpecId = builder.erfSpecId;
        this.instructions = builder.instructions;
    }

    public String getErfPDID() {
        return erfPDID;
    }

    public String getPDID() {
        return PDID;
    }

    public String getBranch() {
        return branch;
    }

    public String getModule() {
        return module;
    }

    public String getMainPD() {
        return mainPD;
    }

    public String getLogicalRecipe() {
        return logicalRecipe;
    }

    public String getPhotoLayer() {
        return photoLayer;
    }

    public String getProduct() {
        return product;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public String getTechnology() {
        return technology;
    }

    public String getErfSpecId() {
        return erfSpecId;
    }

    public String getInstructions() {
        return instructions;
    }

    /**
     * The view blocks add and remove calls, and it follows this object's own list, so it does not
     * see lists that a later setContextQueries call puts in place.
     */
    public List<RmsContextQuery> getContextQueries() {
        return Collections.unmodifiableList(contextQueries);
    }

    /**
     * Being final and protected, this setter can be called only from subclasses or the same
     * package, and it cannot be overridden.
     */
    protected final void setContextQueries(List<RmsContextQuery> contextQueries) {
        // Copies the given list so the caller's later changes do not reach this object; a null
        // argument throws NullPointerException.
        this.contextQueries = new ArrayList<>(contextQueries);
    }

    /**
     * The context queries are not printed, only the scalar fields.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("erfPDID", erfPDID)
                .append("PDID", PDID)
                .append("mainPD", mainPD)
                .append("branch", branch)
                .append("module", module)
                .append("logicalRecipe", logicalRecipe)
                .append("photoLayer", photoLayer)
                .append("product", product)
                .append("productGroup", productGroup)
                .append("technology", technology)
                .append("erfSpecId", erfSpecId)
                .append("instructions", instructions)
                .toString();
    }

    /**
     * Each setter returns the same builder for chaining, and any field that is never set stays
     * null.
     */
    public static class Builder {

        private String erfPDID;
        private String PDID;
        private String branch;
        private String module;
        private String mainPD;
        private String logicalRecipe;
        private String photoLayer;
        private String product;
        private String productGroup;
        private String technology;
        private String erfSpecId;
        private String instructions;

        public Builder erfPDID(String value) {
            this.erfPDID = value;
            return this;
        }

        public Builder PDID(String value) {
            this.PDID = value;
            return this;
        }

        public Builder branch(String value) {
            this.branch = value;
            return this;
        }

        public Builder module(String value) {
            this.module = value;
            return this;
        }

        public Builder mainPD(String value) {
            this.mainPD = value;
            return this;
        }

        public Builder logicalRecipe(String value) {
            this.logicalRecipe = value;
            return this;
        }

        public Builder photoLayer(String value) {
            this.photoLayer = value;
            return this;
        }

        public Builder product(String value) {
            this.product = value;
            return this;
        }

        public Builder productGroup(String value) {
            this.productGroup = value;
            return this;
        }

        public Builder technology(String value) {
            this.technology = value;
            return this;
        }

        public Builder erfSpecId(String value) {
            this.erfSpecId = value;
            return this;
        }

        public Builder instructions(String value) {
            this.instructions = value;
            return this;
        }

        /**
         * Builds a query with an empty context-query list, and setContextQueries must be called
         * afterwards to fill it.
         */
        public RmsPDQuery build() {
            return new RmsPDQuery(this);
        }
    }
}
