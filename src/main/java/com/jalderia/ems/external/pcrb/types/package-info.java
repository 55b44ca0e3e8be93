/**
 * Places this package's JAXB classes in the service namespace, with qualified elements.
 */
@XmlSchema(namespace = "http://jalderia.com/PCRB/integration/", elementFormDefault = XmlNsForm.QUALIFIED)
package com.jalderia.ems.external.pcrb.types;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
