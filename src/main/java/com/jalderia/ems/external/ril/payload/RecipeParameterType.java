package com.jalderia.ems.external.ril.payload;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for RecipeParameterType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="RecipeParameterType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;choice>
 *           &lt;element name="parameterValueFloat" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *           &lt;element name="parameterValueString" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *           &lt;element name="parameterValueInteger" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *           &lt;element name="parameterValueBoolean" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;/choice>
 *         &lt;element name="lowLimit" type="{http://www.w3.org/2001/XMLSchema}double" minOccurs="0"/>
 *         &lt;element name="highLimit" type="{http://www.w3.org/2001/XMLSchema}double" minOccurs="0"/>
 *         &lt;element name="parameterOption" maxOccurs="unbounded" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;simpleContent>
 *                   &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *                     &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                   &lt;/extension>
 *                 &lt;/simpleContent>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="eiParameterName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="parameterPurpose" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RecipeParameterType", propOrder = { "parameterValueFloat",
		"parameterValueString", "parameterValueInteger",
		"parameterValueBoolean", "lowLimit", "highLimit", "parameterOption",
		"eiParameterName", "parameterPurpose" })
public class RecipeParameterType {

	// The four value fields stand for a schema choice, but nothing here stops more than one being
	// set, and all of them are written on marshal.
	protected Double parameterValueFloat;
	protected String parameterValueString;
	// Boxed types, so null marks an absent value; the schema's double and int map to Double and
	// Integer.
	protected Integer parameterValueInteger;
	// Boxed so that an absent value reads as null, not false.
	protected Boolean parameterValueBoolean;
	// Optional limits, not compared with each other or with the value here; lowLimit can exceed
	// highLimit.
	protected Double lowLimit;
	protected Double highLimit;
	protected List<ParameterOption> parameterOption;
	// Required in the schema, but null is accepted and left out on marshal.
	@XmlElement(required = true)
	protected String eiParameterName;
	protected String parameterPurpose;
	// Attribute, not element, so it is not listed in propOrder.
	@XmlAttribute(name = "name", required = true)
	protected String name;

	/**
	 * Gets the value of the parameterValueFloat property.
	 * 
	 * @return possible object is {@link Double }
	 * 
	 */
	public Double getParameterValueFloat() {
		// Null unless this parameter holds a float value.
		return parameterValueFloat;
	}

	/**
	 * Sets the value of the parameterValueFloat property.
	 * 
	 * @param value
	 *            allowed object is {@link Double }
	 * 
	 */
	public void setParameterValueFloat(Double value) {
		this.parameterValueFloat = value;
	}

	/**
	 * Gets the value of the parameterValueString property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getParameterValueString() {
		return parameterValueString;
	}

	/**
	 * Sets the value of the parameterValueString property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setParameterValueString(String value) {
		this.parameterValueString = value;
	}

	/**
	 * Gets the value of the parameterValueInteger property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getParameterValueInteger() {
		return parameterValueInteger;
	}

	/**
	 * Sets the value of the parameterValueInteger property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setParameterValueInteger(Integer value) {
		this.parameterValueInteger = value;
	}

	/**
	 * Gets the value of the parameterValueBoolean property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isParameterValueBoolean() {
		// Returns a Boolean that may be null; unboxing it to a primitive boolean throws
		// NullPointerException when the value is absent.
		return parameterValueBoolean;
	}

	/**
	 * Sets the value of the parameterValueBoolean property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setParameterValueBoolean(Boolean value) {
		// Setting this does not clear the other value fields.
		this.parameterValueBoolean = value;
	}

	/**
	 * Gets the value of the lowLimit property.
	 * 
	 * @return possible object is {@link Double }
	 * 
	 */
	public Double getLowLimit() {
		// Null when no lower limit was given.
		return lowLimit;
	}

	/**
	 * Sets the value of the lowLimit property.
	 * 
	 * @param value
	 *            allowed object is {@link Double }
	 * 
	 */
	public void setLowLimit(Double value) {
		this.lowLimit = value;
	}

	/**
	 * Gets the value of the highLimit property.
	 * 
	 * @return possible object is {@link Double }
	 * 
	 */
	public Double getHighLimit() {
		return highLimit;
	}

	/**
	 * Sets the value of the highLimit property.
	 * 
	 * @param value
	 *            allowed object is {@link Double }
	 * 
	 */
	public void setHighLimit(Double value) {
		this.highLimit = value;
	}

	/**
	 * Gets the value of the parameterOption property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the parameterOption property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getParameterOption().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link RecipeParameterType.ParameterOption }
	 * 
	 * 
	 */
	public List<ParameterOption> getParameterOption() {
		// Lazy creation; options keep their insertion order.
		if (parameterOption == null) {
			parameterOption = new ArrayList<ParameterOption>();
		}
		return this.parameterOption;
	}

	/**
	 * Gets the value of the eiParameterName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEiParameterName() {
		return eiParameterName;
	}

	/**
	 * Sets the value of the eiParameterName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEiParameterName(String value) {
		this.eiParameterName = value;
	}

	/**
	 * Gets the value of the parameterPurpose property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getParameterPurpose() {
		return parameterPurpose;
	}

	/**
	 * Sets the value of the parameterPurpose property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setParameterPurpose(String value) {
		this.parameterPurpose = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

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
	 *       &lt;simpleContent>
	 *         &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
	 *           &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *         &lt;/extension>
	 *       &lt;/simpleContent>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "value" })
	public static class ParameterOption {

		// @XmlValue makes this the element's text content, so the class can have no child
		// elements.
		@XmlValue
		protected String value;
		// Attribute alongside the text value; not in propOrder, because attributes are not
		// ordered.
		@XmlAttribute(name = "name", required = true)
		protected String name;

		/**
		 * Gets the value of the value property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getValue() {
			// Null when the element had no text and none was set.
			return value;
		}

		/**
		 * Sets the value of the value property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setValue(String value) {
			this.value = value;
		}

		/**
		 * Gets the value of the name property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getName() {
			return name;
		}

		/**
		 * Sets the value of the name property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setName(String value) {
			this.name = value;
		}

	}

}
