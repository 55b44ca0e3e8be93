package com.jalderia.ems.external.ril.payload;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type: one name/value pair of a recipe context.
 * 
 * <pre>
 * &lt;element name="nvpair">
 *   &lt;complexType>
 *     &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;attribute name="value" type="{http://www.w3.org/2001/XMLSchema}string" />
 *   &lt;/complexType>
 * &lt;/element>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "nvpair")
public class Nvpair {

	/**
	 * Field access means JAXB reads and writes these fields directly, not through the setters.
	 * name is required by the schema, but nothing here prevents null. An absent value attribute
	 * gives null.
	 */
	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "value")
	protected String value;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
