/*
 * Base for the export objects: it holds a versioned id and a versioned source id, each settable
 * from a VersionedID or from a string that is wrapped in a new VersionedID. It extends
 * AnnotableObject, and subclasses add their own fields.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.serializables.support.AnnotableObject;
import com.jalderia.erfsa.util.VersionedID;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ExportObject extends AnnotableObject implements Serializable  
{
	private static final long serialVersionUID = 6284446650506739486L;
	
	private VersionedID id = null;
	private VersionedID sourceID = null;
	
	public ExportObject(String id)
	{
		this(new VersionedID(id));
	}
	
	public ExportObject(VersionedID id)
	{
		this.setId(id);
		// sourceID is a VersionedID built from an empty string, not null, right after
		// construction.
		this.setSourceID("");
	}
	
	public VersionedID getId() {
		return id;
	}
	public void setId(VersionedID id) {
		this.id = id;
	}
	public void setId(String id) {
		this.id = new VersionedID(id);
	}
	public VersionedID getSourceID() {
		return sourceID;
	}
	public void setSourceID(VersionedID sourceID) {
		this.sourceID = sourceID;
	}
	public void setSourceID(String sourceID) {
		this.sourceID = new VersionedID(sourceID);
	}
	
	public String toString()
	{
		// Subclasses put this output into their own toString under the key "super".
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).
				append("id",id).
				append("sourceID",sourceID).
				toString();
	}
}
