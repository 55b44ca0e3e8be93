package com.jalderia.ems.external.ril;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Request of the RIL service for a recipe payload. The context holds the marshalled
 * {@link com.jalderia.ems.external.ril.payload.GetRecipePayloadRequest} (base64 in XML).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "context" })
@XmlRootElement(name = "GetRecipePayload", namespace = RILException.NAMESPACE)
public class GetRecipePayload {

	// The byte array is written as base64 text. required = true marks the element as mandatory in
	// the schema; nothing in this class rejects a null context.
	@XmlElement(namespace = RILException.NAMESPACE, required = true)
	protected byte[] context;

	public byte[] getContext() {
		return context;
	}

	public void setContext(byte[] value) {
		this.context = value;
	}

}
