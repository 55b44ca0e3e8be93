/*
 * Sends a batch of SOAP requests over JMS and gathers their replies. All requests share one
 * connection, session, producer and consumer. Replies are matched to requests through the
 * correlation ID, which equals the JMS message ID of the sent request. The endpoint service
 * supplies the connection, queues, timeout and TTL. The translator converts in both directions.
 * Errors are logged rather than thrown, so callers get a map in which unanswered requests map to
 * null.
 */
package com.jalderia.ems.bl.mq;

import com.jalderia.ems.bl.mq.util.JMSUtils;
import com.jalderia.ems.bl.mq.util.SoapUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.xml.soap.SOAPMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapOverMQMultiRequestExecutor<REQUEST, RESPONSE> {

    private Logger logger = LoggerFactory.getLogger(SoapOverMQMultiRequestExecutor.class);

    private SoapOverMQEndpointService mqConnectionEndpointService;
    private SoapOverMQMessageTranslator<REQUEST, RESPONSE> messageTranslator;

    public SoapOverMQMultiRequestExecutor(SoapOverMQEndpointService mqConnectionEndpointService,
                                          SoapOverMQMessageTranslator<REQUEST, RESPONSE> messageTranslator) {
        this.mqConnectionEndpointService = mqConnectionEndpointService;
        this.messageTranslator = messageTranslator;
    }

    public Map<REQUEST, RESPONSE> execute(List<REQUEST> requestObjects) {

        // LinkedHashMap keeps the entries in the order of the request list.
        Map<REQUEST, RESPONSE> result = new LinkedHashMap<>();

        // An empty list returns an empty map without opening a connection.
        if (requestObjects.isEmpty()) {
            return result;
        }

        // Every request is entered with null first, so requests that time out or fail still
        // appear. Equal requests collapse into one key, but each still gets its own message ID
        // below.
        for (REQUEST request : requestObjects) {
            result.put(request, null);
        }

        long responseMessageTimeOut = mqConnectionEndpointService.getResponseMessageTimeOut();
        long requestMessageTTL = mqConnectionEndpointService.getRequestMessageTTL();

        // Maps the JMS message ID of each sent request back to that request object.
        Map<String, REQUEST> correlationIdMap = new HashMap<>();

        QueueConnection connection = null;
        Session session = null;
        Queue requestQueue = null;
        Queue responseQueue = null;
        MessageProducer producer = null;
        MessageConsumer consumer = null;

        try {
            // Create connection
            connection = mqConnectionEndpointService.createConnection();

            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

            requestQueue = mqConnectionEndpointService.createRequestQueue(session);
            responseQueue = mqConnectionEndpointService.createResponseQueue(session);

            producer = session.createProducer(requestQueue);
            consumer = session.createConsumer(responseQueue);

            // Delivery to the consumer starts only after both producer and consumer exist.
            connection.start();

            // Send requestObjects

            for (REQUEST request : requestObjects) {
                SOAPMessage soapMessage = messageTranslator.serializeRequest(request);

                byte[] soapMessageBytes = SoapUtils.serializeSOAPMessageToByteArray(soapMessage);

                logger.info("SOAP raw request: " + new String(soapMessageBytes, "UTF-8")); //$NON-NLS-1$

                BytesMessage requestMessage = session.createBytesMessage();
                requestMessage.writeBytes(soapMessageBytes);

                requestMessage.setJMSReplyTo(responseQueue);
                requestMessage.setIntProperty("JMS_IBM_Report_Pass_Correl_ID", 0);

                // Non-persistent delivery with the endpoint's TTL. Per the interface, a TTL of 0
                // means the request never expires.
                producer.send(requestMessage, DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY, requestMessageTTL);

                // The JMS provider assigns the message ID during send, so it is read only after
                // send.
                String messageId = JMSUtils.getMessageId(requestMessage);

                correlationIdMap.put(messageId, request);
            }


            // Wait for response messages
            int expectedResponseMessages = correlationIdMap.size();
            while (expectedResponseMessages > 0) {
                // The timeout applies to each receive, not to the whole wait. With 3 requests and
                // a 5000 ms timeout, replies arriving 4 s apart are all collected even though 12 s
                // pass in total.
                Message responseMessage = consumer.receive(responseMessageTimeOut);

                // Giving up leaves the unanswered requests mapped to null.
                if (responseMessage == null) {
                    logger.warn("Timeout - No response received. Giving up.");
                    break;
                }

                // A reply that is not a BytesMessage throws ClassCastException. The catch below
                // ends the loop, and the replies gathered so far are still returned.
                BytesMessage responseBytesMessage = (BytesMessage) responseMessage;
                byte[] responseBytes = JMSUtils.getPayload(responseBytesMessage);

                logger.info("SOAP raw response: " + new String(responseBytes, "UTF-8")); //$NON-NLS-1$

                SOAPMessage responseSoapMessage = SoapUtils.deserializeSOAPMessage(responseBytes);

                // The reply is deserialized before its correlation ID is checked, so unmatched
                // replies are parsed too.
                RESPONSE response = messageTranslator.deserializeResponse(responseSoapMessage);

                String correlationId = JMSUtils.getCorrelationId(responseMessage);

                REQUEST request = correlationIdMap.get(correlationId);
                if (request == null) {
                    logger.warn("Correlation id not registered: " + correlationId);
                    continue;
                }

                // Only matched replies count toward the expected total, so a stray reply does not
                // end the wait before all real replies arrive.
                expectedResponseMessages--;
                result.put(request, response);
            }

            connection.stop();
        } catch (Exception e) {
            logger.error("Unexpected exception", e);
        } finally {
            // Closed from the innermost resource to the connection, on every path.
            JMSUtils.closeSilently(producer);
            JMSUtils.closeSilently(consumer);
            JMSUtils.closeSilently(session);
            JMSUtils.closeSilently(connection);
        }

        return result;
    }
}
