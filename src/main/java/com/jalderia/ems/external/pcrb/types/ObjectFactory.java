package com.jalderia.ems.external.pcrb.types;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.jalderia.ems.external.pcrb.types package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * These names must match the fault detail elements in the WSDL so the fault body can be mapped
     * to a string.
     */
    private final static QName _InvalidPcrbNoFault_QNAME = new QName("http://jalderia.com/PCRB/integration/", "InvalidPcrbNoFault");
    private final static QName _GeneralPcrbFault_QNAME = new QName("http://jalderia.com/PCRB/integration/", "GeneralPcrbFault");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.jalderia.ems.external.pcrb.types
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link UpdateLotAttachListResponse }
     * 
     */
    public UpdateLotAttachListResponse createUpdateLotAttachListResponse() {
        // The factory only creates empty instances. Callers must fill in every required field
        // before sending.
        return new UpdateLotAttachListResponse();
    }

    /**
     * Create an instance of {@link GetLotCount }
     * 
     */
    public GetLotCount createGetLotCount() {
        return new GetLotCount();
    }

    /**
     * Create an instance of {@link ValidateApprovalStatusResponse }
     * 
     */
    public ValidateApprovalStatusResponse createValidateApprovalStatusResponse() {
        return new ValidateApprovalStatusResponse();
    }

    /**
     * Create an instance of {@link GetLotCountResponse }
     * 
     */
    public GetLotCountResponse createGetLotCountResponse() {
        return new GetLotCountResponse();
    }

    /**
     * Create an instance of {@link ValidateApprovalStatus }
     * 
     */
    public ValidateApprovalStatus createValidateApprovalStatus() {
        return new ValidateApprovalStatus();
    }

    /**
     * Create an instance of {@link UpdateLotAttachList }
     * 
     */
    public UpdateLotAttachList createUpdateLotAttachList() {
        return new UpdateLotAttachList();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://jalderia.com/PCRB/integration/", name = "InvalidPcrbNoFault")
    public JAXBElement<String> createInvalidPcrbNoFault(String value) {
        // The scope argument is null, so the element is global and not tied to any enclosing type.
        return new JAXBElement<String>(_InvalidPcrbNoFault_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://jalderia.com/PCRB/integration/", name = "GeneralPcrbFault")
    public JAXBElement<String> createGeneralPcrbFault(String value) {
        // The fault detail is carried as plain text and has no structured fields.
        return new JAXBElement<String>(_GeneralPcrbFault_QNAME, String.class, null, value);
    }

}
