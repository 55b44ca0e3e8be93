/*
 * Supplies the JMS connection, request queue, temporary reply queue and timing values that a
 * SOAP-over-MQ caller uses for PCRB calls. One of the two init methods must run first. Each stores
 * the queue name, reply timeout and request time-to-live, and sets the connection factory, either
 * looked up by JNDI name or passed in directly. Until a factory is set, createConnection throws
 * IllegalStateException.
 */
package com.jalderia.ems.bl.mq.pcrb;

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
 * Helper class which encapsulates the MQ queue connection access.
 */
public class PcrbMQEndpointServiceBean implements SoapOverMQEndpointService {

	private Logger logger = LoggerFactory.getLogger(PcrbMQEndpointServiceBean.class);

	private QueueConnectionFactory connectionFactory;
	private String requestQueueName;
	private long responseMessageTimeOut;
	private long requestMessageTTL;

	/**
	 * Initializes the underlying MQ connection factory. 
	 */
	public void initMQConnectionFactory(String requestQueueName, long responseMessageTimeOut, long requestMessageTTL) {
		logger.info("initMQConnectionFactory({}:{}:{})", requestQueueName, responseMessageTimeOut, requestMessageTTL);
		this.requestQueueName = requestQueueName;
		this.responseMessageTimeOut = responseMessageTimeOut;
		this.requestMessageTTL = requestMessageTTL;
		// Looked up through JBossUtils under java:jboss/MQConnectionFactory. If the object found
		// is not a QueueConnectionFactory, the cast throws ClassCastException here.
		this.connectionFactory = (QueueConnectionFactory)JBossUtils.lookupObjectFromJNDIContext("java:jboss/MQConnectionFactory");
	}

	/**
	 * Initializes the underlying MQ connection factory with the given factory.
	 * 
	 * @param connectionFactory queue connection factory to use
	 */
	public void initMQTestConnectionFactory(QueueConnectionFactory connectionFactory, String requestQueueName, long responseMessageTimeOut, long requestMessageTTL) {
		logger.info("initMQTestConnectionFactory({}:{}:{})", requestQueueName, responseMessageTimeOut, requestMessageTTL);
		this.connectionFactory = connectionFactory;
		this.requestQueueName = requestQueueName;
		this.responseMessageTimeOut = responseMessageTimeOut;
		this.requestMessageTTL = requestMessageTTL;
	}

	@Override
	public QueueConnection createConnection() throws JMSException {
		if (connectionFactory == null) {
			throw new IllegalStateException("PCRB MQ connection factory not initialized");
		}

		// Connects with an empty user name and password rather than the no-argument form.
		return connectionFactory.createQueueConnection("", "");
	}

	@Override
	public Queue createRequestQueue(Session session) throws JMSException {
		return session.createQueue(requestQueueName);
	}

	@Override
	public Queue createResponseQueue(Session session) throws JMSException {
		// Each call creates a new temporary queue, and under JMS its life is bound to the
		// session's connection.
		return session.createTemporaryQueue();
	}

	@Override
	public long getResponseMessageTimeOut() {
		// Returned exactly as given to the init method, with no unit conversion here.
		return responseMessageTimeOut;
	}

	@Override
	public long getRequestMessageTTL() {
		return requestMessageTTL;
	}

}
