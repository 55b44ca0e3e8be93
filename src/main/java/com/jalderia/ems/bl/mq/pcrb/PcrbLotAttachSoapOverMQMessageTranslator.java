/*
 * Turns a lot attach request into a SOAP message, and turns the SOAP reply back into a
 * PcrbLotAttachResponse. serializeRequest copies the request into a JAXB UpdateLotAttachList,
 * marshals it to a DOM document and wraps that in a SOAPMessage through SoapUtils.
 * deserializeResponse first checks the reply for a fault and only unmarshals the body when there
 * is none. The class holds no fields, so one instance can serve many calls.
 */
package com.jalderia.ems.bl.mq.pcrb;

import com.jalderia.ems.bl.mq.SoapOverMQMessageTranslator;
import com.jalderia.ems.bl.mq.util.SoapUtils;
import com.jalderia.ems.external.pcrb.InvalidPcrbNoFault;
import com.jalderia.ems.external.pcrb.types.ObjectFactory;
import com.jalderia.ems.external.pcrb.types.UpdateLotAttachList;
import com.jalderia.ems.external.pcrb.types.UpdateLotAttachListResponse;
import com.jalderia.erfsa.serializables.pcrb.PCRBDetails;

import javax.xml.bind.JAXBException;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Message translator that uses SOAP over MQ to communicate with the PCRB system. It converts the request and response objects to SOAP messages. 
 *
 */
public class PcrbLotAttachSoapOverMQMessageTranslator implements SoapOverMQMessageTranslator<PcrbLotAttachRequest,PcrbLotAttachResponse>{
	
	/**
	 * Converts the request object in a SOAP message.
	 * @param pcrbLotAttachRequest request object
	 * @return SOAP message which represents the request object
	 */
	@Override
	public SOAPMessage serializeRequest(PcrbLotAttachRequest pcrbLotAttachRequest) {
		ObjectFactory of = new ObjectFactory();
		UpdateLotAttachList updateLotAttachList = of.createUpdateLotAttachList();
		// When PCRBDetails.isFullPCRBNumber accepts the value, the number and stage are split out
		// with extractPCRBNumber and extractCRPhase. Any other value, null included, is sent
		// unchanged with an empty stage.
		if (PCRBDetails.isFullPCRBNumber(pcrbLotAttachRequest.getPcrbNo())) {
			updateLotAttachList.setPcrbNo(PCRBDetails.extractPCRBNumber(pcrbLotAttachRequest.getPcrbNo()));
			updateLotAttachList.setStage(PCRBDetails.extractCRPhase(pcrbLotAttachRequest.getPcrbNo()));
		} else {
			updateLotAttachList.setPcrbNo(pcrbLotAttachRequest.getPcrbNo());
			updateLotAttachList.setStage("");
		}
		updateLotAttachList.setErfNo(pcrbLotAttachRequest.getErfNo());
		updateLotAttachList.setLotCustomer(pcrbLotAttachRequest.getLotCustomer());
		updateLotAttachList.setLotDevice(pcrbLotAttachRequest.getLotDevice());
		updateLotAttachList.setLotType(pcrbLotAttachRequest.getLotType());
		updateLotAttachList.setLotProcess(pcrbLotAttachRequest.getLotProcess());
		updateLotAttachList.setLotStatus(pcrbLotAttachRequest.getLotStatus());
		updateLotAttachList.setLotId(pcrbLotAttachRequest.getLotId());
		
		try {
			Document document = SoapUtils.marshal(updateLotAttachList, UpdateLotAttachList.class.getPackage().getName());
			return SoapUtils.createSOAPMessage(document);
		} catch (JAXBException e) {
			throw new IllegalArgumentException("Error marshalling lot attach object.", e);
		}
	}
	
	

	/**
	 * Converts the SOAP message response in an appropriate response object.
	 * @param responseMessage SOAP message response object
	 * @return operation specific response object 
	 */
	@Override
	public PcrbLotAttachResponse deserializeResponse(SOAPMessage responseMessage) {
		PcrbLotAttachResponse response = new PcrbLotAttachResponse();
		// Zero is the default remaining count, so the fault and error paths still return a defined
		// count.
		response.setRemainingLotCount(0);

		try {
			// A fault whose detail element has the local name InvalidPcrbNoFault only flags the
			// number as invalid. Any other fault stores the fault message as the error text.
			if (SoapUtils.isFault(responseMessage)) {
				Node faultDetails = SoapUtils.getFaultDetail(responseMessage);
				if (InvalidPcrbNoFault.class.getSimpleName().equals(faultDetails.getLocalName())) {
					response.setPcrbNumberInvalid(true);
				} else {
					String faultMessage = SoapUtils.getFaultMessage(responseMessage);
					response.setErrorMessage(faultMessage);
				}
			} else {
				// The reply payload is taken as the first child of the SOAP body and unmarshalled
				// using the package of the generated response type.
				Node firstChild = responseMessage.getSOAPBody().getFirstChild();
				UpdateLotAttachListResponse getLotCountResponse = SoapUtils.unmarshal(firstChild, UpdateLotAttachListResponse.class.getPackage().getName(), UpdateLotAttachListResponse.class);
				response.setRemainingLotCount(getLotCountResponse.getRemainingLotCount());
			}
		} catch (SOAPException e) {
			// SOAP and JAXB failures are not thrown. They become an error message on the returned
			// response, which keeps its zero count.
			response.setErrorMessage("Error unmarshalling the SOAP response: " + e.getMessage());
		} catch (JAXBException e) {
			response.setErrorMessage("Error handling the SOAP response: " + e.getMessage());
		}

		return response;
	}

}
