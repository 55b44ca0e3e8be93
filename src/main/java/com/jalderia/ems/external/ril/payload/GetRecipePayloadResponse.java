package com.jalderia.ems.external.ril.payload;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence minOccurs="0">
 *         &lt;element ref="ROBType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "mainROB" })
@XmlRootElement(name = "getRecipePayloadResponse")
public class GetRecipePayloadResponse {

	// Required in the binding even though the schema comment allows the element to be absent; a
	// null value is just left out on marshal.
	@XmlElement(required = true)
	protected ROBType mainROB;

	/**
	 * Gets the value of the mainROB property.
	 * 
	 * @return possible object is {@link ROBType }
	 * 
	 */
	public ROBType getMainROB() {
		// Null when the response carried no ROB.
		return mainROB;
	}

	/**
	 * Sets the value of the mainROB property.
	 * 
	 * @param value
	 *            allowed object is {@link ROBType }
	 * 
	 */
	public void setMainROB(ROBType value) {
		this.mainROB = value;
	}

}
