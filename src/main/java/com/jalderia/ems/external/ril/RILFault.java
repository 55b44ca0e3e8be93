/*
 * JAXB-bound pair of an error code and an optional message, read from the fault element of a
 * RILException detail.
 */
package com.jalderia.ems.external.ril;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Error code and message of a {@link RILException}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RILFault", namespace = RILException.NAMESPACE, propOrder = { "errorCode", "message" })
public class RILFault {

	// required = true makes the schema demand the code, while the message below may be absent and
	// then reads as null.
	@XmlElement(namespace = RILException.NAMESPACE, required = true)
	protected String errorCode;
	@XmlElement(namespace = RILException.NAMESPACE)
	protected String message;

	public String getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

}
