package com.jalderia.ems.external.ril.payload;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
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
 *       &lt;sequence>
 *         &lt;element ref="nvpair" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="mode" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "context" })
@XmlRootElement(name = "getRecipePayloadRequest")
public class GetRecipePayloadRequest {

	// Elements are written under this field's name, not the nvpair name in the schema comment.
	// Null until first read.
	protected List<Nvpair> context;
	// Required by the schema but not checked here; any string is stored as is.
	@XmlAttribute(name = "mode", required = true)
	protected String mode;
	// Optional attribute. The field stays null when it is absent, and the getter supplies the
	// default.
	@XmlAttribute(name = "smartBodyFetch")
	protected String smartBodyFetch;

	/**
	 * Gets the value of the context property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the context property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getContext().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Nvpair }
	 * 
	 * 
	 */
	public List<Nvpair> getContext() {
		// Lazy creation; callers add context pairs to the returned live list.
		if (context == null) {
			context = new ArrayList<Nvpair>();
		}
		return this.context;
	}

	/**
	 * Gets the value of the mode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * Sets the value of the mode property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMode(String value) {
		this.mode = value;
	}

	/**
	 * @return the smartBodyFetch
	 */
	public String getSmartBodyFetch() {
		// Defaults to "all" when the attribute was not set. The field stays null, so marshalling
		// still leaves the attribute out. Setting null brings the default back.
		if (smartBodyFetch == null){
			return "all";
		} else
			return smartBodyFetch;
	}

	/**
	 * @param smartBodyFetch the smartBodyFetch to set
	 */
	public void setSmartBodyFetch(String smartBodyFetch) {
		// Stored without validation, so any string is accepted.
		this.smartBodyFetch = smartBodyFetch;
	}

}
