package com.jalderia.ems.external.pcrb.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PCRBApprovalStatus.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="PCRBApprovalStatus">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="APPROVED"/>
 *     &lt;enumeration value="PENDING"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "PCRBApprovalStatus")
@XmlEnum
public enum PCRBApprovalStatus {

    /**
     * The constant names are also the XML values, APPROVED and PENDING, so renaming a constant
     * changes what goes over the wire.
     */
    APPROVED,
    PENDING;

    public String value() {
        return name();
    }

    public static PCRBApprovalStatus fromValue(String v) {
        // valueOf is case-sensitive and throws IllegalArgumentException for unknown text and
        // NullPointerException for null.
        return valueOf(v);
    }

}
