package com.jalderia.ems.external.pcrb;

import javax.xml.ws.WebFault;

/**
 * Fault of the PCRB web service. Its simple name is the local name of the SOAP fault detail element
 * (see the Pcrb*SoapOverMQMessageTranslator classes), so it must stay GeneralPcrbFault.
 */
@WebFault(name = "GeneralPcrbFault", targetNamespace = "http://jalderia.com/PCRB/integration/")
public class GeneralPcrbFault extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Java type that goes as soapenv:Fault detail element.
     */
    private String faultInfo;

    /**
     * The message becomes the exception message, and faultInfo is kept for the fault detail.
     * Nothing here checks either value for null.
     */
    public GeneralPcrbFault(String message, String faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /** read by the JAX-WS runtime */
    public String getFaultInfo() {
        return faultInfo;
    }
}
