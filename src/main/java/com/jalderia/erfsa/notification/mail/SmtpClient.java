package com.jalderia.erfsa.notification.mail;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A mail service which uses a given SMTP server for transferring mails.
 *
 */
public class SmtpClient extends AbstractMailClient implements IMailClient {

    /**
     * Mail client that builds a Session from the SMTP settings passed to initialize.
     */
    private Logger logger = LoggerFactory.getLogger(SmtpClient.class);

    private SmtpInfo smtpInfo = null;

    @Override
    public void initialize(Map<String, String> configMap) {
        String host = configMap.get("MAIL_SMTP_HOST");
        String port = configMap.get("MAIL_SMTP_PORT");
        String auth = configMap.get("MAIL_SMTP_AUTH");
        String user = configMap.get("MAIL_SMTP_USER");
        String password = configMap.get("MAIL_PASSWORD");
        // Only whether a password exists is logged, never its value.
        logger.info(MessageFormat.format("Create SmtpInfo: host: {0}, port:{1}, auth:{2}, user:{3}, hasPass:{4}", host, port, auth, user, password != null));
        // The SmtpInfo constructor throws if the host is missing, or if auth is on without both
        // user and password.
        smtpInfo = new SmtpInfo(host, port, auth, user, password);
    }

    /**
     * Builds a Session using the systems properties after setting the given SMTP
     * information.
     * 
     * @return a prepared Session
     * @see Session#getDefaultInstance(Properties, Authenticator)
     */
    @Override
    protected Session getSession() {
        // Calling send before initialize lands here.
        if (smtpInfo == null) {
            throw new IllegalArgumentException("SmtpClient configuration is missing");
        }
        // Get system properties
        Properties props = System.getProperties();

        // Setup mail server
        props.put("mail.smtp.host", smtpInfo.getHost());
        props.put("mail.smtp.port", smtpInfo.getPort());
        props.put("mail.transport.protocol", "smtp");

        if (smtpInfo.getAuth() != null) {
            props.put("mail.smtp.auth", smtpInfo.getAuth());
        }

        // The constructor already demands user and password when auth is on, so this branch only
        // guards against later changes.
        if (smtpInfo.isAuthEnabled()) {
            boolean authError = false;
            if (smtpInfo.getUser() != null) {
                props.put("mail.smtp.user", smtpInfo.getUser());
            } else {
                logger.error("Authentication activated and user for mail authentication is not set.");
                authError = true;
            }
            if (smtpInfo.getPassword() != null) {
                props.put("mail.password", smtpInfo.getPassword());
            } else {
                logger.error("Authentication activated and password for mail authentication is not set.");
                authError = true;
            }

            if (authError) {
                logger.error("sendMail failed: invalid authentication properties, see messages above.");
                return null;
            }
        } else {
            logger.info("No authentication used for sending mail.");
        }

        Authenticator auth = null;
        if (smtpInfo.isAuthEnabled()) {
            auth = new Authenticator() {

                @Override
                public PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(smtpInfo.getUser(), smtpInfo.getPassword());
                }
            };
        }

        // Get session
        Session session = Session.getDefaultInstance(props, auth);

        return session;
    }

    /**
     * Settings for one SMTP server; the constructor checks that the required fields are present.
     */
    private static class SmtpInfo {
        String host;
        String port = "25";
        String auth;
        String user;
        String password;

        /**
         * @param host IP or hostname for the SMTP server
         * @param port optional, if not set the default 25 will be used
         * @param auth optional, if this is set to any other value than <code>true</code> no authentication will be done
         * @param user required if auth is <code>true</code>, otherwise the user will not be checked or used
         * @param password required if auth is <code>true</code>
         */
        public SmtpInfo(String host, String port, String auth, String user, String password) {
            if (host == null) {
                throw new IllegalArgumentException("hostname/ip is required.");
            }
            
            if (isAuthEnabled(auth)) {
                if (user == null) {
                    throw new IllegalArgumentException("username is required for authentication.");
                }
                if (password == null) {
                    throw new IllegalArgumentException("password is required for authentication.");
                }
            }
            
            this.host = host;
            if (port != null) this.port = port;
            this.auth = auth;
            this.user = user;
            this.password = password;
        }

        public String getHost() {
            return host;
        }

        public String getPort() {
            return port;
        }

        public String getAuth() {
            return auth;
        }
        
        public boolean isAuthEnabled() {
            return isAuthEnabled(auth);
        }
        
        /**
         * The check ignores case, so "TRUE" or "True" also turn auth on; null and any other value
         * mean no auth.
         */
        static boolean isAuthEnabled(String authentication) {
            return authentication != null && 
                    "true".equals(authentication.toLowerCase());
            
        }

        public String getUser() {
            return user;
        }

        public String getPassword() {
            return password;
        }
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
