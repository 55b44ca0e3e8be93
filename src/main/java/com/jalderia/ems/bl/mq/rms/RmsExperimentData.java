/*
 * Holds the spec identifiers and product data of an experiment, set once through its Builder.
 * isSubmitted depends only on the spec ID. createProductDetails copies product, product group and
 * technology into a new ProductDetails on each call and leaves out the two spec fields.
 */
package com.jalderia.ems.bl.mq.rms;

import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * RMS related information about an experiment
 */
public class RmsExperimentData implements Serializable {

    /**
     * This value is fixed so serialized instances stay readable by code with the same value.
     */
    private static final long serialVersionUID = 5263331070934201819L;

    private String specId;
    private String specRevision;
    private String product;
    private String productGroup;
    private String technology;

    private RmsExperimentData(Builder builder) {
        this.specId = builder.specId;
        this.specRevision = builder.specRevision;
        this.product = builder.product;
        this.productGroup = builder.productGroup;
        this.technology = builder.technology;
    }

    public String getSpecId() {
        return specId;
    }

    public String getSpecRevision() {
        return specRevision;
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

    /**
     * Only the spec ID is checked: null, "" and "  " count as not submitted, and the spec revision
     * is ignored.
     */
    public boolean isSubmitted() {
        return StringUtils.isNotBlank(specId);
    }

    /**
     * Builds a new ProductDetails on each call from the product, product group and technology, and
     * none of these values are checked.
     */
    public ProductDetails createProductDetails() {
        ProductDetails result = new ProductDetails(product);
        result.setProductGroupID(productGroup);
        result.setTechnologyID(technology);
        return result;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("specId", specId)
                .append("specRevision", specRevision)
                .append("product", product)
                .append("productGroup", productGroup)
                .append("technology", technology)
                .toString();
    }

    public static class Builder {

        private String specId;
        private String specRevision;
        private String product;
        private String productGroup;
        private String technology;

        public Builder specId(String value) {
            this.specId = value;
            return this;
        }

        public Builder specRevision(String value) {
            this.specRevision = value;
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

        public RmsExperimentData build() {
            return new RmsExperimentData(this);
        }
    }
}
