/*
 * Declares the contract of a connection pool that hands out and takes back JDBC connections,
 * optionally routed by a DBService_Table that pairs a table name with the database service holding
 * it. DBServiceEnum lists the services, each with an index, a JNDI name, a key and a description.
 * The constants name the tables and views used per service; most are MDS1, one is SETUPDB1 and one
 * is GEMD. Callers dequeue a connection, use it, and queue it back with a commit flag, with or
 * without the table descriptor.
 */
package com.jalderia.erfsa.database;

import java.sql.Connection;
import java.sql.SQLException;

public interface IErfConnectionPool 
{
	
	void initialize();
	String getDBServiceName();
	/**
	 * The descriptor's service key lets an implementation pick which database to connect to; the
	 * no-argument form names none.
	 */
	Connection dequeueConnection(DBService_Table _dBService) throws SQLException;
	Connection dequeueConnection() throws SQLException;
	void queueConnection(Connection con, boolean isCommit) throws SQLException ;
	/**
	 * Takes the same kind of descriptor as the routed dequeue, so a connection can be returned
	 * along with the service it came from.
	 */
	void queueConnection(Connection con, boolean isCommit, DBService_Table _dBService) throws SQLException ;
	
	
	/**
	 * A class nested in an interface is implicitly public and static. The table name is only
	 * exposed through toString, and the service only through getDBServiceKey.
	 */
	public class DBService_Table
	{
		/**
		 * These defaults are always overwritten, since the only constructor assigns both fields.
		 */
		String m_sTabname = "";
		DBServiceEnum dBServiceKey = DBServiceEnum.ERF1;
		
		public DBService_Table(String sTabname, DBServiceEnum dbServiceKey)
		{
			m_sTabname = sTabname;
			dBServiceKey = dbServiceKey;
		}
		
		public DBServiceEnum getDBServiceKey()
		{
			return dBServiceKey;
		}
		
		public String toString()
		{
			// For example, the FRLOT descriptor prints as "FRLOT MDS1", since the enum prints its
			// constant name.
			return m_sTabname + " " + dBServiceKey;
		}

	};	
		
	/**
	 * Implicitly public and static. For each constant, index equals its declaration position (0 to
	 * 3) and key equals the constant's name.
	 */
	enum DBServiceEnum
	{
		/**
		 * JNDI names are looked up in the application server's naming context.
		 */
		ERF1 (0,"java:/jdbc/iqsysEmsDS", "ERF1","Erfsa Database"),
		MDS1 (1,"java:/jdbc/mdsEmsDS", "MDS1","MDS Database"),
		SETUPDB1(2, "java:/jdbc/setupDbEmsDS", "SETUPDB1", "Setup Database"),
		GEMD(3, "java:/jdbc/gemdEmsDS", "GEMD", "GEMD Database");
		
		

		
		private int index;
		private String jndiName;
		private String key;
		private String description;
		
		DBServiceEnum(int index, String jndiName, String key, String description)
		{
			this.index = index;
			this.jndiName = jndiName;
			this.key = key;
			this.description = description;
		}
		
		public int getIndex()
		{
			return index;
		}
		
		public String getJndiName()
		{
			return jndiName;
		}
		
		public String getKey()
		{
			return key;
		}
		
		public String getDescription()
		{
			return description;
		}
		
		
		
		
	}
	
	
	
	/////////Tables for MDS DB update/insert/select /////
	
	public static final DBService_Table DB_V_RECIPE_EMS = new DBService_Table("V_RECIPE_EMS_CHECK", DBServiceEnum.MDS1);
		
	
	/**
	 * Fields of an interface are implicitly public, static and final, so each descriptor is a
	 * single shared instance.
	 */
	public static final DBService_Table DB_FVPF_PO = new DBService_Table("FVPF_PO", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_FRPRODSPEC = new DBService_Table("FRPRODSPEC", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_FVMAINPD = new DBService_Table("FVMAINPD", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_FRLOTTYPE	= new DBService_Table("FRLOTTYPE", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_FRLOTTYPE_SUBTYPE	= new DBService_Table("FRLOTTYPE_SUBTYPE", DBServiceEnum.MDS1);
	
	/**
	 * Constant names do not always match the table names, e.g. DB_FVPD names V_PD and
	 * DB_DEPARTMENT names V_DEPARTMENT.
	 */
	public static final DBService_Table DB_FVPD	= new DBService_Table("V_PD", DBServiceEnum.MDS1);
	
	/**
	 * DB_EXPLOTS and DB_V_EXPERIMENT_LOTS both describe V_EXPERIMENT_LOTS on MDS1 but are distinct
	 * objects, so comparing them by reference gives false.
	 */
	public static final DBService_Table DB_EXPLOTS	= new DBService_Table("V_EXPERIMENT_LOTS", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_EMS_PSM	= new DBService_Table("V_EMS_PSM", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_WAFERSOFLOT	= new DBService_Table("V_WAFERS_OF_LOT", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_EMSSCRIPTPAR	= new DBService_Table("V_EMS_SCRIPT_PARAM", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_EXPERIMENT_LOTS	= new DBService_Table("V_EXPERIMENT_LOTS", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_MAINPD	= new DBService_Table("V_MAINPD", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_MAINPD_MODULE	= new DBService_Table("V_MAINPD_MODULE", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_MAINPD_UDATA	= new DBService_Table("V_MAINPD_UDATA", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_MAINPD_FLOW_EXT	= new DBService_Table("V_MAINPD_FLOW_EXT", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_MAINPD_FLOW	= new DBService_Table("V_MAINPD_FLOW", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_MAINPD_FLOW_RWKFLOW	= new DBService_Table("V_MAINPD_FLOW_RWKFLOW", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_MODPD	= new DBService_Table("V_MODPD", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_MODPD_OPER_RWKFLOW	= new DBService_Table("V_MODPD_OPER_RWKFLOW", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_OPERPD	= new DBService_Table("V_OPERPD", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_OPERPD_UDATA	= new DBService_Table("V_OPERPD_UDATA", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_OPERPD_LRCP	= new DBService_Table("V_OPERPD_LRCP", DBServiceEnum.MDS1);
	
	/**
	 * This view name is in lower case, unlike the others, and is passed on exactly as written.
	 */
	public static final DBService_Table DB_V_MRCP_EQP	= new DBService_Table("v_mrcp_eqp", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_T_TOOL	= new DBService_Table("T_TOOL", DBServiceEnum.MDS1);

	public static final DBService_Table DB_FRCODE 	= new DBService_Table("FRCODE", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_FRLOT 	= new DBService_Table("FRLOT", DBServiceEnum.MDS1);

	public static final DBService_Table DB_FRPOS 	= new DBService_Table("FRPOS", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_FRPOS_SUBPF 	= new DBService_Table("FRPOS_SUBPF", DBServiceEnum.MDS1);

	public static final DBService_Table DB_FRPOS_TIMERESTRICT_ACTION 	= new DBService_Table("FRPOS_TIMERESTRICT_ACTION", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_FRPOS_UDATA	= new DBService_Table("FRPOS_UDATA", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_FRPF 	= new DBService_Table("FRPF", DBServiceEnum.MDS1);	
	
	public static final DBService_Table DB_FREQP	= new DBService_Table("FREQP", DBServiceEnum.MDS1);	
	
	public static final DBService_Table DB_FRPRCRSC	= new DBService_Table("FRPRCRSC", DBServiceEnum.MDS1);	
	
	public static final DBService_Table DB_FRLRCP 	= new DBService_Table("FRLRCP", DBServiceEnum.MDS1);	
		

	public static final DBService_Table DB_DEPARTMENT 	= new DBService_Table("V_DEPARTMENT", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_PHOTOLAYER = new DBService_Table("V_PHOTO_LAYER", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_EMS_LOT_FLOW_RETPOS = new DBService_Table("V_EMS_LOT_FLOW_RETPOS", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_EXPERIMENT_HIST = new DBService_Table("V_EXPERIMENT_HIST", DBServiceEnum.MDS1);

	public static final DBService_Table DB_FRPD = new DBService_Table("FRPD", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_FRDRBL = new DBService_Table("FRDRBL", DBServiceEnum.MDS1);

	public static final DBService_Table DB_V_PRODGRP_UDATA = new DBService_Table("V_PRODGRP_UDATA", DBServiceEnum.MDS1);
	
	public static final DBService_Table DB_V_CASTCAT = new DBService_Table("V_CAST_CATEGORY", DBServiceEnum.MDS1);
	
	//Setup DB
	public static final DBService_Table DB_RCP_PARAM_OVERRIDES = new DBService_Table("RCP_PARAM_OVERRIDES", DBServiceEnum.SETUPDB1);
	
	//GEMD DB
	public static final DBService_Table DB_GEMD_PCRB = new DBService_Table("CR", DBServiceEnum.GEMD);

	
	
	
}
