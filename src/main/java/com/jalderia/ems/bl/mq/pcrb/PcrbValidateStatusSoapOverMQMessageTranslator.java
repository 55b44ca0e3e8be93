/*
 * Converts an approval-status check into a SOAP message, and maps the SOAP reply onto a
 * PcrbApprovalStatus plus an optional message. Serialization splits the PCRB number the same way
 * as the other PCRB translators. Faults and parse errors are reported through the status value
 * instead of being thrown, and parse errors are also logged.
 */
package com.jalderia.ems.bl.mq.pcrb;

import com.jalderia.ems.bl.mq.SoapOverMQMessageTranslator;
import com.jalderia.ems.bl.mq.util.SoapUtils;
import com.jalderia.ems.external.pcrb.InvalidPcrbNoFault;
import com.jalderia.ems.external.pcrb.types.ObjectFactory;
import com.jalderia.ems.external.pcrb.types.ValidateApprovalStatus;
import com.jalderia.ems.external.pcrb.types.ValidateApprovalStatusResponse;
import com.jalderia.erfsa.serializables.pcrb.PCRBDetails;

import javax.xml.bind.JAXBException;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Message translator that uses SOAP over MQ to communicate with the PCRB system. It converts the request and response objects to SOAP messages. 
 *
 */
public class PcrbValidateStatusSoapOverMQMessageTranslator implements SoapOverMQMessageTranslator<PcrbValidateStatusRequest, PcrbValidateStatusResponse>{

	private Logger logger = LoggerFactory.getLogger(PcrbValidateStatusSoapOverMQMessageTranslator.class);

	/**
	 * Converts the request object in a SOAP message.
	 * @param pcrbValidateStatusRequest request object
	 * @return SOAP message which represents the request object
	 */
	@Override
	public SOAPMessage serializeRequest(PcrbValidateStatusRequest pcrbValidateStatusRequest) {
		ObjectFactory of = new ObjectFactory();
		ValidateApprovalStatus validateApprovalStatus = of.createValidateApprovalStatus();
		// A full PCRB number is split into number and stage through PCRBDetails. Any other value
		// is sent as is with an empty stage.
		if (PCRBDetails.isFullPCRBNumber(pcrbValidateStatusRequest.getPcrbNo())) {
			validateApprovalStatus.setPcrbNo(PCRBDetails.extractPCRBNumber(pcrbValidateStatusRequest.getPcrbNo()));
			validateApprovalStatus.setStage(PCRBDetails.extractCRPhase(pcrbValidateStatusRequest.getPcrbNo()));
		} else {
			validateApprovalStatus.setPcrbNo(pcrbValidateStatusRequest.getPcrbNo());
			validateApprovalStatus.setStage("");
		}
		
		try {
			Document document = SoapUtils.marshal(validateApprovalStatus, ValidateApprovalStatus.class.getPackage().getName());
			return SoapUtils.createSOAPMessage(document);
		} catch (JAXBException e) {
			// Marshalling failures become an unchecked IllegalArgumentException.
			throw new IllegalArgumentException("Error marshalling validation approval status object.", e);
		}
	}

	/**
	 * Converts the SOAP message response in an appropriate response object.
	 * @param responseMessage SOAP message response object
	 * @return operation specific response object 
	 */
	@Override
	public PcrbValidateStatusResponse deserializeResponse(SOAPMessage responseMessage) {
		// No status is set up front. A reply whose approval status is neither APPROVED nor PENDING
		// therefore leaves the status as the response object created it.
		PcrbValidateStatusResponse response = new PcrbValidateStatusResponse();
		
		try {
			if (SoapUtils.isFault(responseMessage)) {
				Node faultDetails = SoapUtils.getFaultDetail(responseMessage);
				// A detail element with the local name InvalidPcrbNoFault maps to INVALID_PCRB_NO,
				// and every other fault maps to ERROR.
				if (InvalidPcrbNoFault.class.getSimpleName().equals(faultDetails.getLocalName())) {
					response.setStatus(PcrbApprovalStatus.INVALID_PCRB_NO);
				} else {
					response.setStatus(PcrbApprovalStatus.ERROR);	
				}
				// In both fault cases the message is the text content of the fault detail node,
				// not the fault string.
				response.setMessage(faultDetails.getTextContent());
			} else {
				Node firstChild = responseMessage.getSOAPBody().getFirstChild();
				ValidateApprovalStatusResponse validateApprovalStatusResponse = SoapUtils.unmarshal(firstChild, ValidateApprovalStatusResponse.class.getPackage().getName(), ValidateApprovalStatusResponse.class);
				// Switches on the generated enum. APPROVED and PENDING map to the local constants,
				// and any other value falls to default without setting a status. A null approval
				// status makes the switch throw NullPointerException.
				switch (validateApprovalStatusResponse.getPcrbApprovalStatus()) {
					case APPROVED:
						response.setStatus(PcrbApprovalStatus.APPROVED);
						break;
					
					case PENDING:
						response.setStatus(PcrbApprovalStatus.PENDING);
						break;
						
					default:
						break;
				}
			}
		} catch (SOAPException e) {
			// Parse errors are logged and reported as ERROR with the exception message, and they
			// are never rethrown.
			logger.error("Error unmarshalling the SOAP response", e);
			response.setMessage(e.getMessage());
			response.setStatus(PcrbApprovalStatus.ERROR);
		} catch (JAXBException e) {
			logger.error("Error handling the SOAP response", e);
			response.setMessage(e.getMessage());
			response.setStatus(PcrbApprovalStatus.ERROR);
		}

		return response;
	}

}
