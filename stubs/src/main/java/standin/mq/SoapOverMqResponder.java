/*
 * Stand-in for the far side of the SOAP-over-MQ services (RIL/RMS, PCRB): listens on a request
 * queue, reads the SOAP envelope from each BytesMessage and sends the answer as a BytesMessage to
 * the JMSReplyTo queue, with the request's JMSMessageID as JMSCorrelationID.
 */
package standin.mq;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class SoapOverMqResponder {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private Connection connection;

	/** Answers one request; a fault is built with {@link #fault}. */
	protected abstract SOAPMessage answer(Element request) throws SOAPException;

	/** Connects to the broker and starts answering the requests of the given queue. */
	public void start(ConnectionFactory connectionFactory, String requestQueue) throws JMSException {
		connection = connectionFactory.createConnection();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageProducer producer = session.createProducer(null);
		session.createConsumer(session.createQueue(requestQueue)).setMessageListener(m -> reply(session, producer, m));
		connection.start();
		logger.info("{} answering on queue {}", getClass().getSimpleName(), requestQueue);
	}

	public void stop() throws JMSException {
		if (connection != null) {
			connection.close();
		}
	}

	private void reply(Session session, MessageProducer producer, Message message) {
		try {
			BytesMessage request = (BytesMessage) message;
			byte[] bytes = new byte[(int) request.getBodyLength()];
			request.readBytes(bytes);
			SOAPMessage soapRequest = newFactory().createMessage(new MimeHeaders(), new ByteArrayInputStream(bytes));
			SOAPMessage soapResponse = answer(firstElement(soapRequest.getSOAPBody()));

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			soapResponse.writeTo(out);
			BytesMessage response = session.createBytesMessage();
			response.writeBytes(out.toByteArray());
			response.setJMSCorrelationID(message.getJMSMessageID());
			producer.send(message.getJMSReplyTo(), response);
		} catch (Exception e) {
			logger.error("Request not answered", e);
		}
	}

	protected static MessageFactory newFactory() throws SOAPException {
		return MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
	}

	/** A SOAP fault whose detail holds one element with the given name and text. */
	protected static SOAPMessage fault(String message, QName detailName, String detailText) throws SOAPException {
		SOAPMessage response = newFactory().createMessage();
		SOAPFault fault = response.getSOAPBody().addFault(new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Server"), message);
		SOAPElement detail = fault.addDetail().addDetailEntry(detailName);
		if (detailText != null) {
			detail.addTextNode(detailText);
		}
		return response;
	}

	protected static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	/** Trimmed text of the first child element with the given local name, or null. */
	protected static String childText(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return n.getTextContent().trim();
			}
		}
		return null;
	}
}
