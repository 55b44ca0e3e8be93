/*
 * Link to a sub-process: an operation, a main PD id and a join operation number. Instances come
 * from the public constructors or from the nested Builder, whose private constructor copies the
 * three builder fields as they are. equals and hashCode use the same three fields, so equal
 * instances hash alike. equals also requires the same runtime class, so an ExportReworkProcess
 * never equals a plain ExportSubProcess holding the same values.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.util.VersionedID;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ExportSubProcess implements Serializable
{
    private static final long serialVersionUID = -6653031704553989762L;

    private AbstractPDOperation operation;
    private VersionedID mainPDID;
    private String joinOpeNo;

    /**
     * Builder path: any field the builder never set stays null, including mainPDID, unlike with
     * the public constructors.
     */
    private ExportSubProcess(Builder builder)
    {
    	this.operation = builder.operation;
    	this.joinOpeNo = builder.joinOpeNo;
    	this.mainPDID = builder.mainPDID;
    }

    /**
     * operation and joinOpeNo stay null, and mainPDID wraps an empty string.
     */
    public ExportSubProcess()
    {
        this.mainPDID = new VersionedID(""); 
    }
    
    public ExportSubProcess(String mainPDID, String joinOpeNo)
    {
        this.mainPDID = new VersionedID(mainPDID);
        this.joinOpeNo = joinOpeNo;
    }

    public AbstractPDOperation getOperation() {
        return this.operation;
    }
    public void setOperation(AbstractPDOperation operation) {
        this.operation = operation;
    }
    public VersionedID getMainPDID() {
        return this.mainPDID;
    }
    public void setMainPDID(VersionedID mainPDID) {
        this.mainPDID = mainPDID;
    }
    public String getJoinOpeNo() {
        return this.joinOpeNo;
    }
    public void setJoinOpeNo(String joinOpeNo) {
        this.joinOpeNo = joinOpeNo;
    }

    @Override
    public boolean equals(Object o)
    {
    	// The null check comes first because the getClass comparison below needs a non-null
    	// argument.
    	if (o == null)
    	{
    		return false;
    	}
    	if (o.getClass() != this.getClass())
    	{
    		return false;
    	}
    	if(o == this)
    	{
    		return true;
    	}

    	// The cast is safe because the classes were found identical above.
    	ExportSubProcess rework = (ExportSubProcess) o;

    	return new EqualsBuilder()
    		.append(operation, rework.operation)
    		.append(this.mainPDID, rework.mainPDID)
    		.append(joinOpeNo, rework.joinOpeNo)
    		.isEquals();
    }

    /**
    * Computes an (int) hash code from operation, mainPDID and joinOpeNo.
    * @return The integer hash code.
    */
    public int hashCode()
    {
    	// Uses the same fields as equals, which keeps the equals/hashCode contract.
    	return new HashCodeBuilder()
    		.append(operation)
    		.append(this.mainPDID)
    		.append(joinOpeNo)
    		.toHashCode();
    }
    
    @Override
    public String toString()
    {
    	// Includes the operation, while toStringSimple leaves it out. Both read
    	// mainPDID.getIdentifier(), so mainPDID must not be null.
    	return new ToStringBuilder(this, ToStringStyle.SIMPLE_STYLE).
    			append(this.operation).
    			append(this.mainPDID.getIdentifier()).
    			append(this.joinOpeNo).
    			toString();
    }

    public String toStringSimple()
    {
    	return new ToStringBuilder(this, ToStringStyle.SIMPLE_STYLE).
    			append(this.mainPDID.getIdentifier()).
    			append(this.joinOpeNo).
    			toString();
    }
    
    /**
     * Fluent builder: each setter returns the builder, and the last call for a field wins. For
     * example, mainPDID("X") after mainPDID(v) replaces v.
     */
    public static class Builder 
    {
        private AbstractPDOperation operation;
        private VersionedID mainPDID;
        private String joinOpeNo;

        public Builder operation(AbstractPDOperation value)
        {
        	this.operation = value;
        	return this;
        }

        public Builder joinOpeNo(String value)
        {
        	this.joinOpeNo = value;
        	return this;
        }
        
        public Builder mainPDID(VersionedID value)
        {
        	this.mainPDID = value;
        	return this;
        }
        
        public Builder mainPDID(String value)
        {
        	this.mainPDID = new VersionedID(value);
        	return this;
        }
        
        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several objects.
         */
        public ExportSubProcess build()
        {
        	return new ExportSubProcess(this);
        }
    }
}
