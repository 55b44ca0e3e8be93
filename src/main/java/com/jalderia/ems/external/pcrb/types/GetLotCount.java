package com.jalderia.ems.external.pcrb.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="pcrbNo" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="stage" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "pcrbNo",
    "stage"
})
@XmlRootElement(name = "GetLotCount")
public class GetLotCount {

    // required = true marks the element as mandatory in the schema. JAXB still sends a null field
    // without complaint unless schema validation is turned on.
    @XmlElement(required = true)
    protected String pcrbNo;
    // The stage travels with pcrbNo in the order fixed by propOrder, pcrbNo first.
    @XmlElement(required = true)
    protected String stage;

    /**
     * Gets the value of the pcrbNo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPcrbNo() {
        // This returns null when the value was never set or was absent from the XML.
        return pcrbNo;
    }

    /**
     * Sets the value of the pcrbNo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPcrbNo(String value) {
        this.pcrbNo = value;
    }

    /**
     * Gets the value of the stage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStage() {
        return stage;
    }

    /**
     * Sets the value of the stage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStage(String value) {
        this.stage = value;
    }

}
