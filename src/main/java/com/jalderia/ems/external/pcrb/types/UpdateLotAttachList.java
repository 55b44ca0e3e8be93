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
 *         &lt;element name="erfNo" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="lotId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="lotDevice" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="lotCustomer" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="lotProcess" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="lotType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="lotStatus" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
    "stage",
    "erfNo",
    "lotId",
    "lotDevice",
    "lotCustomer",
    "lotProcess",
    "lotType",
    "lotStatus"
})
@XmlRootElement(name = "UpdateLotAttachList")
public class UpdateLotAttachList {

    // All nine fields are marked required, but nothing here checks for null. A missing value only
    // shows up if schema validation is enabled or the server rejects it.
    @XmlElement(required = true)
    protected String pcrbNo;
    // The stage should be the same value used with GetLotCount, so that the remaining count refers
    // to the same stage.
    @XmlElement(required = true)
    protected String stage;
    // The elements are written in propOrder order. Reordering the fields in the class does not
    // change the XML, but editing propOrder does.
    @XmlElement(required = true)
    protected String erfNo;
    // The lotId names the single lot this request attaches. Several lots need one call each.
    @XmlElement(required = true)
    protected String lotId;
    // The device, customer, process, type and status fields that follow are sent as free text,
    // with no enumeration check on this side.
    @XmlElement(required = true)
    protected String lotDevice;
    @XmlElement(required = true)
    protected String lotCustomer;
    @XmlElement(required = true)
    protected String lotProcess;
    @XmlElement(required = true)
    protected String lotType;
    // The lotStatus field is a plain String, unlike the approval status, so any text is accepted
    // when binding.
    @XmlElement(required = true)
    protected String lotStatus;

    /**
     * Gets the value of the pcrbNo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPcrbNo() {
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
        // Setters store the value as given, without trimming or checking for null.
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

    /**
     * Gets the value of the erfNo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getErfNo() {
        return erfNo;
    }

    /**
     * Sets the value of the erfNo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setErfNo(String value) {
        this.erfNo = value;
    }

    /**
     * Gets the value of the lotId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLotId() {
        return lotId;
    }

    /**
     * Sets the value of the lotId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLotId(String value) {
        this.lotId = value;
    }

    /**
     * Gets the value of the lotDevice property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLotDevice() {
        return lotDevice;
    }

    /**
     * Sets the value of the lotDevice property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLotDevice(String value) {
        this.lotDevice = value;
    }

    /**
     * Gets the value of the lotCustomer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLotCustomer() {
        return lotCustomer;
    }

    /**
     * Sets the value of the lotCustomer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLotCustomer(String value) {
        this.lotCustomer = value;
    }

    /**
     * Gets the value of the lotProcess property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLotProcess() {
        return lotProcess;
    }

    /**
     * Sets the value of the lotProcess property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLotProcess(String value) {
        this.lotProcess = value;
    }

    /**
     * Gets the value of the lotType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLotType() {
        return lotType;
    }

    /**
     * Sets the value of the lotType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLotType(String value) {
        this.lotType = value;
    }

    /**
     * Gets the value of the lotStatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLotStatus() {
        return lotStatus;
    }

    /**
     * Sets the value of the lotStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLotStatus(String value) {
        this.lotStatus = value;
    }

}
