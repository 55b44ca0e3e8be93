package com.jalderia.ems.external.ril;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Response of the RIL service to {@link GetRecipePayload}: the marshalled
 * {@link com.jalderia.ems.external.ril.payload.GetRecipePayloadResponse} (base64 in XML).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "payload" })
@XmlRootElement(name = "GetRecipePayloadResponse", namespace = RILException.NAMESPACE)
public class GetRecipePayloadResponse {

	// This element is not required, so it may be absent and getPayload may return null. Check
	// before unmarshalling the inner response.
	@XmlElement(namespace = RILException.NAMESPACE)
	protected byte[] payload;

	public byte[] getPayload() {
		return payload;
	}

}
