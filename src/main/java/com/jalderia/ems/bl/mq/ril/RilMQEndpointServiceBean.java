/*
 * Holds the JMS settings for a SOAP-over-MQ exchange: a queue connection factory, a request queue
 * name, a response wait time and a request time-to-live. One of the two init methods must run
 * before createConnection, because that method throws IllegalStateException while the factory is
 * still null. The production init looks the factory up in JNDI, and the test init takes one from
 * the caller. Callers then open a connection, create the named request queue and a temporary reply
 * queue in their own session, and read back the two long values exactly as they were stored.
 */
package com.jalderia.ems.bl.mq.ril;

import com.jalderia.ems.bl.mq.SoapOverMQEndpointService;
import com.jalderia.ems.bl.mq.util.JBossUtils;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides configuration and other information about RIL MQ to the callers.
 */
public class RilMQEndpointServiceBean implements SoapOverMQEndpointService {

    private Logger logger = LoggerFactory.getLogger(RilMQEndpointServiceBean.class);

    private QueueConnectionFactory connectionFactory;

    private String requestQueueName;

    private long responseMessageTimeOut;

    private long requestMessageTTL;

    public void initMQConnectionFactory(String requestQueue, long responseMessageTimeOut, long requestMessageTTL) {

        logger.info("initMQConnectionFactory({}:{}:{})", requestQueue, responseMessageTimeOut, requestMessageTTL);

        // The three settings are stored before the JNDI lookup, so a failing lookup leaves them
        // set while the factory stays as it was.
        this.requestQueueName = requestQueue;
        this.responseMessageTimeOut = responseMessageTimeOut;
        this.requestMessageTTL = requestMessageTTL;

        // The JNDI name is fixed here, and the result is cast without a check, so an object bound
        // under that name that is not a QueueConnectionFactory fails here with ClassCastException.
        connectionFactory =
                (QueueConnectionFactory) JBossUtils.lookupObjectFromJNDIContext("java:jboss/MQConnectionFactory");

    }

    /**
     * Stores the same settings as initMQConnectionFactory but uses the given factory, so tests
     * need no JNDI context.
     */
    public void initMQTestConnectionFactory(QueueConnectionFactory testFactory, String requestQueue, long responseMessageTimeOut, long requestMessageTTL) {
        logger.info("initMQTestConnectionFactory({}:{}:{})", requestQueue, responseMessageTimeOut, requestMessageTTL);

        this.connectionFactory = testFactory;

        this.requestQueueName = requestQueue;
        this.responseMessageTimeOut = responseMessageTimeOut;
        this.requestMessageTTL = requestMessageTTL;
    }

    @Override
    public QueueConnection createConnection() throws JMSException {
        if (connectionFactory == null) {
            throw new IllegalStateException("RIL MQ connection factory not initialized");
        }
        // Opens the connection with an empty user name and an empty password.
        return connectionFactory.createQueueConnection("", "");
    }

    @Override
    public Queue createRequestQueue(Session session) throws JMSException {
        return session.createQueue(requestQueueName);
    }

    @Override
    public Queue createResponseQueue(Session session) throws JMSException {
        // A new temporary queue is created on each call; under JMS it lasts only as long as the
        // connection that owns the session.
        return session.createTemporaryQueue();
    }

    @Override
    public long getResponseMessageTimeOut() {
        return responseMessageTimeOut;
    }

    @Override
    public long getRequestMessageTTL() {
        return requestMessageTTL;
    }

}
