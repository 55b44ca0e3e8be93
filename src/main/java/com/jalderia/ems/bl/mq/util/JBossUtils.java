package com.jalderia.ems.bl.mq.util;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JBossUtils {

    private static Logger logger = LoggerFactory.getLogger(JBossUtils.class);

    private JBossUtils() {
    }

    /**
     * Looks-up object from Context for the given JNDI name.
     *
     * @param <T> the expected type of the object
     * @param jndiName the JNDI name to look up
     * @return The object
     * @throws IllegalArgumentException when the name can't be looked up or the
     * object has an unexpected type
     */
    public static <T> T lookupObjectFromJNDIContext(String jndiName) {
        logger.debug("lookupObjectFromJNDIContext({})", jndiName);
        try {
            InitialContext context;
            // A fresh InitialContext is built on every call, so each lookup picks up the
            // environment as it stands then (jndi.properties or system properties).
            context = new InitialContext();
            return (T) context.lookup(jndiName);
        } catch (NamingException | ClassCastException e) {
            // NamingException is rethrown unchecked, so callers need no checked handling, and the
            // original cause stays attached.
            throw new IllegalArgumentException("Error while object from context for JNDI name " + jndiName, e);
        }
    }
}
