/*
 * Stand-in for the RIL/RMS recipe service reached with SOAP over MQ (GetRecipePayload). It answers
 * from its own recipe data ("<RecipeNameSpaceID>/<RecipeName>=<payload>") and refuses a recipe it
 * does not hold with a RILException fault.
 */
package standin.mq;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RilResponder extends SoapOverMqResponder {

	static final String NS = "http://jalderia.com/RIL/integration/";

	private final Properties recipes;

	public RilResponder(Properties recipes) {
		this.recipes = recipes;
	}

	@Override
	protected SOAPMessage answer(Element request) throws SOAPException {
		String namespace = "";
		String recipeName = "";
		try {
			byte[] context = Base64.getMimeDecoder().decode(childText(request, "context"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// the name/value pairs of the GetRecipePayloadRequest
			NodeList pairs = factory.newDocumentBuilder().parse(new ByteArrayInputStream(context))
					.getDocumentElement().getChildNodes();
			for (int i = 0; i < pairs.getLength(); i++) {
				if (!(pairs.item(i) instanceof Element)) {
					continue;
				}
				Element pair = (Element) pairs.item(i);
				if ("RecipeNameSpaceID".equals(pair.getAttribute("name"))) {
					namespace = pair.getAttribute("value");
				} else if ("RecipeName".equals(pair.getAttribute("name"))) {
					recipeName = pair.getAttribute("value");
				}
			}
		} catch (Exception e) {
			return rilFault("RIL-400", "Unreadable recipe context: " + e.getMessage());
		}
		String payload = recipes.getProperty(namespace + "/" + recipeName);
		if (payload == null) {
			return rilFault("RIL-404", "Recipe " + namespace + "/" + recipeName + " not found");
		}
		SOAPMessage response = newFactory().createMessage();
		SOAPElement element = response.getSOAPBody().addBodyElement(new QName(NS, "GetRecipePayloadResponse"));
		element.addChildElement(new QName(NS, "payload"))
				.addTextNode(Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)));
		return response;
	}

	private static SOAPMessage rilFault(String errorCode, String message) throws SOAPException {
		SOAPMessage response = fault(message, new QName(NS, "RILException"), null);
		SOAPElement fault = ((SOAPElement) firstElement(response.getSOAPBody().getFault().getDetail()))
				.addChildElement(new QName(NS, "fault"));
		fault.addChildElement(new QName(NS, "errorCode")).addTextNode(errorCode);
		fault.addChildElement(new QName(NS, "message")).addTextNode(message);
		return response;
	}
}
