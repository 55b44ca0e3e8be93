/*
 * Serializable holder for ten string identifiers of one wafer, such as its ids, operation numbers
 * and source and target routes. Callers fill a nested Builder through chained setters and then
 * call build, which copies the values into a new instance. The outer class has only getters, so
 * the values of a built instance do not change. Any field left unset on the builder stays null.
 */
package com.jalderia.erfsa.serializables.siview.setupprep;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class SiViewExperimentPSMWafer implements Serializable {

    /**
     * Previously serialized instances only deserialize while this value matches; changing it makes
     * Java serialization reject them.
     */
    private static final long serialVersionUID = -999804572433906056L;

    private String lotFamilyId;
    private String erfSpecId;
    private String erfSplitLotName;
    private String splitOpeNo;
    private String joinOpeNo;
    private String mergeOpeNo;
    private String sourceRouteId;
    private String targetRouteId;
    private String waferId;
    private String waferAlias;

    /**
     * Private, so Builder.build is the only way to make an instance. Each field is read from the
     * builder at that moment, so later builder calls do not change an object already built.
     */
    private SiViewExperimentPSMWafer(Builder builder) {
        this.lotFamilyId = builder.lotFamilyId;
        this.erfSpecId = builder.erfSpecId;
        this.erfSplitLotName = builder.erfSplitLotName;
        this.splitOpeNo = builder.splitOpeNo;
        this.joinOpeNo = builder.joinOpeNo;
        this.mergeOpeNo = builder.mergeOpeNo;
        this.sourceRouteId = builder.sourceRouteId;
        this.targetRouteId = builder.targetRouteId;
        this.waferId = builder.waferId;
        this.waferAlias = builder.waferAlias;
    }

    public String getLotFamilyId() {
        return lotFamilyId;
    }

    public String getErfSpecId() {
        return erfSpecId;
    }

    public String getErfSplitLotName() {
        return erfSplitLotName;
    }

    public String getSplitOpeNo() {
        return splitOpeNo;
    }

    public String getJoinOpeNo() {
        return joinOpeNo;
    }

    public String getMergeOpeNo() {
        return mergeOpeNo;
    }

    public String getSourceRouteId() {
        return sourceRouteId;
    }

    public String getTargetRouteId() {
        return targetRouteId;
    }

    public String getWaferId() {
        return waferId;
    }

    public String getWaferAlias() {
        return waferAlias;
    }

    @Override
    public String toString() {
        // SHORT_PREFIX_STYLE prints the simple class name followed by name=value pairs in
        // brackets, with null values printed as <null>. Alias and wafer id come first, ahead of
        // the order in which the fields are declared.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("waferAlias", this.waferAlias)
                .append("waferId", this.waferId)
                .append("lotFamilyId", this.lotFamilyId)
                .append("erfSpecId", this.erfSpecId)
                .append("erfSplitLotName", this.erfSplitLotName)
                .append("splitOpeNo", this.splitOpeNo)
                .append("joinOpeNo", this.joinOpeNo)
                .append("mergeOpeNo", this.mergeOpeNo)
                .append("sourceRouteId", this.sourceRouteId)
                .append("targetRouteId", this.targetRouteId).toString();
    }

    /**
     * Mutable staging object whose fields mirror the outer class one for one. It can be reused:
     * each build call snapshots its current values.
     */
    public static class Builder {

	private String lotFamilyId;
	private String erfSpecId;
	private String erfSplitLotName;
	private String splitOpeNo;
	private String joinOpeNo;
	private String mergeOpeNo;
	private String sourceRouteId;
	private String targetRouteId;
	private String waferId;
	private String waferAlias;

	public Builder() {
	}

	/**
	 * Each setter stores its value without checking it, null included, and returns this so calls
	 * can be chained, for example new Builder().waferId(w).waferAlias(a).build().
	 */
	public Builder lotFamilyId(String value) {
	    this.lotFamilyId = value;
	    return this;
	}

	public Builder erfSpecId(String value) {
	    this.erfSpecId = value;
	    return this;
	}

	public Builder erfSplitLotName(String value) {
	    this.erfSplitLotName = value;
	    return this;
	}

	public Builder splitOpeNo(String value) {
	    this.splitOpeNo = value;
	    return this;
	}

	public Builder joinOpeNo(String value) {
	    this.joinOpeNo = value;
	    return this;
	}

	public Builder mergeOpeNo(String value) {
	    this.mergeOpeNo = value;
	    return this;
	}

	public Builder sourceRouteId(String value) {
	    this.sourceRouteId = value;
	    return this;
	}

	public Builder targetRouteId(String value) {
	    this.targetRouteId = value;
	    return this;
	}

	public Builder waferId(String value) {
	    this.waferId = value;
	    return this;
	}

	public Builder waferAlias(String value) {
	    this.waferAlias = value;
	    return this;
	}

	/**
	 * Every call returns a new, independent instance, so two calls with no setter in between give
	 * two equal but separate objects.
	 */
	public SiViewExperimentPSMWafer build() {
	    return new SiViewExperimentPSMWafer(this);
	}
    }
}
