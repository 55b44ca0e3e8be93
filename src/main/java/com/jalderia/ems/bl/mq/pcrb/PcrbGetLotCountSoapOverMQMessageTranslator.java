package com.jalderia.ems.bl.mq.pcrb;

import com.jalderia.ems.bl.mq.SoapOverMQMessageTranslator;
import com.jalderia.ems.bl.mq.util.SoapUtils;
import com.jalderia.ems.external.pcrb.InvalidPcrbNoFault;
import com.jalderia.ems.external.pcrb.types.GetLotCount;
import com.jalderia.ems.external.pcrb.types.GetLotCountResponse;
import com.jalderia.ems.external.pcrb.types.ObjectFactory;
import com.jalderia.erfsa.serializables.pcrb.PCRBDetails;

import javax.xml.bind.JAXBException;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Message translator that uses SOAP over MQ to communicate with the PCRB system. It converts the request and response objects to SOAP messages. 
 */
public class PcrbGetLotCountSoapOverMQMessageTranslator implements SoapOverMQMessageTranslator<PcrbGetLotCountRequest, PcrbGetLotCountResponse> {
	
	/**
	 * Converts the request object in a SOAP message.
	 * @param pcrbGetLotCountRequest request object
	 * @return SOAP message which represents the request object
	 */
	@Override
	public SOAPMessage serializeRequest(PcrbGetLotCountRequest pcrbGetLotCountRequest) {
		ObjectFactory of = new ObjectFactory();
		GetLotCount getLotCountRequest = of.createGetLotCount();
		// A full PCRB number is split into its number and stage. Any other value is sent
		// unchanged, with an empty stage.
		if (PCRBDetails.isFullPCRBNumber(pcrbGetLotCountRequest.getPcrbNo())) {
			getLotCountRequest.setPcrbNo(PCRBDetails.extractPCRBNumber(pcrbGetLotCountRequest.getPcrbNo()));
			getLotCountRequest.setStage(PCRBDetails.extractCRPhase(pcrbGetLotCountRequest.getPcrbNo()));			
		} else {
			getLotCountRequest.setPcrbNo(pcrbGetLotCountRequest.getPcrbNo());
			getLotCountRequest.setStage("");
		}

		try {
			// The JAXB context is built from the package of the generated types, so the request
			// type must stay in that package.
			Document document = SoapUtils.marshal(getLotCountRequest, GetLotCount.class.getPackage().getName());
			return SoapUtils.createSOAPMessage(document);
		} catch (JAXBException e) {
			// Marshalling failures are rethrown unchecked. Receive-side failures, by contrast, are
			// folded into the response object.
			throw new IllegalArgumentException("Error marshalling get lot count object.", e);
		}
	}

	/**
	 * Converts the SOAP message response in an appropriate response object.
	 * @param responseMessage SOAP message response object
	 * @return operation specific response object 
	 */
	@Override
	public PcrbGetLotCountResponse deserializeResponse(SOAPMessage responseMessage) {
		PcrbGetLotCountResponse response = new PcrbGetLotCountResponse();
		// The count stays 0 on any fault or error, so callers must check the invalid flag and the
		// error message before trusting it.
		response.setLotCount(0);

		try {
			if (SoapUtils.isFault(responseMessage)) {
				Node faultDetails = SoapUtils.getFaultDetail(responseMessage);
				// The fault detail's element name is matched against the fault class name.
				// Renaming that class would turn invalid-number faults into generic errors.
				if (InvalidPcrbNoFault.class.getSimpleName().equals(faultDetails.getLocalName())) {
					response.setPcrbNumberInvalid(true);
				} else {
					String faultMessage = SoapUtils.getFaultMessage(responseMessage);
					response.setErrorMessage(faultMessage);
				}
			} else {
				// The operation response is expected as the first child node of the body.
				// Whitespace before it would not be an element.
				Node firstChild = responseMessage.getSOAPBody().getFirstChild();
				GetLotCountResponse getLotCountResponse = SoapUtils.unmarshal(firstChild, GetLotCountResponse.class.getPackage().getName(), GetLotCountResponse.class);
				response.setLotCount(getLotCountResponse.getLotCount());
			}
		} catch (SOAPException e) {
			response.setErrorMessage("Error unmarshalling the SOAP response: " + e.getMessage());
		} catch (JAXBException e) {
			response.setErrorMessage("Error handling the SOAP response: " + e.getMessage());
		}

		return response;
	}
}
