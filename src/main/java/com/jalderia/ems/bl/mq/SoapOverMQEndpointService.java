package com.jalderia.ems.bl.mq;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.Session;

/**
 * Supplies the JMS connection, the queues and the timing used by the SOAP-over-MQ executors.
 */
public interface SoapOverMQEndpointService {

    QueueConnection createConnection() throws JMSException;

    Queue createRequestQueue(Session session) throws JMSException;

    Queue createResponseQueue(Session session) throws JMSException;

    /**
     * @return the time in milliseconds how long the sender has to wait for a response. (How long the system should
     *         keep trying to get a response after a send request)
     */
    long getResponseMessageTimeOut();

    /**
     * @return the time in milliseconds how long the a request message is valid. Use 0 if the request message never
     *         expires.
     */
    long getRequestMessageTTL();
}
