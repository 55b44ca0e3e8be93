/*
 * Holds the context of one RMS recipe check and cannot change after it is built. It also defines
 * the key names under which each field is sent. The fields are filled only through the Builder,
 * which checks nothing, so any field may be null. RmsContextQueryCreator makes one query per
 * machine recipe, and RilSoapOverMQMessageTranslator reads the getters and keys to build the
 * name/value pairs of a request.
 */
package com.jalderia.ems.bl.mq.rms;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A context of RMS queries
 */
public class RmsContextQuery implements Serializable {

    /**
     * This value is fixed, so serialized instances stay readable only while the class shape stays
     * compatible; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -2929077762926315891L;

    // context
    public static final String RECIPE_NAMESPACE = "RecipeNameSpaceID";
    /**
     * These strings are sent verbatim as pair names by RilSoapOverMQMessageTranslator, so changing
     * one changes the key in every request.
     */
    public static final String RECIPE_NAME = "RecipeName";
    public static final String EQUIPMENT = "Equipment";
    public static final String PRODUCT_ID = "ProductID.EC";
    public static final String TECHNOLOGY = "Technology";
    public static final String PRODUCT_GROUP = "ProductGroup";
    public static final String PHOTO_LAYER = "PhotoLayer";
    public static final String PROCESS_DEFINITION = "ProcessDefinition";
    public static final String MAIN_PD = "MainPD";

    /**
     * Every field may be null, since the Builder does not require any value.
     */
    private String recipeNamespace;
    private String recipeName;
    private String equipment;
    private String photoLayer;
    private String product;
    private String productGroup;
    private String technology;
    private String PDID;
    private String mainPD;

    /**
     * Copies the builder's values once, so later builder calls do not change this query.
     */
    private RmsContextQuery(Builder builder) {
        this.recipeNamespace = builder.recipeNamespace;
        this.recipeName = builder.recipeName;
        this.equipment = builder.equipment;
        this.photoLayer = builder.photoLayer;
        this.product = builder.product;
        this.productGroup = builder.productGroup;
        this.technology = builder.technology;
        this.PDID = builder.PDID;
        this.mainPD = builder.mainPD;
    }

    public String getRecipeNamespace() {
        return recipeNamespace;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public String getEquipment() {
        return equipment;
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

    /**
     * When non-empty, this is sent under PROCESS_DEFINITION; when null or empty, the key is
     * omitted from the request.
     */
    public String getPDID() {
        return PDID;
    }

    public String getMainPD() {
        return mainPD;
    }

    /**
     * The output goes into the translator's request log line. In the short-prefix style it prints
     * the simple class name followed by each field, with null shown as <null>.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("recipeNamespace", recipeNamespace)
                .append("recipeName", recipeName)
                .append("equipment", equipment)
                .append("photoLayer", photoLayer)
                .append("product", product)
                .append("productGroup", productGroup)
                .append("technology", technology)
                .append("PDID", PDID)
                .append("mainPD", mainPD)
                .toString();
    }

    /**
     * Each setter returns the same builder for chaining, and calling a setter twice keeps the last
     * value.
     */
    public static class Builder {

        private String recipeNamespace;
        private String recipeName;
        private String equipment;
        private String photoLayer;
        private String product;
        private String productGroup;
        private String technology;
        private String PDID;
        private String mainPD;

        public Builder recipeNamespace(String value) {
            this.recipeNamespace = value;
            return this;
        }

        public Builder recipeName(String value) {
            this.recipeName = value;
            return this;
        }

        public Builder equipment(String value) {
            this.equipment = value;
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

        public Builder PDID(String value) {
            this.PDID = value;
            return this;
        }

        public Builder mainPD(String value) {
            this.mainPD = value;
            return this;
        }

        public RmsContextQuery build() {
            return new RmsContextQuery(this);
        }
    }
}
