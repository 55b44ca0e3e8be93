package com.jalderia.ems.external.ril.payload;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for diffDescriptor complex type.
 * <p/>
 * <p>The following schema fragment
 * specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="diffDescriptor">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="valLeft" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="valRight" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element ref="diffDetailItemResult" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="diffType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="dataItemType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="dataType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="index" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "diffDescriptor", propOrder = {
    "valLeft",
    "valRight",
    "diffDetailItemResult"
})
public class DiffDescriptor {

    // Value from the left-hand recipe of the comparison. It is plain text, whatever the dataType
    // says.
    protected String valLeft;
    // Right-hand counterpart of valLeft; the two are not checked against each other here.
    protected String valRight;
    // Nested results make DiffDescriptor and DiffDetailItemResult mutually recursive, so a diff
    // can form a tree of any depth.
    protected List<DiffDetailItemResult> diffDetailItemResult;
    // Required in the schema, but nothing here enforces it; an unset index marshals as a missing
    // attribute.
    @XmlAttribute(name = "index", required = true)
    protected String index;
    // Free-form string; no set of allowed values is checked in this class.
    @XmlAttribute(name = "diffType")
    protected String diffType;
    @XmlAttribute(name = "dataItemType")
    protected String dataItemType;
    // Describes the type of the values only. valLeft and valRight stay strings regardless.
    @XmlAttribute(name = "dataType")
    protected String dataType;

    /**
     * Gets the value of the valLeft property.
     *
     * @return possible object is {@link String }
     */
    public String getValLeft() {
        return valLeft;
    }

    /**
     * Sets the value of the valLeft property.
     *
     * @param value allowed object is {@link String }
     */
    public void setValLeft(String value) {
        // Stored as given; null means the element is left out on marshal.
        this.valLeft = value;
    }

    /**
     * Gets the value of the valRight property.
     *
     * @return possible object is {@link String }
     */
    public String getValRight() {
        return valRight;
    }

    /**
     * Sets the value of the valRight property.
     *
     * @param value allowed object is {@link String }
     */
    public void setValRight(String value) {
        this.valRight = value;
    }

    /**
     * Gets the value of the diffDetailItemResult property.
     * <p/>
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the diffDetailItemResult property.
     * <p/>
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getDiffDetailItemResult().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DiffDetailItemResult }
     */
    public List<DiffDetailItemResult> getDiffDetailItemResult() {
        // Lazy creation; a leaf descriptor with no nested results never allocates a list.
        if (diffDetailItemResult == null) {
            diffDetailItemResult = new ArrayList<DiffDetailItemResult>();
        }
        // The live list is returned, so additions become part of this descriptor.
        return this.diffDetailItemResult;
    }

    /**
     * Gets the value of the index property.
     *
     * @return possible object is {@link String }
     */
    public String getIndex() {
        // A string, so index ordering is by text unless callers parse it.
        return index;
    }

    /**
     * Sets the value of the index property.
     *
     * @param value allowed object is {@link String }
     */
    public void setIndex(String value) {
        this.index = value;
    }

    /**
     * Gets the value of the diffType property.
     *
     * @return possible object is {@link String }
     */
    public String getDiffType() {
        return diffType;
    }

    /**
     * Sets the value of the diffType property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDiffType(String value) {
        this.diffType = value;
    }

    /**
     * Gets the value of the dataItemType property.
     *
     * @return possible object is {@link String }
     */
    public String getDataItemType() {
        return dataItemType;
    }

    /**
     * Sets the value of the dataItemType property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDataItemType(String value) {
        this.dataItemType = value;
    }

    /**
     * Gets the value of the dataType property.
     *
     * @return possible object is {@link String }
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * Sets the value of the dataType property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDataType(String value) {
        this.dataType = value;
    }

}
