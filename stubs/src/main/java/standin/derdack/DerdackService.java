/*
 * Stand-in for the Derdack alert (paging) web service: answers the SOAP calls of the project's
 * DerdackClient (RegisterProvider, UnregisterProvider, RaiseEvent) on an HTTP endpoint, keeps the
 * provider registrations and records every raised event.
 */
package standin.derdack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class DerdackService implements HttpHandler {

	private final Logger logger = LoggerFactory.getLogger(DerdackService.class);

	/** provider name -> description */
	private final Map<String, String> registrations = new ConcurrentHashMap<>();
	private final List<Map<String, String>> events = new ArrayList<>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		SOAPMessage response;
		int status = 200;
		try {
			SOAPMessage request = factory().createMessage(new MimeHeaders(), exchange.getRequestBody());
			response = answer(first(request.getSOAPBody()));
		} catch (Exception e) {
			logger.warn("Derdack request refused: {}", e.getMessage());
			status = 500;
			try {
				response = factory().createMessage();
				response.getSOAPBody().addFault(new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Server"), String.valueOf(e.getMessage()));
			} catch (SOAPException e2) {
				throw new IOException(e2);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			response.writeTo(out);
		} catch (SOAPException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, out.size());
		try (OutputStream body = exchange.getResponseBody()) {
			out.writeTo(body);
		}
	}

	private SOAPMessage answer(Element operation) throws SOAPException {
		String provider = text(operation, "providerName");
		int result;
		switch (operation.getLocalName()) {
		case "RegisterProvider":
			registrations.put(provider, text(operation, "providerDescription"));
			result = 0;
			break;
		case "UnregisterProvider":
			if (registrations.remove(provider) == null) {
				throw new SOAPException("Provider " + provider + " is not registered");
			}
			result = 0;
			break;
		// Events are only logged and kept in this list, and the result returned is their running
		// count; no alert reaches anyone, as it would from the paging service.
		case "RaiseEvent":
			Map<String, String> event = new LinkedHashMap<>();
			event.put("providerName", provider);
			event.put("externalId", text(operation, "externalId"));
			NodeList parameters = operation.getElementsByTagNameNS("*", "parameter");
			for (int i = 0; i < parameters.getLength(); i++) {
				Element parameter = (Element) parameters.item(i);
				event.put(text(parameter, "name"), text(parameter, "value"));
			}
			synchronized (this) {
				events.add(event);
				result = events.size();
			}
			logger.info("Derdack event {} raised: {}", result, event);
			break;
		default:
			throw new SOAPException("Unknown operation " + operation.getLocalName());
		}
		SOAPMessage response = factory().createMessage();
		SOAPElement element = response.getSOAPBody().addBodyElement(
				new QName(operation.getNamespaceURI(), operation.getLocalName() + "Response"));
		element.addChildElement("result").addTextNode(String.valueOf(result));
		return response;
	}

	private static MessageFactory factory() throws SOAPException {
		return MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
	}

	private static Element first(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("Empty SOAP body");
	}

	private static String text(Element parent, String localName) {
		NodeList nodes = parent.getElementsByTagNameNS("*", localName);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}
}
