/*
 * Holds the JNDI lookup names of four JDBC data sources as public string constants.
 */
package com.jalderia.erfsa.database;

public class DatabaseHelper {
    public static final String ERF_JNDI_NAME = "java:/jdbc/iqsysEmsDS";
    public static final String MDS_JNDI_NAME = "java:/jdbc/mdsEmsDS";
    public static final String GEMD_JNDI_NAME = "java:/jdbc/gemdEmsDS";
    public static final String SETUPDB_JNDI_NAME = "java:/jdbc/setupDbEmsDS";
}
