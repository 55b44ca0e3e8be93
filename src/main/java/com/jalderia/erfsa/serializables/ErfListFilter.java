/*
 * Holds the search criteria for listing ERFs as a serializable bean: text fields, a submit-time
 * range and three show flags, each set one by one through setters. toString renders every field,
 * printing null as empty text, and equals compares two filters by that rendering, so the two
 * methods must change together. The submit dates are copied on the way in and on the way out, so
 * no caller shares a Date with the filter. The static appendWildcard adjusts a user-entered value
 * with a wildcard, branching on what VersionedID reports about that value.
 */
package com.jalderia.erfsa.serializables;

import com.jalderia.erfsa.util.VersionedID;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class ErfListFilter implements Serializable
{   
	private static final long serialVersionUID = -1791877360872012313L;
	
    /**
     * These match the any-string and single-character wildcards of SQL LIKE patterns;
     * appendWildcard takes one of them as its wildcard argument.
     */
    public static final String WILDCARD_ANY_STRING      = "%";
    public static final String WILDCARD_SINGLE_CHAR     = "_";
    
    private String facility;
    private String erfRequestor;
    private String erfOwner;
    private String specName;
    private String text;
    private String requestedLots;
    private String product;
    private String mainRoute;
    private String specType;
    private String module;
    private String erfState;
    /**
     * Bounds of the submit-time range, held privately and only exchanged as copies through their
     * accessors.
     */
    private Date submitTimeFrom;
    private Date submitTimeTo;
    private String programId;
    private boolean showTerminated;
    private boolean showDrafts;
    private boolean showAllEffRev;

    /**
     * Each field appears under a fixed label and null prints as an empty string, so a null field
     * and an empty field render alike. equals depends on this exact output, so any field added
     * here also changes equality.
     */
    public String toString()
    {
        return "facility = " + (facility != null ? facility : "") + 
            ", erfRequestor = " + (erfRequestor != null ? erfRequestor : "") + 
            ", erfOwner = " + (erfOwner != null ? erfOwner : "") + 
            ", specName = " + (specName != null ? specName : "") + 
            ", text = " + (text != null ? text : "") + 
            ", requestedLots = " + (requestedLots != null ? requestedLots : "") + 
            ", product = " + (product != null ? product : "") + 
            ", mainRoute = " + (mainRoute != null ? mainRoute : "") + 
            ", specType = " + (specType != null ? specType : "") + 
            ", module = " + (module != null ? module : "") + 
            ", erfState = " + (erfState != null ? erfState : "") + 
            ", submitDate_From = " + (submitTimeFrom != null ? submitTimeFrom : "") + 
            ", submitDate_To = " + (submitTimeTo != null ? submitTimeTo : "") + 
            ", programId = " + (programId != null ? programId : "") +
            ", showTerminated = " + showTerminated + 
            ", showDrafts = " + showDrafts + 
            ", showAllEffRev = " + showAllEffRev; 
    }


    /**
     * Equality is textual: two filters are equal when their toString output matches. For example,
     * facility null in one filter and "" in the other both render "facility = ", so the filters
     * are equal. Dates render through Date.toString, which stops at seconds, so times that differ
     * only in milliseconds also compare equal. A subclass's longer toString makes it unequal to a
     * plain filter with the same base fields.
     */
    public boolean equals(Object obj)
    {
        if (! (obj instanceof ErfListFilter))
            return false;
        
        String thisString = toString();
        String objString = obj.toString();
            
        return thisString.equals(objString);
    }
    
    public String getFacility()
    {
        return facility;
    }
    
    public void setFacility(String facility)
    {
        this.facility = facility;
    }
    
    public String getErfRequestor()
    {
        return erfRequestor;
    }
    
    public void setErfRequestor(String requestorId)
    {
        this.erfRequestor = requestorId;
    }
    
    public String getErfOwner()
    {
        return erfOwner;
    }
    
    public void setErfOwner(String erfOwner)
    {
        this.erfOwner = erfOwner;
    }
    
    public String getSpecName()
    {
        return specName;
    }
    
    public void setSpecName(String specName)
    {
        this.specName = specName;
    }
    
    public String getText()
    {
        return text;
    }
    
    public void setText(String text)
    {
        this.text = text;
    }
    
    public String getRequestedLots()
    {
        return requestedLots;
    }
    
    public void setRequestedLots(String requestedLots)
    {
        this.requestedLots = requestedLots;
    }
    
    public String getProduct()
    {
        return product;
    }
    
    public void setProduct(String product)
    {
        this.product = product;
    }
    
    public String getMainRoute()
    {
        return mainRoute;
    }
    
    public void setMainRoute(String mainRoute)
    {
        this.mainRoute = mainRoute;
    }
    
    public String getSpecType()
    {
        return specType;
    }
    
    public void setSpecType(String specType)
    {
        this.specType = specType;
    }
    
    public String getModule()
    {
        return module;
    }
    
    public void setModule(String module)
    {
        this.module = module;
    }
    
    public String getErfState()
    {
        return erfState;
    }
    
    public void setErfState(String erfState)
    {
        this.erfState = erfState;
    }
    
    public Date getSubmitTimeFrom()
    {
        // Returns a copy, so a caller who changes the returned Date doesn't move the filter's
        // lower bound.
        return (Date)ObjectUtils.clone(submitTimeFrom);
    }
    
    public void setSubmitTimeFrom(Date submitTimeFrom)
    {
        // Stores a copy, so later changes to the caller's Date don't reach the filter.
        this.submitTimeFrom = (Date)ObjectUtils.clone(submitTimeFrom);
    }
    
    public Date getSubmitTimeTo()
    {
        return (Date)ObjectUtils.clone(submitTimeTo);
    }
    
    public void setSubmitTimeTo(Date submitTimeTo)
    {
        this.submitTimeTo = (Date)ObjectUtils.clone(submitTimeTo);
    }
    
    public String getProgramId()
    {
        return programId;
    }
    
    public void setProgramId(String programId)
    {
        this.programId = programId;
    }    
    
    public boolean isShowTerminated()
    {
        return showTerminated;
    }
    
    public void setShowTerminated(boolean showTerminated)
    {
        this.showTerminated = showTerminated;
    }
    
    public boolean isShowDrafts()
    {
        return showDrafts;
    }
    
    public void setShowDrafts(boolean showDrafts)
    {
        this.showDrafts = showDrafts;
    }
    
    public boolean isShowAllEffRev()
    {
        return showAllEffRev;
    }
    
    public void setShowAllEffRev(boolean showAllEffRev)
    {
        this.showAllEffRev = showAllEffRev;
    }

    
    /**
     * Returns null for null, and returns the literal "all" unchanged; the match is case-sensitive,
     * so "ALL" goes on through. Any other value is handed to VersionedID. The endsWith test is
     * plain suffix matching: "AB%" with "%" is true.
     */
    public static String appendWildcard(String value, String wildcard)
    {
        if (value == null) return value;
        
        if (StringUtils.equals("all", value))
            return value;
        
        VersionedID vId = new VersionedID(value);
        
        boolean endsWith = StringUtils.endsWith(value, wildcard);
        // For a versioned value, the identifier is returned bare when the input already ended with
        // the wildcard, and with the wildcard appended otherwise.
        if (vId.isVersioned())
        {
            if (endsWith)
                return vId.getIdentifier();
            else
                return vId.getIdentifier() + wildcard;
        }
        else
        {
            // For an unversioned value, both arms return VersionedID.join of the identifier and
            // the wildcard, so the endsWith result makes no difference here.
            if (endsWith)
                return VersionedID.join(vId.getIdentifier(), wildcard);
            else
                return VersionedID.join(vId.getIdentifier(), wildcard);
        }
    }
    
}
