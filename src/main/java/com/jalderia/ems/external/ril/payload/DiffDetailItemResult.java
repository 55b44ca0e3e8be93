package com.jalderia.ems.external.ril.payload;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for diffDetailItemResult complex type.
 * <p/>
 * <p>The following schema fragment
 * specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="diffDetailItemResult">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="diffDescriptor" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="dataItemName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "diffDetailItemResult", propOrder = {
    "diffItemDescr"
})
public class DiffDetailItemResult {

    // Field name differs from the diffDescriptor element named in the schema comment; with FIELD
    // access the XML element is named after this field.
    protected List<DiffDescriptor> diffItemDescr;
    // Required attribute, yet null is accepted here and simply left out on marshal.
    @XmlAttribute(name = "dataItemName", required = true)
    protected String dataItemName;

    /**
     * Gets the value of the diffItemDescr property.
     * <p/>
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the diffItemDescr property.
     * <p/>
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getDiffItemDescr().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DiffDescriptor }
     */
    public List<DiffDescriptor> getDiffItemDescr() {
        // Created on first access so the getter never returns null; an empty list marshals as no
        // child elements.
        if (diffItemDescr == null) {
            diffItemDescr = new ArrayList<DiffDescriptor>();
        }
        return this.diffItemDescr;
    }

    /**
     * Gets the value of the dataItemName property.
     *
     * @return possible object is {@link String }
     */
    public String getDataItemName() {
        // Names the data item whose differences this entry groups.
        return dataItemName;
    }

    /**
     * Sets the value of the dataItemName property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDataItemName(String value) {
        this.dataItemName = value;
    }

}
