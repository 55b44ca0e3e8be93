/*
 * Resolves the mail session from JNDI under a name that defaults to java:jboss/mail/Default and
 * can be replaced through initialize. AbstractMailClient.sendMail calls getSession on every send,
 * and each call builds a new InitialContext and repeats the lookup, returning null when the naming
 * lookup fails.
 */
package com.jalderia.erfsa.notification.mail;

import java.util.Hashtable;
import java.util.Map;

import javax.mail.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JBossMailClient extends AbstractMailClient {

    private Logger logger = LoggerFactory.getLogger(JBossMailClient.class);
    /**
     * Changed only by initialize, and only to a non-blank MAIL_JNDI_NAME value, so a blank or
     * absent entry keeps this default.
     */
    private String jndiLookup = "java:jboss/mail/Default";

    @Override
    public void initialize(Map<String, String> configMap) {
        if (configMap.containsKey("MAIL_JNDI_NAME")) {
            String name = configMap.get("MAIL_JNDI_NAME");
            if (!StringUtils.isBlank(name)) {
                jndiLookup = name;
            }
        }
        logger.info("Mail session will be resolve using JNDI name: {}", jndiLookup);
    }

    @Override
    protected Session getSession() {
        if (StringUtils.isBlank(jndiLookup)) {
            throw new IllegalArgumentException("JNDI name is empty.");
        }
        Hashtable<String,String> jndiProperties = new Hashtable<String,String>();
        // Context properties for the lookup; only the URL package prefix is set.
        jndiProperties.put(Context.URL_PKG_PREFIXES, "org.jboss.ejb.client.naming");
        String jndiNamespace = jndiLookup;
        if (logger.isDebugEnabled()) {
            logger.debug("Trying to initialize the mail session from jndi");
        }
        Session mailSession = null;
        try {
            // 1. Obtain the initial context by calling the InitialContext()
            Context context = new InitialContext(jndiProperties);
            if (logger.isDebugEnabled()) {
                logger.debug("Initial context: {}", context);
            }
            // 2. Lookup the session by the configured jndi namespace.
            mailSession = (Session) context.lookup(jndiNamespace);
            if (logger.isDebugEnabled()) {
                logger.debug("Mail session was {}", (mailSession == null ? "not found" : "found"));
            }
        } catch (NamingException e) {
            String message = "There was an error initializing the mail session";
            if (logger.isDebugEnabled()) {
                logger.debug("{}: {}", message, e.getMessage());
            }
        }

        return mailSession;
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }

    @Override
    public String toString() {
        // Used by sendMail's error log to identify which client failed to get a session.
        return getClass().getSimpleName();
    }

}
