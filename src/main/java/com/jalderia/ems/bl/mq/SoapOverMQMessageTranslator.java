/*
 * Converts request objects to SOAP messages and SOAP replies back to responses.
 */
package com.jalderia.ems.bl.mq;

import javax.xml.soap.SOAPMessage;

public interface SoapOverMQMessageTranslator<REQUEST, RESPONSE> {

    SOAPMessage serializeRequest(REQUEST request);

    RESPONSE deserializeResponse(SOAPMessage soapMessage);

}
