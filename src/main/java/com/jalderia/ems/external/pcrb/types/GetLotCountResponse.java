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
 *         &lt;element name="lotCount" type="{http://www.w3.org/2001/XMLSchema}int"/>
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
    "lotCount"
})
@XmlRootElement(name = "GetLotCountResponse")
public class GetLotCountResponse {

    // This is a primitive int, so an element missing from the response reads as 0 and looks the
    // same as a real count of zero.
    protected int lotCount;

    /**
     * Gets the value of the lotCount property.
     * 
     */
    public int getLotCount() {
        // A return of 0 can mean either no lots or an absent element.
        return lotCount;
    }

    /**
     * Sets the value of the lotCount property.
     * 
     */
    public void setLotCount(int value) {
        this.lotCount = value;
    }

}
