package com.jalderia.ems.external.pcrb.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element name="remainingLotCount" type="{http://www.w3.org/2001/XMLSchema}int"/>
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
    "remainingLotCount"
})
@XmlRootElement(name = "UpdateLotAttachListResponse")
public class UpdateLotAttachListResponse {

    // This is a primitive int, so an absent element reads as 0, the same as a real remaining count
    // of zero.
    protected int remainingLotCount;

    /**
     * Gets the value of the remainingLotCount property.
     * 
     */
    public int getRemainingLotCount() {
        // A caller that stops when this reaches 0 will also stop when the element is missing.
        return remainingLotCount;
    }

    /**
     * Sets the value of the remainingLotCount property.
     * 
     */
    public void setRemainingLotCount(int value) {
        this.remainingLotCount = value;
    }

}
