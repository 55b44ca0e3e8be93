/*
 * Sends one SOAP request over JMS and waits for the matching reply. The endpoint service supplies
 * the connection, queues, timeout and TTL. The translator converts the request to SOAP and the
 * reply back. A JMS selector on the correlation ID filters the response queue. Timeout, ID
 * mismatch and any exception all yield null instead of an exception. Every JMS resource is closed
 * in finally.
 */
package com.jalderia.ems.bl.mq;

import com.jalderia.ems.bl.mq.util.JMSUtils;
import com.jalderia.ems.bl.mq.util.SoapUtils;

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

public class SoapOverMQSingleRequestExecutor<REQUEST, RESPONSE> {

    private Logger logger = LoggerFactory.getLogger(SoapOverMQSingleRequestExecutor.class);

    private SoapOverMQEndpointService mqConnectionEndpointService;
    private SoapOverMQMessageTranslator<REQUEST, RESPONSE> messageTranslator;

    public SoapOverMQSingleRequestExecutor(SoapOverMQEndpointService mqConnectionEndpointService,
                                           SoapOverMQMessageTranslator<REQUEST, RESPONSE> messageTranslator) {
        this.mqConnectionEndpointService = mqConnectionEndpointService;
        this.messageTranslator = messageTranslator;
    }

    /**
     * Returns the translated reply, or null on timeout, mismatch or any caught exception.
     */
    public RESPONSE execute(REQUEST request) {

        RESPONSE result = null;

        long responseMessageTimeOut = mqConnectionEndpointService.getResponseMessageTimeOut();
        long requestMessageTTL = mqConnectionEndpointService.getRequestMessageTTL();

        QueueConnection connection = null;
        Session session = null;
        MessageProducer producer = null;
        MessageConsumer consumer = null;

        try {
            // Create connection
            connection = mqConnectionEndpointService.createConnection();

            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

            Queue requestQueue = mqConnectionEndpointService.createRequestQueue(session);
            Queue responseQueue = mqConnectionEndpointService.createResponseQueue(session);

            producer = session.createProducer(requestQueue);

            // Send request

            SOAPMessage soapMessage = messageTranslator.serializeRequest(request);

            byte[] soapMessageBytes = SoapUtils.serializeSOAPMessageToByteArray(soapMessage);

            logger.info("SOAP raw request: " + new String(soapMessageBytes, "UTF-8")); //$NON-NLS-1$

            BytesMessage requestMessage = session.createBytesMessage();
            requestMessage.writeBytes(soapMessageBytes);

            requestMessage.setJMSReplyTo(responseQueue);
            requestMessage.setIntProperty("JMS_IBM_Report_Pass_Correl_ID", 0);

            // Non-persistent delivery with the endpoint's TTL. Per the interface, 0 means no
            // expiry.
            producer.send(requestMessage, DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY, requestMessageTTL);

            // Wait for response

            String messageId = JMSUtils.getMessageId(requestMessage);
            // The consumer is created only after send, because the selector needs the message ID
            // that the provider assigns during send. The selector limits this consumer to replies
            // whose correlation ID equals that ID.
            consumer = session.createConsumer(responseQueue, "JMSCorrelationID = '" + messageId + "'");

            connection.start();

            // A single receive, waiting at most responseMessageTimeOut milliseconds.
            Message responseMessage = consumer.receive(responseMessageTimeOut);

            if (responseMessage == null) {
                logger.warn("Timeout - No response received. Giving up.");
                // Returning from inside try still runs the finally block, so resources are closed.
                return null;
            }

            BytesMessage responseBytesMessage = (BytesMessage) responseMessage;
            byte[] responseBytes = JMSUtils.getPayload(responseBytesMessage);

            logger.info("SOAP raw response: " + new String(responseBytes, "UTF-8")); //$NON-NLS-1$

            SOAPMessage responseSoapMessage = SoapUtils.deserializeSOAPMessage(responseBytes);

            result = messageTranslator.deserializeResponse(responseSoapMessage);

            String correlationId = JMSUtils.getCorrelationId(responseMessage);

            // The result is already translated at this point, but a mismatch discards it and
            // returns null.
            if (!messageId.equals(correlationId)) {
                logger.error("Message ID of request doesn't match correlation ID of response.");
                return null;
            }

            connection.stop();

        } catch (Exception e) {
            logger.error("Unexpected exception", e);
        } finally {
            JMSUtils.closeSilently(producer);
            JMSUtils.closeSilently(consumer);
            JMSUtils.closeSilently(session);
            JMSUtils.closeSilently(connection);
        }

        return result;
    }
}
