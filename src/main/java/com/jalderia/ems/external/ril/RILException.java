package com.jalderia.ems.external.ril;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Detail element of a SOAP fault sent by the RIL service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "fault" })
@XmlRootElement(name = "RILException", namespace = RILException.NAMESPACE)
public class RILException {

	/** namespace of the RIL service elements */
	static final String NAMESPACE = "http://jalderia.com/RIL/integration/";

	// Every RIL element uses this one namespace constant. Changing it changes the XML names that
	// are written and matched.
	@XmlElement(namespace = NAMESPACE, required = true)
	protected RILFault fault;

	public RILFault getFault() {
		return fault;
	}

}
