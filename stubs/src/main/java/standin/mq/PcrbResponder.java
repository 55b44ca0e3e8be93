/*
 * Stand-in for the PCRB system's SOAP-over-MQ service (ValidateApprovalStatus, GetLotCount,
 * UpdateLotAttachList). It knows the PCRBs listed in its data ("<pcrbNo>=<APPROVED|PENDING>,<lot limit>"),
 * keeps the lots attached to each and refuses an unknown number with InvalidPcrbNoFault.
 */
package standin.mq;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

public class PcrbResponder extends SoapOverMqResponder {

	static final String NS = "http://jalderia.com/PCRB/integration/";

	private final Map<String, String> status = new HashMap<>();
	private final Map<String, Integer> lotLimit = new HashMap<>();
	private final Map<String, Set<String>> attachedLots = new HashMap<>();

	public PcrbResponder(Properties pcrbs) {
		for (String pcrbNo : pcrbs.stringPropertyNames()) {
			String[] value = pcrbs.getProperty(pcrbNo).split(",");
			status.put(pcrbNo, value[0].trim());
			lotLimit.put(pcrbNo, Integer.valueOf(value[1].trim()));
			attachedLots.put(pcrbNo, new HashSet<>());
		}
	}

	@Override
	protected synchronized SOAPMessage answer(Element request) throws SOAPException {
		String pcrbNo = childText(request, "pcrbNo");
		if (!status.containsKey(pcrbNo)) {
			return fault("Unknown PCRB number " + pcrbNo, new QName(NS, "InvalidPcrbNoFault"), "PCRB " + pcrbNo + " does not exist");
		}
		Set<String> lots = attachedLots.get(pcrbNo);
		switch (request.getLocalName()) {
		case "ValidateApprovalStatus":
			return response("ValidateApprovalStatusResponse", "pcrbApprovalStatus", status.get(pcrbNo));
		case "GetLotCount":
			return response("GetLotCountResponse", "lotCount", String.valueOf(lotLimit.get(pcrbNo) - lots.size()));
		case "UpdateLotAttachList":
			String lotId = childText(request, "lotId");
			if (!"APPROVED".equals(status.get(pcrbNo))) {
				return fault("PCRB " + pcrbNo + " is not approved", new QName(NS, "GeneralPcrbFault"), "PCRB " + pcrbNo + " is " + status.get(pcrbNo));
			}
			if (!lots.contains(lotId) && lots.size() >= lotLimit.get(pcrbNo)) {
				return fault("No lots remaining on PCRB " + pcrbNo, new QName(NS, "GeneralPcrbFault"), "Lot " + lotId + " exceeds the lot limit " + lotLimit.get(pcrbNo));
			}
			lots.add(lotId);
			return response("UpdateLotAttachListResponse", "remainingLotCount", String.valueOf(lotLimit.get(pcrbNo) - lots.size()));
		default:
			return fault("Unknown operation " + request.getLocalName(), new QName(NS, "GeneralPcrbFault"), request.getLocalName());
		}
	}

	private static SOAPMessage response(String name, String field, String value) throws SOAPException {
		SOAPMessage response = newFactory().createMessage();
		SOAPElement element = response.getSOAPBody().addBodyElement(new QName(NS, name));
		element.addChildElement(new QName(NS, field)).addTextNode(value);
		return response;
	}
}
