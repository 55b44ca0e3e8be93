/*
 * Holds one serializable, read-only step of a route: the PD identifiers, operation number, PD
 * name, sequence number, carrier category and photo layer. Values are set only through the nested
 * Builder, whose chained setters fill a mutable staging copy before build passes it to the private
 * constructor. The finished object exposes getters only, and toString lists all eight fields.
 */
package com.jalderia.erfsa.serializables.mds;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class RouteOperation  implements Serializable {
	
	private static final long serialVersionUID = 4842831094488972077L;

	private String PDID;

	private String modulePDID;
	
	private String mainPDID;

    private String opeNo;
	
	private String PDName;
	
	/**
	 * A primitive int, so an operation built without calling Builder.seqNo holds 0 rather than
	 * null.
	 */
	private int seqNo;
	
	private String carrierCategory;
	
	private String photoLayer;
	
    /**
     * Copies the builder's values once. Later builder calls therefore do not change an already
     * built RouteOperation, and the same builder can produce further instances.
     */
    private RouteOperation(Builder builder) {
        PDID = builder.PDID;
        modulePDID = builder.modulePDID;
        mainPDID = builder.mainPDID;
        opeNo = builder.opeNo;
        PDName = builder.PDName;
        seqNo = builder.seqNo;
        carrierCategory = builder.carrierCategory;
        photoLayer = builder.photoLayer;
    }

    /**
     * @return the pDID
     */
    public String getPDID() {
        return PDID;
    }

	
    /**
     * @return the modulePDID
     */
    public String getModulePDID() {
        return modulePDID;
    }

	
    /**
     * @return the mainPDID
     */
    public String getMainPDID() {
        return mainPDID;
    }

	
    /**
     * @return the opeNo
     */
    public String getOpeNo() {
        return opeNo;
    }

	
    /**
     * @return the pDName
     */
    public String getPDName() {
        return PDName;
    }

	
    /**
     * @return the seqNo
     */
    public int getSeqNo() {
        return seqNo;
    }

	
    /**
     * @return the carrierCategory
     */
    public String getCarrierCategory() {
        return carrierCategory;
    }

    /**
     * @return the photoLayer
     */
    public String getPhotoLayer() {
        return photoLayer;
    }

    /**
     * Uses SHORT_PREFIX_STYLE, which prefixes the unqualified class name and prints every field as
     * name=value in the order appended; null Strings appear as null.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, 
                ToStringStyle.SHORT_PREFIX_STYLE).
                append("PDID", PDID).
                append("modulePDID", modulePDID).
                append("mainPDID", mainPDID).
                append("opeNo", opeNo).
                append("PDName", PDName).
                append("seqNo", seqNo).
                append("carrierCategory", carrierCategory).
                append("photoLayer", photoLayer).toString();
    }

    /**
     * Staging area for RouteOperation: each method stores one value and returns this for chaining.
     * Unset Strings stay null and seqNo stays 0 when build is called.
     */
    public static class Builder {

        private String PDID;

        private String modulePDID;
        
        private String mainPDID;

        private String opeNo;
        
        private String PDName;
        
        private int seqNo;
        
        private String carrierCategory;
        
        private String photoLayer;
        
        public Builder PDID (String value) { this.PDID = value; return this; }

        public Builder modulePDID (String value) { this.modulePDID = value; return this; }
        
        public Builder mainPDID (String value) { this.mainPDID = value; return this; }

        public Builder opeNo (String value) { this.opeNo = value; return this; }
        
        public Builder PDName (String value) { this.PDName = value; return this; }
        
        public Builder seqNo (int value) { this.seqNo = value; return this; }
        
        public Builder carrierCategory (String value) { this.carrierCategory = value; return this; }
        
        public Builder photoLayer (String value) { this.photoLayer = value; return this; }
        
        
        public RouteOperation build() {
            return new RouteOperation(this);
        }

    }	    
    
}
