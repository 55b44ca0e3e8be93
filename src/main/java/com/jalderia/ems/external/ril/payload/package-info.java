/**
 * Sets the default XML namespace for this package's JAXB types and requires their local elements
 * to be namespace-qualified.
 */
@XmlSchema(namespace = "http://www.amd.com/schemas/cei-ril.xsd", elementFormDefault = XmlNsForm.QUALIFIED)
package com.jalderia.ems.external.ril.payload;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
