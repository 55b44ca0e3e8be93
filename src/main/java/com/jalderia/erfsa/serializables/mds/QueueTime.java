/*
 * Holds one serializable queue-time entry: a start point, two parallel sets of end, limit, action,
 * reason, timing, rework, message and criticality values prefixed sv and erf, and optional
 * technology, productGroup and product scoping. Entries are assembled with the nested
 * QTimeBuilder, whose constructor takes mainpd and whose chained setters fill the rest before
 * createQueueTime copies every value into a new QueueTime. The copy constructor duplicates an
 * existing entry field by field. Equality and hashing look only at startSeqNo and nine of the erf
 * fields, while compareTo orders by startSeqNo and then by how narrowly the entry is scoped.
 */
package com.jalderia.erfsa.serializables.mds;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Sorted collections place entries by startSeqNo and scope, hashed collections by startSeqNo and
 * the erf fields used in equals. Changing any of those fields through a setter while the entry
 * sits in such a collection leaves it in the wrong place.
 */
public class QueueTime implements Comparable<QueueTime>, Serializable {

    private static final long serialVersionUID = 5121171637331403764L;

    private String systemKey;

    private String tableMarker;

    private String key;

    /**
     * Used by equals, hashCode, compareTo and hasSameStartEnd. compareTo and hasSameStartEnd call
     * methods on it directly, so it must be non-null on this object before either is called.
     */
    private Integer startSeqNo;

    private String startOpeNo;

    /**
     * Read only by hasSameStartEnd, which calls equals on it, so it must be non-null there; it
     * plays no part in equals, hashCode or compareTo.
     */
    private Integer svEndSeqNo;

    /**
     * One of the ten fields that decide equals and hashCode. The ten are startSeqNo plus
     * erfAction, erfActionOpeNo, erfCriticality, erfEndSeqNo, erfMsgId, erfReasonCode,
     * erfReworkId, erfSpecLimit and erfTiming. erfEndOpeNo is the only erf field left out, and no
     * sv field is included.
     */
    private Integer erfEndSeqNo;

    private String svEndOpeNo;

    private String erfEndOpeNo;

    /**
     * Both constructors overwrite this initial 0. An entry made through the builder holds null
     * here unless setControlLimit was called, and a copy takes the source's value.
     */
    private Integer controlLimit = 0;

    private Integer svSpecLimit;

    /**
     * As with controlLimit, the initial 0 never survives construction: a built entry holds null
     * unless setErfSpecLimit was called on the builder. A null here still compares equal to
     * another null in equals.
     */
    private Integer erfSpecLimit = 0;

    private String svAction;

    private String erfAction;

    private String svReasonCode;

    private String erfReasonCode;

    private String svActionOpeNo;

    private String erfActionOpeNo;

    private String svTiming;

    private String erfTiming;

    private String svReworkId;

    private String erfReworkId;

    private String svMsgId;

    private String erfMsgId;

    private String svCriticality;

    private String erfCriticality;

    /**
     * Always supplied through QTimeBuilder's constructor, though it may be null or replaced later
     * by setMainpd.
     */
    private String mainpd;

    /**
     * technology, productGroup and product are only null-checked, never compared by value.
     * compareTo uses which of them is set to rank entries that share a startSeqNo.
     */
    private String technology;

    private String productGroup;

    private String product;
    
    /**
     * Takes a snapshot of the builder's values and keeps no reference to the builder itself. Later
     * builder changes therefore do not reach this entry, and createQueueTime can be called again
     * to get an independent entry with the same values.
     */
    private QueueTime(QTimeBuilder builder) {
        this.systemKey = builder.systemKey;;
        this.tableMarker = builder.tableMarker;
        this.key = builder.key;
        this.startSeqNo = builder.startSeqNo;
        this.startOpeNo = builder.startOpeNo;
        this.svEndSeqNo = builder.svEndSeqNo;
        this.svEndOpeNo = builder.svEndOpeNo;
        this.controlLimit = builder.controlLimit;
        this.svSpecLimit = builder.svSpecLimit;
        this.svAction = builder.svAction;
        this.svReasonCode = builder.svReasonCode;
        this.svActionOpeNo = builder.svActionOpeNo;
        this.svTiming = builder.svTiming;
        this.svReworkId = builder.svReworkId;
        this.svMsgId = builder.svMsgId;
        this.svCriticality = builder.svCriticality;
        this.mainpd = builder.mainpd;
        this.technology = builder.technology;
        this.productGroup = builder.productGroup;
        this.product = builder.product;
        this.erfEndSeqNo = builder.erfEndSeqNo;
        this.erfEndOpeNo = builder.erfEndOpeNo;;
        this.erfSpecLimit = builder.erfSpecLimit;;
        this.erfAction = builder.erfAction;
        this.erfReasonCode = builder.erfReasonCode;
        this.erfActionOpeNo = builder.erfActionOpeNo;
        this.erfTiming = builder.erfTiming;;
        this.erfReworkId = builder.erfReworkId;
        this.erfMsgId = builder.erfMsgId;
        this.erfCriticality = builder.erfCriticality;        
    }
    
    /**
     * Assigns all thirty fields from qt; since they are Strings and Integers, setters on either
     * object do not affect the other. Passing null throws NullPointerException on the first field
     * read.
     */
    public QueueTime(QueueTime qt) {
        this.systemKey = qt.systemKey;
        this.tableMarker = qt.tableMarker;
        this.key = qt.key;
        this.startSeqNo = qt.startSeqNo;
        this.startOpeNo = qt.startOpeNo;
        this.svEndSeqNo = qt.svEndSeqNo;
        this.svEndOpeNo = qt.svEndOpeNo;
        this.controlLimit = qt.controlLimit;
        this.svSpecLimit = qt.svSpecLimit;
        this.svAction = qt.svAction;
        this.svReasonCode = qt.svReasonCode;
        this.svActionOpeNo = qt.svActionOpeNo;
        this.svTiming = qt.svTiming;
        this.svReworkId = qt.svReworkId;
        this.svMsgId = qt.svMsgId;
        this.svCriticality = qt.svCriticality;
        this.mainpd = qt.mainpd;
        this.technology = qt.technology;
        this.productGroup = qt.productGroup;
        this.product = qt.product;
        this.erfEndSeqNo = qt.erfEndSeqNo;
        this.erfEndOpeNo = qt.erfEndOpeNo;
        this.erfSpecLimit = qt.erfSpecLimit;
        this.erfAction = qt.erfAction;
        this.erfReasonCode = qt.erfReasonCode;
        this.erfActionOpeNo = qt.erfActionOpeNo;
        this.erfTiming = qt.erfTiming;
        this.erfReworkId = qt.erfReworkId;
        this.erfMsgId = qt.erfMsgId;
        this.erfCriticality = qt.erfCriticality;
    }
    
    
    public String getSystemKey() {
        return systemKey;
    }

    public void setSystemKey(String systemKey) {
        this.systemKey = systemKey;
    }

    public String getTableMarker() {
        return tableMarker;
    }

    public void setTableMarker(String tableMarker) {
        this.tableMarker = tableMarker;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getStartSeqNo() {
        return startSeqNo;
    }

    public void setStartSeqNo(Integer startSeqNo) {
        this.startSeqNo = startSeqNo;
    }

    public String getStartOpeNo() {
        return startOpeNo;
    }

    public void setStartOpeNo(String startOpeNo) {
        this.startOpeNo = startOpeNo;
    }

    public Integer getSvEndSeqNo() {
        return svEndSeqNo;
    }

    public void setSvEndSeqNo(Integer svEndSeqNo) {
        this.svEndSeqNo = svEndSeqNo;
    }

    public Integer getErfEndSeqNo() {
        return erfEndSeqNo;
    }

    public void setErfEndSeqNo(Integer erfEndSeqNo) {
        this.erfEndSeqNo = erfEndSeqNo;
    }

    public String getSvEndOpeNo() {
        return svEndOpeNo;
    }

    public void setSvEndOpeNo(String svEndOpeNo) {
        this.svEndOpeNo = svEndOpeNo;
    }

    public String getErfEndOpeNo() {
        return erfEndOpeNo;
    }

    public void setErfEndOpeNo(String erfEndOpeNo) {
        this.erfEndOpeNo = erfEndOpeNo;
    }

    public Integer getControlLimit() {
        return controlLimit;
    }

    public void setControlLimit(Integer controlLimit) {
        this.controlLimit = controlLimit;
    }

    public Integer getSvSpecLimit() {
        return svSpecLimit;
    }

    public void setSvSpecLimit(Integer svSpecLimit) {
        this.svSpecLimit = svSpecLimit;
    }

    public Integer getErfSpecLimit() {
        return erfSpecLimit;
    }

    public void setErfSpecLimit(Integer erfSpecLimit) {
        this.erfSpecLimit = erfSpecLimit;
    }

    public String getSvAction() {
        return svAction;
    }

    public void setSvAction(String svAction) {
        this.svAction = svAction;
    }

    public String getErfAction() {
        return erfAction;
    }

    public void setErfAction(String erfAction) {
        this.erfAction = erfAction;
    }

    public String getSvReasonCode() {
        return svReasonCode;
    }

    public void setSvReasonCode(String svReasonCode) {
        this.svReasonCode = svReasonCode;
    }

    public String getErfReasonCode() {
        return erfReasonCode;
    }

    public void setErfReasonCode(String erfReasonCode) {
        this.erfReasonCode = erfReasonCode;
    }

    public String getSvActionOpeNo() {
        return svActionOpeNo;
    }

    public void setSvActionOpeNo(String svActionOpeNo) {
        this.svActionOpeNo = svActionOpeNo;
    }

    public String getErfActionOpeNo() {
        return erfActionOpeNo;
    }

    public void setErfActionOpeNo(String erfActionOpeNo) {
        this.erfActionOpeNo = erfActionOpeNo;
    }

    public String getSvTiming() {
        return svTiming;
    }

    public void setSvTiming(String svTiming) {
        this.svTiming = svTiming;
    }

    public String getErfTiming() {
        return erfTiming;
    }

    public void setErfTiming(String erfTiming) {
        this.erfTiming = erfTiming;
    }

    public String getSvReworkId() {
        return svReworkId;
    }

    public void setSvReworkId(String svReworkId) {
        this.svReworkId = svReworkId;
    }

    public String getErfReworkId() {
        return erfReworkId;
    }

    public void setErfReworkId(String erfReworkId) {
        this.erfReworkId = erfReworkId;
    }

    public String getSvMsgId() {
        return svMsgId;
    }

    public void setSvMsgId(String svMsgId) {
        this.svMsgId = svMsgId;
    }

    public String getErfMsgId() {
        return erfMsgId;
    }

    public void setErfMsgId(String erfMsgId) {
        this.erfMsgId = erfMsgId;
    }

    public String getSvCriticality() {
        return svCriticality;
    }

    public void setSvCriticality(String svCriticality) {
        this.svCriticality = svCriticality;
    }

    public String getErfCriticality() {
        return erfCriticality;
    }

    public void setErfCriticality(String erfCriticality) {
        this.erfCriticality = erfCriticality;
    }

    public String getMainpd() {
        return mainpd;
    }

    public void setMainpd(String mainpd) {
        this.mainpd = mainpd;
    }

    public String getTechnology() {
        return technology;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(String productGroup) {
        this.productGroup = productGroup;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }
    
    /**
     * Matches on start and sv end sequence numbers only, so two entries can match here while
     * equals is false, because equals ignores svEndSeqNo and checks the erf fields. For example,
     * 10/40 against 10/40 gives true whatever their erf values.
     */
    public boolean hasSameStartEnd(QueueTime qt) {
        if ( qt == null ){
            return false;
        }
        
        // Calls equals on this object's values, so a null in this.startSeqNo or this.svEndSeqNo
        // throws. Nulls on qt's side simply give false.
        return startSeqNo.equals(qt.startSeqNo) && svEndSeqNo.equals(qt.svEndSeqNo);

    }
    
    /**
     * Appends exactly the ten fields equals compares, so equal entries always hash the same.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31). // two prime numbers
                append(startSeqNo).append(erfAction).append(erfActionOpeNo).append(erfCriticality).
                append(erfEndSeqNo).append(erfMsgId).append(erfReasonCode).append(erfReworkId)
                .append(erfSpecLimit).append(erfTiming).toHashCode();
    }
    
    /**
     * Null or a different runtime class, including a subclass, gives false before any field is
     * read.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;               
        if (o == this) return true;
        
        QueueTime qt = (QueueTime) o;
        
        // EqualsBuilder counts two nulls as equal and a null against a value as unequal, so unset
        // erf fields on both sides still match.
        return new EqualsBuilder()
                .append(startSeqNo, qt.startSeqNo)
                .append(erfAction, qt.erfAction)
                .append(erfActionOpeNo, qt.erfActionOpeNo)
                .append(erfCriticality, qt.erfCriticality)
                .append(erfEndSeqNo, qt.erfEndSeqNo)
                .append(erfMsgId, qt.erfMsgId)
                .append(erfReasonCode, qt.erfReasonCode)
                .append(erfReworkId, qt.erfReworkId)
                .append(erfSpecLimit, qt.erfSpecLimit)
                .append(erfTiming, qt.erfTiming).isEquals();
    }

    /**
     * Orders by startSeqNo first; o must be non-null, and both startSeqNo values must be non-null.
     * Ties are broken by scope rank: product above productGroup above technology above none, so an
     * ascending sort puts the least specifically scoped entries first.
     */
    @Override
    public int compareTo(QueueTime o) {
        int cmp = startSeqNo.compareTo(o.startSeqNo);
        // With equal start sequence numbers, each branch ranks this by its most specific non-null
        // scope field and compares that rank with o's.
        if ( cmp == 0 ) {
            // When this has a product, o ties only if it also has one; the product strings
            // themselves are not compared, and this ranks higher than any o without a product.
            if ( product != null ) {
                if ( o.product != null ) {
                    cmp = 0;
                } else {
                    cmp = 1;
                }
            } else if ( productGroup != null ) {
                // This has a productGroup but no product. For example, o with a product gives -1,
                // o with only a productGroup gives 0, and o with only a technology or nothing
                // gives 1.
                if ( o.product != null ) {
                    cmp = -1;
                } else if ( o.productGroup != null ){
                    cmp = 0;
                } else {
                    cmp = 1;
                }
            } else if ( technology != null ) {
                // This has only a technology, so it ranks below any o with a product or
                // productGroup, ties with another technology-only o, and ranks above an o with
                // none set.
                if ( o.product != null ||  o.productGroup != null ) {
                    cmp = -1;
                } else if ( o.technology != null ){
                    cmp = 0;
                } else {
                    cmp = 1;
                }
            } else {
                // With no scope field set, this ties only with another unscoped o and ranks below
                // all others.
                if ( o.product != null ||  o.productGroup != null || o.technology != null) {
                    cmp = -1;
                } else {
                    cmp = 0;
                }
            }
        }
        return cmp;
    }
    
    /**
     * Every field starts null here, including controlLimit and erfSpecLimit, and is passed
     * unchanged into the built QueueTime. Each setter returns this so calls can be chained before
     * createQueueTime.
     */
    public static class QTimeBuilder implements Serializable{
        private static final long serialVersionUID = 7203722393374795764L;

        private String systemKey;

        private String tableMarker;

        private String key;

        private Integer startSeqNo;

        private String startOpeNo;

        private Integer svEndSeqNo;

        private Integer erfEndSeqNo;

        private String svEndOpeNo;

        private String erfEndOpeNo;

        private Integer controlLimit;

        private Integer svSpecLimit;

        private Integer erfSpecLimit;

        private String svAction;

        private String erfAction;

        private String svReasonCode;

        private String erfReasonCode;

        private String svActionOpeNo;

        private String erfActionOpeNo;

        private String svTiming;

        private String erfTiming;

        private String svReworkId;

        private String erfReworkId;

        private String svMsgId;

        private String erfMsgId;

        private String svCriticality;

        private String erfCriticality;

        private String mainpd;

        private String technology = null;

        private String productGroup = null;

        private String product = null;
        
        /**
         * mainpd is the only value the constructor asks for; every other field stays null until
         * its setter is called.
         */
        public QTimeBuilder(String mainpd)
        {
            this.mainpd = mainpd;
        }
        
        public QTimeBuilder setSystemKey(String systemKey){
            this.systemKey = systemKey;
            return this;
        }

        public QTimeBuilder setTableMarker(String tableMarker){
            this.tableMarker = tableMarker;
            return this;
        }        

        public QTimeBuilder setKey(String key){
            this.key = key;
            return this;
        }

        public QTimeBuilder setStartSeqNo(Integer startSeqNo){
            this.startSeqNo = startSeqNo;
            return this;
        }

        public QTimeBuilder setStartOpeNo(String startOpeNo){
            this.startOpeNo = startOpeNo;
            return this;
        }

        public QTimeBuilder setSvEndSeqNo(Integer svEndSeqNo){
            this.svEndSeqNo = svEndSeqNo;
            return this;
        }

        public QTimeBuilder setErfEndSeqNo(Integer erfEndSeqNo){
            this.erfEndSeqNo = erfEndSeqNo;
            return this;
        }

        public QTimeBuilder setSvEndOpeNo(String svEndOpeNo){
            this.svEndOpeNo = svEndOpeNo;
            return this;
        }

        public QTimeBuilder setErfEndOpeNo(String erfEndOpeNo){
            this.erfEndOpeNo = erfEndOpeNo;
            return this;
        }

        public QTimeBuilder setControlLimit(Integer controlLimit){
            this.controlLimit = controlLimit;
            return this;
        }

        public QTimeBuilder setSvSpecLimit(Integer svSpecLimit){
            this.svSpecLimit = svSpecLimit;
            return this;
        }

        public QTimeBuilder setErfSpecLimit(Integer erfSpecLimit){
            this.erfSpecLimit = erfSpecLimit;
            return this;
        }

        public QTimeBuilder setSvAction(String svAction){
            this.svAction = svAction;
            return this;
        }

        public QTimeBuilder setErfAction(String erfAction){
            this.erfAction = erfAction;
            return this;
        }

        public QTimeBuilder setSvReasonCode(String svReasonCode){
            this.svReasonCode = svReasonCode;
            return this;
        }

        public QTimeBuilder setErfReasonCode(String erfReasonCode){
            this.erfReasonCode = erfReasonCode;
            return this;
        }

        public QTimeBuilder setSvActionOpeNo(String svActionOpeNo){
            this.svActionOpeNo = svActionOpeNo;
            return this;
        }

        public QTimeBuilder setErfActionOpeNo(String erfActionOpeNo){
            this.erfActionOpeNo = erfActionOpeNo;
            return this;
        }

        public QTimeBuilder setSvTiming(String svTiming){
            this.svTiming = svTiming;
            return this;
        }

        public QTimeBuilder setErfTiming(String erfTiming){
            this.erfTiming = erfTiming;
            return this;
        }

        public QTimeBuilder setSvReworkId(String svReworkId){
            this.svReworkId = svReworkId;
            return this;
        }

        public QTimeBuilder setErfReworkId(String erfReworkId){
            this.erfReworkId = erfReworkId;
            return this;
        }

        public QTimeBuilder setSvMsgId(String svMsgId){
            this.svMsgId = svMsgId;
            return this;
        }

        public QTimeBuilder setErfMsgId(String erfMsgId){
            this.erfMsgId = erfMsgId;
            return this;
        }

        public QTimeBuilder setSvCriticality(String svCriticality){
            this.svCriticality = svCriticality;
            return this;
        }

        public QTimeBuilder setErfCriticality(String erfCriticality){
            this.erfCriticality = erfCriticality;
            return this;
        }

        public QTimeBuilder setMainpd(String mainpd){
            this.mainpd = mainpd;
            return this;
        }

        public QTimeBuilder setTechnology(String technology){
            this.technology = technology;
            return this;
        }

        public QTimeBuilder setProductGroup(String productGroup){
            this.productGroup = productGroup;
            return this;
        }
        
        public QTimeBuilder setProduct(String product){
            this.product = product;
            return this;
        }
        
        /**
         * Builds a new QueueTime from the current values on each call, leaving the builder
         * reusable.
         */
        public QueueTime createQueueTime(){
            return new QueueTime(this);
        }
    }
}
