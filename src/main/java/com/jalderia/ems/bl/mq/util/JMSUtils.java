package com.jalderia.ems.bl.mq.util;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.QueueBrowser;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JMSUtils {

    private static Logger logger = LoggerFactory.getLogger(JMSUtils.class);

    private JMSUtils() {
    }

    /**
     * Close a <code>Connection</code>, avoid closing if null and hide any
     * exceptions.
     *
     * @param connection the Connection to close, may be null or already closed
     */
    public static void closeSilently(Connection connection) {
        // A null is skipped quietly so these can sit in finally blocks where setup may have failed
        // part way. Under JMS, closing a connection also closes its sessions, producers and
        // consumers.
        if (connection != null) {
            try {
                connection.close();
            } catch (JMSException ex) {
                // A failed close is logged, not thrown, so it cannot hide an earlier exception
                // from the try block.
                logger.warn("Error closing connection", ex);
            }
        }
    }

    /**
     * Close a <code>Session</code>, avoid closing if null and hide any
     * exceptions.
     *
     * @param session the Session to close, may be null or already closed
     */
    public static void closeSilently(Session session) {
        if (session != null) {
            try {
                session.close();
            } catch (JMSException ex) {
                logger.warn("Error closing session", ex);
            }
        }
    }

    /**
     * Close a <code>MessageProducer</code>, avoid closing if null and hide any
     * exceptions.
     *
     * @param producer the MessageProducer to close, may be null or already
     * closed
     */
    public static void closeSilently(MessageProducer producer) {
        if (producer != null) {
            try {
                producer.close();
            } catch (JMSException ex) {
                logger.warn("Error closing producer", ex);
            }
        }
    }

    /**
     * Close a <code>MessageConsumer</code>, avoid closing if null and hide any
     * exceptions.
     *
     * @param consumer the MessageConsumer to close, may be null or already
     * closed
     */
    public static void closeSilently(MessageConsumer consumer) {
        if (consumer != null) {
            try {
                consumer.close();
            } catch (JMSException ex) {
                logger.warn("Error closing consumer", ex);
            }
        }
    }

    /**
     * Close a <code>QueueBrowser</code>, avoid closing if null and hide any
     * exceptions.
     *
     * @param queueBrowser the QueueBrowser to close, may be null or already
     * closed
     */
    public static void closeSilently(QueueBrowser queueBrowser) {
        if (queueBrowser != null) {
            try {
                queueBrowser.close();
            } catch (JMSException ex) {
                logger.warn("Error closing queue browser", ex);
            }
        }
    }

    /**
     * Gets the JMS message id and hides exceptions.
     *
     * @param message The JMS message
     * @return The message id or null if none was available
     */
    public static String getMessageId(Message message) {
        // A null message and a failure to read the id both give null, so callers cannot tell the
        // two apart.
        if (message == null) {
            return null;
        }
        try {
            return message.getJMSMessageID();
        } catch (JMSException ex) {
            return null;
        }
    }

     /**
     * Gets the JMS correlation id and hides exceptions.
     *
     * @param message The JMS message
     * @return The correlation id or null if none was available
     */
    public static String getCorrelationId(Message message) {
        // Same as getMessageId: null covers a missing message, an unset correlation id and a read
        // failure.
        if (message == null) {
            return null;
        }
        try {
            return message.getJMSCorrelationID();
        } catch (JMSException ex) {
            return null;
        }
    }

    /**
     * Determines if a message is redelivered and hides exceptions.
     *
     * @param message The JMS message
     * @return false if the message wasn't redelivered or isn't possible to
     * determine because of an exception
     */
    public static boolean isMessageRedelived(Message message) {
        // Any doubt counts as not redelivered, so callers treating false as a first delivery may
        // see the same message twice.
        if (message == null) {
            return false;
        }
        try {
            return message.getJMSRedelivered();
        } catch (JMSException ex) {
            return false;
        }
    }

    /**
     * Gets the payload from the message by copying it to a new byte array.
     *
     * @param message The BytesMessage
     * @return A byte[] copy of the payload
     * @throws IllegalArgumentException when an exception occurs in the message
     */
    public static byte[] getPayload(BytesMessage message) {
        try {
            // Under JMS, getBodyLength works only while the message is read-only; otherwise the
            // JMSException becomes an IllegalArgumentException. The long is narrowed to int
            // because a Java array cannot hold more.
            int length = (int) message.getBodyLength();
            // An empty body gives a zero-length array, never null.
            if (length <= 0) {
                return new byte[0];
            }
            byte[] content = new byte[length];
            // Reads from the current body position, so any bytes already read by the caller are
            // not in the copy.
            message.readBytes(content);
            return content;
        } catch (JMSException ex) {
            throw new IllegalArgumentException("Unexpected exception getting payload", ex);
        }
    }

}
