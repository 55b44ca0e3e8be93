package com.jalderia.erfsa.bl.brms;

/**
 * The constants for the BRMS connection.
 * 
 */
public class BRMSConstants {

    /**
     * Property name for the connection JNDI initial context factory.
     */
    public static final String BRMS_CONN_INITIAL_CONTEXT_FACTORY = "BRMS_CONN_INITIAL_CONTEXT_FACTORY";

    /**
     * Property name for the connection JNDI provider URL.
     */
    public static final String BRMS_CONN_PROVIDER_URL = "BRMS_CONN_PROVIDER_URL";

    /**
     * Property name for the connection EJB bean name.
     */
    public static final String BRMS_CONN_BEAN_NAME = "BRMS_CONN_BEAN_NAME";

    /**
     * Property name for the connection principal.
     */
    public static final String BRMS_CONN_SECURITY_PRINCIPAL = "BRMS_CONN_SECURITY_PRINCIPAL";

    /**
     * Property name for the connection credentials.
     */
    public static final String BRMS_CONN_SECURITY_CREDENTIALS = "BRMS_CONN_SECURITY_CREDENTIALS";

    /**
     * Delimiter for splitting values.
     */
    public static final String DELIMITER = "|";

    /**
     * Property name for the BRMS task version replace pattern.
     */
    public static final String BRMS_TASK_VERSION_REPLACE_PATTERN = "BRMS_TASK_VERSION_REPLACE_PATTERN";

}
