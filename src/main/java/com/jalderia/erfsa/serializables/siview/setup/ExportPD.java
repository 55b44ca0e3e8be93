/*
 * Exported single PD: a versioned id with metadata, attributes, a list of equipment limitations
 * and user data, plus the PD it was built from when one was given. The PD constructor takes the id
 * from the source's getNamePD_SV and keeps the source, which ExportMainPD.getSourcePD and
 * FlowBatchControl.toString read later. The VersionedID constructor leaves the source null.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.util.VersionedID;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ExportPD extends ExportObject implements Serializable
{
    private static final long serialVersionUID = 573767080186444178L;

    private PDMetaData metaData = null;
    private PDAttributes attributes = null;
    private List<String> equipmentLimitations = null;
    private List<PDUserData> userData = null;

    private PD sourcePD = null;

    /**
     * sourcePD must be non-null, because its name is read before anything else.
     */
    public ExportPD(PD sourcePD)
    {
        this(new VersionedID(sourcePD.getNamePD_SV()));
        this.sourcePD = sourcePD;
    }

    public ExportPD(VersionedID id)
    {
        super(id);
        this.metaData = new PDMetaData();
        // The attributes use the same id as the export object.
        this.attributes = new PDAttributes(id);
        this.equipmentLimitations = new LinkedList<String>();
        this.userData = new LinkedList<PDUserData>();
    }

    public PDMetaData getMetaData() {
        return metaData;
    }
    public void setMetaData(PDMetaData metaData) {
        this.metaData = metaData;
    }
    public PDAttributes getAttributes() {
        return attributes;
    }
    public void setAttributes(PDAttributes attributes) {
        this.attributes = attributes;
    }
    public List<String> getEquipmentLimitations() {
        return equipmentLimitations;
    }
    public List<PDUserData> getUserData() {
        return userData;
    }
    public void setUserData(List<PDUserData> userData) {
        this.userData = userData;
    } 
    
    public String toString()
    {
    	// Nested objects are shown only as null or not null, and lists by size.
    	return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).
    			append("super", super.toString()).
                append("metaData", metaData==null ? "null" : "not null").
                append("attributes", attributes==null ? "null" : "not null").
                append("equipmentLimitations", equipmentLimitations==null ? "null" : "size("+equipmentLimitations.size()+")").
                append("userData", userData == null ? "null" : "size("+userData.size()+")").
    			toString();
    }

	/**
	 * Null when the object was built through the VersionedID constructor.
	 */
	public PD getSourcePD()
	{
		return this.sourcePD;
	}
}
