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
@XmlRootElement(name = "ValidateApprovalStatus")
public class ValidateApprovalStatus {

    // This type has the same two fields as GetLotCount but is a separate type because its root
    // element name differs.
    @XmlElement(required = true)
    protected String pcrbNo;
    // The stage selects which stage's approval status is checked for the given pcrbNo.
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
        // This returns null when pcrbNo was never set.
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
