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
 *         &lt;element name="pcrbApprovalStatus" type="{http://jalderia.com/PCRB/integration/}PCRBApprovalStatus"/>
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
    "pcrbApprovalStatus"
})
@XmlRootElement(name = "ValidateApprovalStatusResponse")
public class ValidateApprovalStatusResponse {

    // The field is an object, not a primitive, so an absent element leaves it null. Check for null
    // before comparing it with APPROVED.
    @XmlElement(required = true)
    protected PCRBApprovalStatus pcrbApprovalStatus;

    /**
     * Gets the value of the pcrbApprovalStatus property.
     * 
     * @return
     *     possible object is
     *     {@link PCRBApprovalStatus }
     *     
     */
    public PCRBApprovalStatus getPcrbApprovalStatus() {
        // The result may be null, APPROVED or PENDING.
        return pcrbApprovalStatus;
    }

    /**
     * Sets the value of the pcrbApprovalStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link PCRBApprovalStatus }
     *     
     */
    public void setPcrbApprovalStatus(PCRBApprovalStatus value) {
        this.pcrbApprovalStatus = value;
    }

}
